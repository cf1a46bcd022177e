package org.fourthline.cling.support.model;

/**
 * Stand-in for the UPnP library's renderer play position (not served by any registry).
 */
public class PositionInfo {

    private long trackDurationSeconds;
    private long trackElapsedSeconds;

    public PositionInfo(long trackDurationSeconds, long trackElapsedSeconds) {
        this.trackDurationSeconds = trackDurationSeconds;
        this.trackElapsedSeconds = trackElapsedSeconds;
    }

    public long getTrackDurationSeconds() {
        return trackDurationSeconds;
    }

    public long getTrackElapsedSeconds() {
        return trackElapsedSeconds;
    }
}
