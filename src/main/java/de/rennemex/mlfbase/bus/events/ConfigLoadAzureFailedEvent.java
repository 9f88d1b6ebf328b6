/*
 * Empty marker event; subscribers react to its type alone.
 */
package de.rennemex.mlfbase.bus.events;

public class ConfigLoadAzureFailedEvent{
}
