package de.rennemex.mlfbase.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;

/**
 * Registers a PushBroadcastReceiver on the screen in front, so a push dialog is shown in an
 * Activity window.
 */
final class PushDialogReceiver {

    static PushBroadcastReceiver register(Context context) {
        PushBroadcastReceiver receiver = new PushBroadcastReceiver();
        IntentFilter filter = new IntentFilter(PushBroadcastReceiver.ACTION_SHOWPUSHDIALOG);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    private PushDialogReceiver() {
    }
}
