package com.bokecc.sdk;

/**
 * Stand-in for the video cloud SDK's local DRM stream server (not served by any registry).
 * Videos here play as plain URLs through android.media.MediaPlayer, so no encrypted stream is
 * relayed and there is nothing to disconnect.
 */
public class DRMServer {

    public void disconnectCurrentStream() {
    }
}
