package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's registry listener (not served by any registry). No renderer
 * is found here, so it never reports a device added or removed.
 */
public class ProjectionBrowseRegistryListener {

    private ProjectionDeviceListChangedListener listener;

    public void setOnDeviceListChangedListener(ProjectionDeviceListChangedListener listener) {
        this.listener = listener;
    }
}
