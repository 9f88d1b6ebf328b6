package com.norlavik.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.norlavik.locator.IRadioProviderListener;
import com.norlavik.locator.RadioData;
import com.norlavik.locator.RadioReceiver;
import com.norlavik.locator.RadioStatus;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Wi-Fi packet path: a scan of the real WifiSource goes through the WifiService event bus to
 * the radio provider's listener, and a claim's priority reaches the source. Native calls are
 * stubbed by instrumenting the locator packages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.norlavik.core", "com.norlavik.locator"})
public class WifiPacketPathTest {

    private static class RecordingListener extends IRadioProviderListener {
        final CountDownLatch data = new CountDownLatch(2);
        int available;

        RecordingListener() {
            super(0, false);
        }

        @Override
        public void gotData(RadioData radioData, int receiverId) {
            data.countDown();
        }

        @Override
        public void receiverAvailable(RadioReceiver receiver) {
            available++;
        }
    }

    private static ScanResult scanResult(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "store";
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    @Test
    public void scanResultsReachRadioListenerAndClaimReachesSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(
                Arrays.asList(scanResult("00:11:22:33:44:01", -50), scanResult("00:11:22:33:44:02", -70)));

        ExecutorService executor = Executors.newSingleThreadExecutor();
        final CountDownLatch highPriority = new CountDownLatch(1);
        WifiSource source = new WifiSource(executor, app) {
            @Override
            public void publish(com.norlavik.wifi.event.SourcePacket packet, com.norlavik.event.Handler2<? extends com.norlavik.event.Event, com.norlavik.wifi.event.SourcePacket> listener) {
                if (packet.getSource() == Priority.PRIORITY_HIGH) {
                    highPriority.countDown();
                }
                super.publish(packet, listener);
            }
        };
        source.start();
        AndroidRadioProvider provider = new AndroidRadioProvider(app, WifiService.INSTANCE, null, source);
        try {
            assertEquals(RadioStatus.RADIO_OK, provider.initialize());
            RecordingListener listener = new RecordingListener();
            provider.addListener(listener);
            assertEquals(1, listener.available);

            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("both scan results reach the listener", listener.data.await(5, TimeUnit.SECONDS));

            Claim claim = WifiService.INSTANCE.createClaim(0, Priority.PRIORITY_HIGH);
            assertTrue("the claimed priority reaches the source", highPriority.await(5, TimeUnit.SECONDS));
            claim.close();
        } finally {
            source.stop();
            provider.release();
            executor.shutdownNow();
        }
    }
}
