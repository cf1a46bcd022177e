package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's device manager (not served by any registry); it has nothing
 * to manage here.
 */
public class ProjectionDeviceManager {
}
