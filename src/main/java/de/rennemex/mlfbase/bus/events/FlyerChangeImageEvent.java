package de.rennemex.mlfbase.bus.events;

/**
 * Posted when a flyer image is chosen; imageIndex is its position.
 */
public class FlyerChangeImageEvent {
    public int imageIndex;

    public FlyerChangeImageEvent(int imageIndex) {
        this.imageIndex = imageIndex;
    }
}
