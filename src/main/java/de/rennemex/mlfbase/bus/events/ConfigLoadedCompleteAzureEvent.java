package de.rennemex.mlfbase.bus.events;

/**
 * Posted when the config was read from the Azure config cache; the flags mean the same as in
 * ConfigLoadedCompleteEvent.
 */
public class ConfigLoadedCompleteAzureEvent {
    public boolean error;
    public boolean newConfig;

    public ConfigLoadedCompleteAzureEvent(boolean error, boolean newConfig) {
        this.error = error;
        this.newConfig = newConfig;
    }
}
