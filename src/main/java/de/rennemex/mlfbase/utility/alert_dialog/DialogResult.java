/*
 * Which button of an AlertDialogHelper dialog the user pressed.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

public enum DialogResult {
	YES,
	NO
}
