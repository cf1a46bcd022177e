package com.bokecc.projection;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the video cloud SDK's DLNA casting manager (not served by any registry).
 * No renderer answers a search on this machine: getDmrDevices is always empty and the registry
 * never reports a device.
 */
public class ProjectionManager {

    private static ProjectionManager instance;

    private Registry registry = new Registry();
    private ProjectionDevice selectedDevice;
    private ProjectionUpnpService upnpService;
    private ProjectionDeviceManager deviceManager;

    public static synchronized ProjectionManager getInstance() {
        if (instance == null) {
            instance = new ProjectionManager();
        }
        return instance;
    }

    public Registry getRegistry() {
        return registry;
    }

    public Collection<ProjectionDevice> getDmrDevices() {
        return new ArrayList<ProjectionDevice>();
    }

    public void setSelectedDevice(ProjectionDevice device) {
        selectedDevice = device;
    }

    public void setUpnpService(ProjectionUpnpService service) {
        upnpService = service;
    }

    public void setDeviceManager(ProjectionDeviceManager manager) {
        deviceManager = manager;
    }

    /** 搜索设备：本机没有渲染器应答 */
    public void searchDevices() {
    }

    /** 订阅播放状态：没有渲染器，不会有状态广播 */
    public void registerAVTransport(Context context) {
    }

    /** 订阅音量状态：没有渲染器 */
    public void registerRenderingControl(Context context) {
    }

    public void destroy() {
        selectedDevice = null;
        upnpService = null;
        deviceManager = null;
    }

    /**
     * The device registry: holds no remote device.
     */
    public static class Registry {

        public void removeAllRemoteDevices() {
        }

        /**
         * The listener is not kept, so it is never told of a device, unlike a UPnP registry, which
         * calls its listeners when devices come and go.
         */
        public void addListener(ProjectionBrowseRegistryListener listener) {
        }
    }
}
