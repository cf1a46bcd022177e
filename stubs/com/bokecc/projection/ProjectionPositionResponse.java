package com.bokecc.projection;

import org.fourthline.cling.support.model.PositionInfo;

/**
 * Stand-in for the video cloud SDK's play position reply (not served by any registry).
 */
public class ProjectionPositionResponse implements ProjectionIResponse {

    private PositionInfo positionInfo;

    public ProjectionPositionResponse(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public PositionInfo getResponse() {
        return positionInfo;
    }
}
