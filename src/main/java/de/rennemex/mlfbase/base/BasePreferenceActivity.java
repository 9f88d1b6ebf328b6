package de.rennemex.mlfbase.base;

import android.preference.PreferenceActivity;
import android.view.MenuItem;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;

/**
 * Base of the settings screen. Like BaseActivity: while in front the screen is on the bus and
 * shows push dialogs; the home-up item closes it.
 */
public class BasePreferenceActivity extends PreferenceActivity {
    private PushBroadcastReceiver pushReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        pushReceiver = PushDialogReceiver.register(this);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(pushReceiver);
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
