/*
 * Mutable event: a flag for showing a splash plus the splash image string.
 */
package de.rennemex.mlfbase.bus.events;

public class InitCompleteEvent {

    public boolean showSplash;
    public String splashImage;

}
