package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's casting callback that also receives a reply (not served by
 * any registry).
 */
public interface ProjectionControlReceiveCallback extends ProjectionControlCallback {

    void receive(ProjectionIResponse response);
}
