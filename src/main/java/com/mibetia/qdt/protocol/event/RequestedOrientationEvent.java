package com.mibetia.qdt.protocol.event;

/**
 * Posted by the JS bridge's setRequestedOrientation: an ActivityInfo.SCREEN_ORIENTATION_* value
 * (0 landscape, 1 portrait).
 */
public class RequestedOrientationEvent {

    private int orientation;

    public RequestedOrientationEvent(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
