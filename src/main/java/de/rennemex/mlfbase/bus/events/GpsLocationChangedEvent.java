package de.rennemex.mlfbase.bus.events;

/**
 * Posted when the location providers change; isOn tells whether location is switched on.
 */
public class GpsLocationChangedEvent {
    public boolean isOn;

    public GpsLocationChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
