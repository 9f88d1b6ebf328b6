package de.rennemex.mlfbase.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.BluetoothStateChangedEvent;

/**
 * Posts BluetoothStateChangedEvent when Bluetooth has been switched on or off; the states in
 * between are not posted.
 */
public class BluetoothStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( final Context context, final Intent intent )
    {
        final int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR );
        if ( state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF )
        {
            BusProvider.getInstance().post( new BluetoothStateChangedEvent( state == BluetoothAdapter.STATE_ON ) );
        }
    }
}
