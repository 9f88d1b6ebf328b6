/*
 * Gives on-screen feedback for location events: a progress dialog while a building loads, and
 * toasts for weak signal and errors. The dialog is created on the first loading callback and
 * reused for later progress updates. It is dismissed and its reference cleared when loading
 * finishes or an error arrives, so the next load opens a fresh one.
 */
package com.norlavik.surface.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.shared.Coordinate;

/**
 * This class implements some basic user feedback for location events.
 * 
 */
public class UserInteractionListenerImpl extends IndoorsLocationAdapter {
	private Context context;
	private ProgressDialog progressDialog;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the activity context
	 */
	public UserInteractionListenerImpl(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	public void loadingBuilding(LoadingBuildingStatus status) {
		// If the dialog cannot be shown, the exception is swallowed, the reference stays null and
		// the progress update below is skipped.
		if (progressDialog == null)
			try {
				progressDialog = ProgressDialog.show(context, "", "Loading building ...", false, false);
			} catch (Exception e) {
			}
		if (progressDialog != null) {
			progressDialog.setProgress(status.getProgress());
		}
	}
	
	@Override
	public void buildingLoaded(Building building) {
		// The reference is cleared after dismissal, so a later load shows a new dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {

			}
		}
		progressDialog = null;
	}
	
	@Override
	public void positionUpdated(Coordinate position, int accuracy) {
		// Integer.MAX_VALUE in either coordinate marks a position without a reliable fix.
		if (position.x == Integer.MAX_VALUE || position.y == Integer.MAX_VALUE) {
			Toast.makeText(context, "Weak signal! We can't reliably locate you at the moment.", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	public void changedFloor(int floor_level, String floor_name) {
		// A floor level of Integer.MAX_VALUE is likewise treated as a weak signal.
		if (floor_level == Integer.MAX_VALUE) {
			Toast.makeText(context, "Weak signal! We can't reliably locate you at the moment.", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	public void onError(IndoorsException error) {
		//react on error
		ErrorCode errorCode = error.getErrorCode();
		// Falls back to a generic message when the exception carries no error code.
		if (errorCode != null) {
			Toast.makeText(context, errorCode.getErrorMessage(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "An unknown error occured! Please check the log for more information.",
					Toast.LENGTH_LONG).show();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
}
