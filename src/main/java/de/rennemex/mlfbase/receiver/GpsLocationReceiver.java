/*
 * Turns system location-provider broadcasts into bus events. On each providers-changed broadcast
 * it reads the current location mode from secure settings and posts a GpsLocationChangedEvent that
 * says whether location is switched on.
 */
package de.rennemex.mlfbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.GpsLocationChangedEvent;

public class GpsLocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( final Context context, final Intent intent )
    {
        final String action = intent.getAction();
        if ( action.matches( "android.location.PROVIDERS_CHANGED" ) )
        {
            // The default of 0 equals LOCATION_MODE_OFF, so a missing setting reports location as
            // off.
            int locationMode = Settings.Secure.getInt(App.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE, 0 );
            // Any mode other than off counts as enabled.
            BusProvider.getInstance().post( new GpsLocationChangedEvent(locationMode != Settings.Secure.LOCATION_MODE_OFF ) );
        }
    }
}
