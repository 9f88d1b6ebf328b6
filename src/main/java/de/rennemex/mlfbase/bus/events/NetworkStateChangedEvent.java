package de.rennemex.mlfbase.bus.events;

/**
 * Posted on every connectivity broadcast with the state the device then has.
 */
public class NetworkStateChangedEvent {
    public boolean isOnline;

    public NetworkStateChangedEvent(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
