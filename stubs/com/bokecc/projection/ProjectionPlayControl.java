package com.bokecc.projection;

/**
 * Stand-in for the video cloud SDK's casting play control (not served by any registry).
 * State 1 playing, 2 paused, 3 stopped (the start). No renderer can be reached on this machine,
 * so every control call answers fail(null).
 */
public class ProjectionPlayControl {

    private int currentState = 3;

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public void playNew(String url, ProjectionControlCallback callback) {
        callback.fail(null);
    }

    public void play(ProjectionControlCallback callback) {
        callback.fail(null);
    }

    public void pause(ProjectionControlCallback callback) {
        callback.fail(null);
    }

    public void stop(ProjectionControlCallback callback) {
        callback.fail(null);
    }

    public void seek(long position, ProjectionControlCallback callback) {
        callback.fail(null);
    }

    /**
     * receive is never called, so no ProjectionPositionResponse ever reaches the caller here.
     */
    public void getPositionInfo(ProjectionControlReceiveCallback callback) {
        callback.fail(null);
    }
}
