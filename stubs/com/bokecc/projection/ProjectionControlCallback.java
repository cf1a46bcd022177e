package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's casting control callback (not served by any registry).
 */
public interface ProjectionControlCallback {

    void success(ProjectionIResponse response);

    void fail(ProjectionIResponse response);
}
