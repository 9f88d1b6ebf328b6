/*
 * Answers questions about device capability and state through Android system services. It checks
 * whether location and Bluetooth are on, whether Bluetooth LE is supported, whether a PDF viewer
 * is installed, whether the screen is interactive, and whether the ringer would vibrate. The
 * overloads without a Context use the application instance from App. Several checks branch on the
 * SDK level because the platform call they need differs across API versions.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;

import org.altbeacon.beacon.BeaconManager;

import java.util.List;

public class CheckUtil {

    public static final String MIME_TYPE_PDF = "application/pdf";

    public static boolean isLocationServicesAvailable() {
        return isLocationServicesAvailable(App.getInstance());
    }

    /*
    * Function to check the location service is enabled.
    */
    public static boolean isLocationServicesAvailable(Context context) {
        int locationMode = 0;
        boolean ret = false;
        String locationProviders;

        // From API 19 the location mode setting decides; if it cannot be read, locationMode stays
        // 0, which equals LOCATION_MODE_OFF, so the result is false.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            ret = !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
        } else {
            // Before API 19 any non-empty list of allowed providers counts as enabled.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            ret = !TextUtils.isEmpty(locationProviders);
        }

        return ret;
    }

    public static boolean isBluetoothLeSupported() {
        PackageManager pm = App.getInstance().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothAvailable() {
        return isBluetoothAvailable(App.getInstance());
    }
    /**
     * Function to check the bluetooth of the phone is enabled.
     */
    public static boolean isBluetoothAvailable(Context ctx) {

        boolean ret;
        try {
            // Any RuntimeException from the beacon library's availability check is printed and
            // reported as unavailable.
            ret = BeaconManager.getInstanceForApplication(ctx).checkAvailability();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            ret = false;
        }
        return ret;

    }

    public static boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        final Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(MIME_TYPE_PDF);
        // True when at least one activity handles a view intent for the PDF MIME type under
        // default-only matching.
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20, and older versions fall back to isScreenOn.
        return android.os.Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    public static boolean isVibratorOn(Context context) {
        AudioManager audioManager;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The checks run in order. Silent mode means no vibration and vibrate mode means
        // vibration. A ring volume of 0 means none, and from API 23 an audible ringer counts as
        // vibrating.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
            return false;
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
            return true;
        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0)
            return false;
        if (android.os.Build.VERSION.SDK_INT > 22)
            return true;
        // Before API 23 the ringer vibrate setting decides: ON or ONLY_SILENT returns true, any
        // other value false.
        if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON || audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT)
            return true;
        return false;
    }

}
