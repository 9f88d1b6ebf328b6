/*
 * Reply from a DialogResultCallback: close ends the password dialog; otherwise a non-empty message
 * or yes replaces the text or button label, and refreshInput clears the field.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public class TextDialogResult
{
    public boolean close;
    public String yes;
    public String message;
    public boolean refreshInput;

    /**
     * Leaves yes null and refreshInput false, so only the message can change.
     */
    public TextDialogResult(boolean close, String message)
    {
        this.close = close;
        this.message = message;
    }

    public TextDialogResult(boolean close, String message, String yes, boolean refreshInput)
    {
        this.close = close;
        this.message = message;
        this.yes = yes;
        this.refreshInput = refreshInput;
    }
}
