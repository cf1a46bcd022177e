package com.bokecc.sdk;

/**
 * Stand-in for the video cloud SDK's play URL lookup (not served by any registry): a CC video id
 * plays from System property "charschool.video" (default http://video.example) + "/" + id + ".mp4".
 */
public class VideoUrl {

    public static String get(String ccId) {
        return System.getProperty("charschool.video", "http://video.example") + "/" + ccId + ".mp4";
    }
}
