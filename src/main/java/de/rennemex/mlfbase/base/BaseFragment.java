package de.rennemex.mlfbase.base;

import android.support.v4.app.Fragment;

import de.rennemex.mlfbase.bus.BusProvider;

/**
 * Base of the app's support fragments: while resumed the fragment is on the bus.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }
}
