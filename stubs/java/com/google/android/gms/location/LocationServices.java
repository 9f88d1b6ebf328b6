// Stand-in for Google Play services location's LocationServices (the Play services app that runs
// the fused provider is not here).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
