/*
 * Sends an implicit broadcast with a fixed custom action and the default category through the
 * given context, so any receiver matching that action handles it.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;

public class PushUtils {

    public static void startPushBroadcast(Context contextLocal){

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("de.rennemex.intent.action.MESSAGE_SHOWPUSHDIALOG");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        contextLocal.sendBroadcast(broadcastIntent);
    }

}
