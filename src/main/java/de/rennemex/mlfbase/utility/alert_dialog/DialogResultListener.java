/*
 * Receives the YES or NO button press from AlertDialogHelper dialogs.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public interface DialogResultListener {
	void dialogResult(DialogResult result);
}
