package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's casting device type (not served by any registry).
 */
public interface ProjectionIDevice {
}
