/*
 * Inflates the shared no-data layout as a support-library fragment view.
 */
package de.rennemex.mlfbase.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rennemex.mlfbase.R;

/**
 * NoDataFragment for screens that hold support fragments.
 */
public class NoDataSupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_no_data, container, false);
    }
}
