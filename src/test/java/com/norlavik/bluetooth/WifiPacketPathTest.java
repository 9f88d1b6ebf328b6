/*
 * Robolectric checks of the radio packet paths. The first runs a real WifiSource on a
 * single-thread executor under an AndroidRadioProvider. It feeds two shadow scan results through a
 * broadcast and waits for both at a recording listener, then opens a high-priority claim and waits
 * for that priority at the source. The next two hand-built beacon advertisements to
 * AndroidBluetoothSource and read the WifiPacket it publishes on the event bus. The last shows
 * that a packet without time or channel finds a heard one in a HashSet. WifiService.INSTANCE is
 * one shared singleton, so each run stops and detaches what it started or attached.
 */
package com.norlavik.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.le.ScanRecord;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.norlavik.event.AbstractEventNode;
import com.norlavik.event.Event;
import com.norlavik.event.Handler2;
import com.norlavik.locator.IRadioProviderListener;
import com.norlavik.locator.RadioData;
import com.norlavik.locator.RadioReceiver;
import com.norlavik.locator.RadioStatus;
import com.norlavik.model.Networktype;
import com.norlavik.wifi.event.SourcePacket;
import com.norlavik.wifi.event.WifiPacket;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The radio packet paths: a scan of the real WifiSource goes through the WifiService event bus to
 * the radio provider's listener, a claim's priority reaches the source, and an iBeacon
 * advertisement becomes a beacon packet on the bus. Native calls are stubbed by instrumenting the
 * locator packages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.norlavik.core", "com.norlavik.locator"})
public class WifiPacketPathTest {

    private static class RecordingListener extends IRadioProviderListener {
        /**
         * Counts down once per gotData call; the count of two matches the two scan results given
         * to the shadow WifiManager.
         */
        final CountDownLatch data = new CountDownLatch(2);
        /**
         * Incremented on each receiverAvailable call; the first check expects exactly one such
         * call during addListener.
         */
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
        // 2412 MHz is the centre frequency of 2.4 GHz wifi channel 1.
        result.frequency = 2412;
        return result;
    }

    @Test
    public void scanResultsReachRadioListenerAndClaimReachesSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        // The shadow WifiManager returns these two results when they are read after the scan
        // broadcast.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(
                Arrays.asList(scanResult("00:11:22:33:44:01", -50), scanResult("00:11:22:33:44:02", -70)));

        ExecutorService executor = Executors.newSingleThreadExecutor();
        final CountDownLatch highPriority = new CountDownLatch(1);
        // Subclassed only to watch publish: the latch opens on a packet whose source equals
        // PRIORITY_HIGH, and every packet still goes on to the real publish.
        WifiSource source = new WifiSource(executor, app) {
            @Override
            public void publish(SourcePacket packet, Handler2<? extends Event, SourcePacket> listener) {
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

            // The broadcast is delivered only when the main looper is idled on the next line. Data
            // may then reach the listener off the main thread, so the check waits up to 5 seconds.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("both scan results reach the listener", listener.data.await(5, TimeUnit.SECONDS));

            // The claim's priority must travel to the source; the claim is closed right after, so
            // it does not outlive this check.
            Claim claim = WifiService.INSTANCE.createClaim(0, Priority.PRIORITY_HIGH);
            assertTrue("the claimed priority reaches the source", highPriority.await(5, TimeUnit.SECONDS));
            claim.close();
        } finally {
            // Stopped, released and shut down in finally, so the source, provider and executor
            // thread end even when an assertion fails.
            source.stop();
            provider.release();
            executor.shutdownNow();
        }
    }

    @Test
    public void iBeaconAdvertisementBecomesBeaconPacketOnTheBus() throws Exception {
        AndroidBluetoothSource source = new AndroidBluetoothSource(RuntimeEnvironment.getApplication());
        // major 0xFFFF, minor 0x0102, tx -59
        WifiPacket packet = advertise(source, (byte) 0xff, (byte) 0xff, (byte) 1, (byte) 2, (byte) -59);
        // The UUID bytes A0 to AF are grouped 8-4-4-4-12. Major 0xFFFF is read unsigned as 65535
        // and minor 0x0102 as 258.
        assertEquals("A0A1A2A3-A4A5-A6A7-A8A9-AAABACADAEAF.65535.258", packet.ssid);
        // Strength is the scan result's RSSI of -61, not the advertised tx power of -59.
        assertEquals(-61, packet.strength);
        assertEquals(source.getSourceId(), packet.getProducer());
    }

    @Test
    public void shortIBeaconAdvertisementGivesZeroFields() throws Exception {
        // major 0x0102; minor and tx power cut off
        WifiPacket packet = advertise(new AndroidBluetoothSource(RuntimeEnvironment.getApplication()), (byte) 1, (byte) 2);
        // With only two tail bytes the major is 0x0102 = 258, and the missing minor reads as 0.
        assertEquals("A0A1A2A3-A4A5-A6A7-A8A9-AAABACADAEAF.258.0", packet.ssid);
    }

    @Test
    public void packetEqualToAHeardOneFindsItInAHashSet() {
        // Time 1000 and channel 6 are set here but left out of the probe, so the assertion holds
        // only if equals and hashCode ignore both.
        WifiPacket heard = new WifiPacket(7, "device", Networktype.WLAN, 1000, 0x001122334401L, -50);
        heard.setChannel(6);
        // no time and no channel: equal to the heard packet
        WifiPacket probe = new WifiPacket(7, "device", Networktype.WLAN, 0, 0x001122334401L, -50);
        assertTrue(new HashSet<WifiPacket>(Arrays.asList(heard)).contains(probe));
    }

    /**
     * Starts the source, hands it one advertisement heard at -61 dBm (flags, then Apple
     * manufacturer data: 02 15, UUID A0..AF, then tail), stops it and returns the packet it put
     * on the bus.
     */
    private static WifiPacket advertise(AndroidBluetoothSource source, byte... tail) throws Exception {
        // Unbounded queue filled by the bus handler; poll waits up to 5 seconds and returns null
        // if no packet arrived.
        final BlockingQueue<WifiPacket> packets = new LinkedBlockingQueue<WifiPacket>();
        AbstractEventNode<WifiPacket, SourcePacket> node = new AbstractEventNode<WifiPacket, SourcePacket>() {
            @Override
            public boolean handle(WifiPacket packet) {
                return packets.add(packet);
            }
        };
        node.attach(WifiService.INSTANCE.getEventBus(), WifiPacket.class);
        source.start();
        try {
            // The fixed part is 9 header bytes plus 16 UUID bytes, which is 25; the tail starts at
            // index 25.
            byte[] advertisement = new byte[25 + tail.length];
            // Three flag bytes, then a length byte, type 0xFF, two company id bytes and two prefix
            // bytes. The length counts type, company id, prefix and UUID, 1 + 2 + 2 + 16 = 21,
            // plus the tail, so a 5-byte tail gives 26.
            System.arraycopy(new byte[] {2, 1, 6, (byte) (21 + tail.length), (byte) 0xff, 0x4c, 0, 2, 0x15}, 0, advertisement, 0, 9);
            for (int i = 0; i < 16; i++) {
                // The UUID bytes run from 0xA0 to 0xAF, giving the A0A1…AF text seen in the
                // expected ssid.
                advertisement[9 + i] = (byte) (0xa0 + i);
            }
            System.arraycopy(tail, 0, advertisement, 25, tail.length);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Called directly on the source, as a scan callback would be, with RSSI -61 and
            // timestamp 0.
            source.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new android.bluetooth.le.ScanResult(
                    adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement), -61, 0));
            return packets.poll(5, TimeUnit.SECONDS);
        } finally {
            source.stop();
            // Detached so the node stops collecting packets from the shared bus after this call.
            node.detachAll();
        }
    }
}
