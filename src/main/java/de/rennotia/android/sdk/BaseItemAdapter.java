package de.rennotia.android.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the SDK's list adapters; subclasses inflate their own rows in getView.
 */
public abstract class BaseItemAdapter<T> extends ArrayAdapter<T> {

	protected LayoutInflater inflater;

	public BaseItemAdapter(Context context, int textViewResourceId, List<T> items) {
		super(context, textViewResourceId, items);
		inflater = LayoutInflater.from(context);
	}
}
