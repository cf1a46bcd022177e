package com.bokecc.projection;

import java.util.Collection;

/**
 * Stand-in for the video cloud SDK's list of found casting devices (not served by any registry).
 */
public class ProjectionDeviceList {

    private static ProjectionDeviceList instance;

    private Collection<ProjectionDevice> clingDeviceList;

    public static synchronized ProjectionDeviceList getInstance() {
        if (instance == null) {
            instance = new ProjectionDeviceList();
        }
        return instance;
    }

    public void setClingDeviceList(Collection<ProjectionDevice> list) {
        clingDeviceList = list;
    }
}
