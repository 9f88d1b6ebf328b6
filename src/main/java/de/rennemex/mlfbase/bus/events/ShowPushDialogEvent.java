/*
 * Mutable event pairing a target feature name with message text.
 */
package de.rennemex.mlfbase.bus.events;

public class ShowPushDialogEvent {
    public String TargetFeatureName;
    public String Messasge;
}
