package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's device list callback (not served by any registry).
 */
public interface ProjectionDeviceListChangedListener {

    void onDeviceAdded(ProjectionIDevice device);

    void onDeviceRemoved(ProjectionIDevice device);
}
