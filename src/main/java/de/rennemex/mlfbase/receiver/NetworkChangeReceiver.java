/*
 * Forwards every broadcast it receives as a NetworkStateChangedEvent on the app bus, carrying the
 * online flag from NetworkStateUtil. The intent's action is never inspected.
 */
package de.rennemex.mlfbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.NetworkStateChangedEvent;
import de.rennemex.mlfbase.utility.NetworkStateUtil;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    /**
     * Static so callers can check connectivity without a receiver instance; it only delegates to
     * NetworkStateUtil.
     */
    public static boolean getConnectivityStatus( final Context context )
    {
        return NetworkStateUtil.isOnline( context );
    }

    @Override
    public void onReceive( final Context context, final Intent intent )
    {
        BusProvider.getInstance().post( new NetworkStateChangedEvent( getConnectivityStatus( context ) ) );
    }
}
