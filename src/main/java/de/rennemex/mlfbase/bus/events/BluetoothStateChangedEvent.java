package de.rennemex.mlfbase.bus.events;

/**
 * Posted when Bluetooth has been switched on or off.
 */
public class BluetoothStateChangedEvent {
    public boolean isOn;

    public BluetoothStateChangedEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
