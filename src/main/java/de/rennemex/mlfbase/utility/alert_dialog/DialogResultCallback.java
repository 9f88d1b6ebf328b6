/*
 * Checks password input; the returned TextDialogResult decides whether the dialog closes.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public interface DialogResultCallback {
	TextDialogResult result(String input);
}
