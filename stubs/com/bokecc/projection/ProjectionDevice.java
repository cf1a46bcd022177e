package com.bokecc.projection;

import org.fourthline.cling.model.meta.Device;

/**
 * Stand-in for the video cloud SDK's casting device (not served by any registry): wraps a UPnP
 * device.
 */
public class ProjectionDevice implements ProjectionIDevice {

    private Device device;

    public ProjectionDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
