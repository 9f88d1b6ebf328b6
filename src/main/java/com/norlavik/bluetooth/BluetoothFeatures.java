/*
 * Reports whether the device declares the Bluetooth LE system feature, and whether LE is usable,
 * which also requires API level Lollipop or later.
 */
package com.norlavik.bluetooth;

import android.content.pm.PackageManager;
import android.os.Build;

public class BluetoothFeatures {


    private static boolean hasBleFeature(PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBleSupported(PackageManager packageManager) {
        return hasBleFeature(packageManager);
    }

    public static boolean isBleUsable(PackageManager packageManager) {
        return hasBleFeature(packageManager) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
