/*
 * Shows stores in a list inside an alert dialog and reports the outcome to a listener. setStores
 * and setListener must be called before the dialog is created, since onCreateDialog builds the
 * adapter from the stored list. A row click dismisses the dialog and passes the chosen store on.
 * The cancel button, and a cancel by back press or outside touch, both report onCancelled.
 */
package de.rennotia.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * A dialog which offers the user to select a store from a list of
 * stores.
 *
 */
public final class StoreSelectDialog extends DialogFragment {

	
	interface OnStoreSelectedListener {
		void onStoreSelected(Store store);
		void onCancelled();
	}
	
	private OnStoreSelectedListener listener;
	private List<Store> stores;



	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        
        // Build the store list
 		final ListView storeList = new ListView(activity.getApplicationContext());
 		storeList.setDividerHeight(0);
 		storeList.setBackgroundColor( getResources().getColor(R.color.hy__layout_background) );
		storeList.setAdapter( new StoreAdapter<Store>(getActivity(), stores) );


 		// Small listener which passes the selection to the caller.
 		storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a listener a click does nothing and the dialog stays open.
				if(listener != null) {
					dismiss();
					// The adapter is built without prime stores, so list positions match store
					// indices.
					Store s = (Store) storeList.getItemAtPosition( position );
					listener.onStoreSelected( s );
				}
			}
		});
 		
 		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

 		builder.setView(storeList)
 			   .setTitle( getString(R.string.hy__store_select_store) )
 			 . setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
 				     public final void onClick(DialogInterface dialog, int id) {
 				    	// The listener must be set by now, as it is called without a null check;
 				    	// the button dismisses rather than cancels, so onCancel does not also
 				    	// report for the same click.
 				    	listener.onCancelled();
 				     }
 				});
 		
 		
 		return builder.create();
	}
	
	final void setStores(List<Store> stores) {
		this.stores = stores;
	}

	final void setListener(OnStoreSelectedListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Reached on back press or outside touch; the listener must be set here as well.
		listener.onCancelled();
	}

}
