package de.rennemex.mlfbase.bus.events;

/**
 * Posted when the app start has a config: error tells that none could be had, newConfig that a
 * new one was fetched rather than the cached one used.
 */
public class ConfigLoadedCompleteEvent {
    public boolean error;
    public boolean newConfig;

    public ConfigLoadedCompleteEvent(boolean error, boolean newConfig) {
        this.error = error;
        this.newConfig = newConfig;
    }
}
