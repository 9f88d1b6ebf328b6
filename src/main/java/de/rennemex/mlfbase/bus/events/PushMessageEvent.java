package de.rennemex.mlfbase.bus.events;

/**
 * *
 * Event wenn eine neue push Nachricht reinkommt
 */
public class PushMessageEvent {
    /**
     * Name of the module the push message belongs to.
     */
    public String moduleName;

}
