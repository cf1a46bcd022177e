package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's casting reply type (not served by any registry).
 */
public interface ProjectionIResponse {
}
