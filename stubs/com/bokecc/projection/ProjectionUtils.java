package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's casting helpers (not served by any registry).
 */
public class ProjectionUtils {

    public static boolean isNull(Object obj) {
        return obj == null;
    }
}
