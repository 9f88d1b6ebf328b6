/*
 * Runs a repeating Bluetooth LE scan and turns iBeacon advertisements into WifiPacket events for a
 * single attached listener. start() registers a radio-state receiver and launches two threads.
 * ScanThread repeats a cycle of stop, pause, then a four-second scan, while onScanResult hands
 * each advertisement to a bounded queue that QueueThread drains and parses. publish changes the
 * pause length and interrupts ScanThread, so the new Priority takes effect and is reported on the
 * next cycle. If a scan window yields no result, the adapter is switched off and on, and
 * StateReceiver wakes the waiting thread once the radio reports STATE_ON.
 */
package com.norlavik.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.annotation.RequiresPermission;

import com.norlavik.event.Event;
import com.norlavik.event.Handler2;
import com.norlavik.model.Networktype;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.IdGenerator;
import com.norlavik.wifi.event.SourcePacket;
import com.norlavik.wifi.event.WifiEventTypes;
import com.norlavik.wifi.event.WifiMetaPacket;
import com.norlavik.wifi.event.WifiPacket;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

/**
 * a source that continuously scans for bluetooth devices and forwards them to the
 * listener
 */
@SuppressLint("NewApi")
public class AndroidBluetoothSource extends ScanCallback implements WifiScanCallback {
    /**
     * The anonymous subclass's enclosing class is AndroidBluetoothSource, so the logger is named
     * after this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
    private final Context context;
    private      long sourceId;
    private BluetoothAdapter adapter;
    private StateReceiver stateReceiver;
    /**
     * Captured in start() so that stop() switches the adapter off only if it was already off when
     * scanning began.
     */
    private boolean wasEnabled = false;
    private volatile Handler2<Event, SourcePacket> listener;
    private QueueThread queueThread;
    private volatile ScanThread scanThread;
    private LinkedBlockingQueue<ScanPacket> packetQueue;
    private boolean priorityLocked = false;
	/**
	 * A millisecond value that ScanThread multiplies by three before sleeping; the default equals
	 * the OPPORTUNISTIC/OFF setting, 60,000,000 × 3 = 180,000,000 ms, which still fits in an int,
	 * so the thread effectively waits until publish interrupts it.
	 */
	private volatile int sleepBetweenScans = (60 * 1000 * 1000);
    private BluetoothLeScanner leScanner;
    /**
     * Written by publish and read-and-cleared by ScanThread under this object's monitor, so each
     * value is reported once; a second publish before the thread reads the field replaces the
     * first.
     */
    private volatile Priority pendingPriority;
    /**
     * Liveness flag: cleared when a scan window starts and set by onScanResult, STATE_ON, a
     * skipped reset or an applied priority; if it is still false after the four-second window, the
     * stack is treated as dead.
     */
    private volatile boolean resultReceived = true;
    /**
     * Monitor on which resetStack blocks until StateReceiver sees the adapter come back on.
     */
    private Object scanLock = new Object();

    /**
     * holder data package for packets received from the bluetooth LE stack. packets are queued and analysed in a dedicated thread
     */
    private class ScanPacket {
        BluetoothDevice device;
        int rssi;
        long timestamp;
        byte[] payload;

        public ScanPacket(BluetoothDevice device, int rssi, long timestamp, byte[] payload) {
            this.device = device;
            this.rssi = rssi;
            this.timestamp = timestamp;
            this.payload = payload;
        }
    }

    /**
     * a broadcast receiver for changes of the state of the bluetooth radio.
     */
    private class StateReceiver extends BroadcastReceiver {

        @Override
        @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which matches neither case below and is ignored.
                final int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                LOG.debug("received new state for adapter: "+newState);

                switch (newState) {
                    case BluetoothAdapter.STATE_OFF:
                        // With airplane mode on, the adapter stays off, and a thread in resetStack
                        // keeps waiting until STATE_ON arrives or it is interrupted.
                        if (WifiSource.isAirplaneModeOff(context)) adapter.enable();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // The radio coming back counts as a sign of life before the thread blocked
                        // in resetStack is released.
                        resultReceived = true;
                        synchronized (scanLock) {
                            scanLock.notifyAll();
                        }
                        break;
                }
            }
        }
    }

    /**
     * a thread that continuously starts and stops BLE scan to generate data packages
     */
    private class ScanThread extends Thread {
        /**
         * Cleared by stop(); checked at the top of every cycle and inside startScanning's polling
         * loop.
         */
        private volatile boolean running = true;
        private long lastResetTime = 0;
        private int resetCount = 0;

        public ScanThread() {
            super("bluetoothScannerThread");
        }

        /**
         * resetCount is never lowered, so a given ScanThread resets the stack at most once, and
         * the 60-second spacing check applies on top of that; the reset disables the adapter and
         * then blocks on scanLock until StateReceiver signals STATE_ON.
         */
        @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
        private void resetStack() {
            if (resetCount < 1 && lastResetTime + 60 * 1000 <= System.currentTimeMillis()) {
                adapter.disable();
                synchronized (scanLock) {
                    try {
                        scanLock.wait();
                    } catch (InterruptedException e) {
                        LOG.debug("interrupted while waiting for bluetooth stack reset", e);
                    }
                }
                resetCount++;
                // Taken after the wait, so the spacing is measured from when the radio came back.
                lastResetTime = System.currentTimeMillis();
            } else {
                resultReceived = true;
                LOG.debug("didn't reset bluetooth stack because it has been reset already");
            }
        }

        @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
        private void stopScanning() {
            if(leScanner != null) {
                LOG.debug("stopping scan");
                // Exceptions from stopScan are logged and swallowed so that a stale scanner cannot
                // end the scan cycle.
                try {
                    leScanner.stopScan(AndroidBluetoothSource.this);
                } catch (Exception e) {
                    LOG.debug("stopping scan failed with reason: "+ e.getMessage());
                }
            }
        }

        @RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH"})
        private void startScanning() {
            // enable() returns before the radio is up, which is why the loop below polls every 100
            // ms until getBluetoothLeScanner returns a scanner.
            if(!adapter.isEnabled()) {
                LOG.debug("bluetooth was disabled");
                adapter.enable();
            }

            // wait until the LE scanner is available
            while(true) {
                leScanner = adapter.getBluetoothLeScanner();
                if(leScanner != null) {
                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    builder.setReportDelay(0);
                    ScanSettings scanSettings = builder.build();
                    // A null filter list reports every advertisement, and a report delay of 0
                    // delivers each result straight to onScanResult instead of batching them.
                    leScanner.startScan(null, scanSettings, AndroidBluetoothSource.this);
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait only once the thread is stopping; otherwise
                        // polling continues until a scanner is available.
                        LOG.debug("was interrupted awaiting bluetooth-on");
                        if (!running) {
                            // Keeps the interrupt so the following sleep ends the cycle.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
            }
        }

        @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
        @Override
        public void run() {
            // Example cycle: PRIORITY_NORMAL gives a 1,500 ms pause plus the 4,000 ms window,
            // about 5.5 s per round, while PRIORITY_HIGH gives back-to-back windows.
            Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
            LOG.debug("Started BluetoothSourceThread");
            while (running) {
                // On the first cycle leScanner is still null, so this does nothing; later it ends
                // the previous window's scan.
                stopScanning();

                Priority priority;
                synchronized (AndroidBluetoothSource.this) {
                    priority = pendingPriority;
                    pendingPriority = null;
                }
                if(priority != null) {
                    SourcePacket packet = new SourcePacket(priority);
                    packet.setProducer(sourceId);
                    LOG.debug("Finished changing priority to "+priority);
                    if(listener != null) listener.handle(packet);
                    resultReceived = true;
                }

                try {
                    Thread.sleep(sleepBetweenScans*3);
                } catch (InterruptedException e) {
                    LOG.debug("Was interrupted BluetoothSourceThread");
                    // The interrupt from publish or stop() lands here and restarts the
                    // cycle, so a new interval or running == false takes effect at once.
                    continue;
                }

                boolean airPlaneModeOff = WifiSource.isAirplaneModeOff(context);
                if (airPlaneModeOff) {
                    startScanning();

                    // Cleared only after the scan has started; any advertisement arriving within
                    // the next four seconds sets it again.
                    resultReceived = false;

                    // wait to stop scanning again
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        LOG.debug("Was interrupted BluetoothSourceThread");
                        continue;
                    }

                    if (airPlaneModeOff && !resultReceived) {
                        LOG.debug("bluetooth stack seems to be dead - resetting");
                        // The extra 10-second sleep lets the stack settle before the next cycle;
                        // an interrupt only shortens it.
                        resetStack();
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            LOG.debug("interrupted while waiting for bluetooth stack to recover from reset", e);
                        }
                    } else {
                        // SCAN_FINISHED is sent only for windows that produced at least one
                        // result.
                        WifiMetaPacket finishedPkt = new WifiMetaPacket(WifiEventTypes.Events.Event.SCAN_FINISHED);
                        finishedPkt.setProducer(sourceId);
                        if (listener != null) listener.handle(finishedPkt);
                    }
                } else {
                    try {
                        // With airplane mode on, no scan runs and the mode is checked again after
                        // this delay plus the normal pause.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        LOG.debug("Was interrupted BluetoothSourceThread");
                    }
                }
            }
            // Ends any scan still running when the loop exits.
            stopScanning();
        }
    }

    /**
     * a thread to do the parsing of incoming scan results
     */
    private class QueueThread extends Thread {

        private volatile boolean running = true;

        public QueueThread() {
            super("bluetoothQueueThread");
        }

        @Override
        public void run() {
            Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
            LOG.debug("Started BluetoothQueueThread");

            IBeaconParser.IBeacon parsedBeacon;
            ScanPacket packet;

            while(running) {
                try {
                    // take blocks while the queue is empty; the interrupt from stop() lands in the
                    // catch, and the loop then sees running false.
                    packet = packetQueue.take();
                    parsedBeacon = IBeaconParser.parse(packet.payload);
                    // Payloads that IBeaconParser.parse rejects with null are dropped.
                    if(parsedBeacon != null) {
                        String beaconSsid = parsedBeacon.uuid + "." + parsedBeacon.major + "." + parsedBeacon.minor;
                        // Upper-cased with Locale.US so the identifier is the same on every device
                        // locale, e.g. major 1 and minor 2 give "<UUID>.1.2".
                        String ssid = beaconSsid.toUpperCase(Locale.US);
                        WifiPacket wifiPkt = new WifiPacket(sourceId, DeviceInfo.getDeviceId(), Networktype.IBEACON, packet.timestamp, 0, packet.rssi);
                        wifiPkt.setSsid(ssid);
                        // beaconInterval carries the beacon's txPower value.
                        wifiPkt.beaconInterval = parsedBeacon.txPower;
                        if(listener != null) listener.handle(wifiPkt);
                    }
                } catch (InterruptedException e) {
                    LOG.debug("BluetoothQueueThread interrupted");
                }
            }
            // Packets still queued at shutdown are discarded.
            packetQueue.clear();
        }
    }

    public AndroidBluetoothSource(Context context) {
        this.context = context;
        sourceId = IdGenerator.getInstance(context).generateHashedId();
        // The queue holds at most 5000 packets; onScanResult handles overflow.
        packetQueue = new LinkedBlockingQueue<>(5000);
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Any advertisement counts as a sign of life, even one that is not an iBeacon.
        resultReceived = true;
        final ScanPacket pkt = new ScanPacket(result.getDevice(), result.getRssi(), System.currentTimeMillis(), result.getScanRecord().getBytes());

        // When the queue is full, the whole backlog is dropped rather than the new packet, so the
        // queue restarts with the newest result.
        if(!packetQueue.offer(pkt)) {
            LOG.debug("packetQueue is full. clearing the whole queue");
            packetQueue.clear();
            if(!packetQueue.offer(pkt)) {
                LOG.error("couldn't offer packet to queue although it should be empty");
            }
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        LOG.debug("starting a bluetooth scan with errorCode: "+errorCode);
        // The interrupt makes ScanThread abandon its current sleep and begin a new stop-pause-scan
        // cycle.
        if(scanThread != null && scanThread.isAlive())
            scanThread.interrupt();
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public void start() {
        // Calling start while ScanThread is alive does nothing.
        if(scanThread == null || !scanThread.isAlive()) {
            adapter = BluetoothAdapter.getDefaultAdapter();

            // Without an adapter, no receiver, threads or PRODUCER_ARRIVED event are created.
            if (adapter == null) {
                LOG.error("started, but no BluetoothAdapter available");
                return;
            }

            wasEnabled = adapter.isEnabled();
            stateReceiver = new StateReceiver();
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

            WifiService.INSTANCE.addListener(this, this);

            queueThread = new QueueThread();
            queueThread.start();
            scanThread = new ScanThread();
            scanThread.start();
            WifiMetaPacket startEvent = new WifiMetaPacket(WifiEventTypes.Events.Event.PRODUCER_ARRIVED);
            startEvent.setProducer(sourceId);
            startEvent.setSource(DeviceInfo.getDeviceId());
            // PRODUCER_ARRIVED reaches only a listener attached before start.
            if (listener != null) listener.handle(startEvent);
        }
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public void stop() {
        // Only acts while ScanThread is alive, so a second stop does nothing.
        if(scanThread != null && scanThread.isAlive()) {
            scanThread.running = false;
            scanThread.interrupt();
            context.unregisterReceiver(stateReceiver);
            queueThread.running = false;
            // The interrupt wakes QueueThread out of take so it can see running is false.
            queueThread.interrupt();
            WifiMetaPacket stopEvent = new WifiMetaPacket(WifiEventTypes.Events.Event.PRODUCER_LEFT);
            stopEvent.setProducer(sourceId);
            if(listener != null) listener.handle(stopEvent);

            if(!wasEnabled) {
                LOG.debug("disabling bluetooth because it was disabled when Beaconia was started");
                adapter.disable();
            }
        }
    }

    @Override
    public void attach(Handler2<? extends Event, SourcePacket> listener, Class<? extends Event> type) {
        // type must be exactly Event.class; any other class fails with IllegalArgumentException.
        Preconditions.checkArgument(Event.class.equals(type));
        // Only one listener is held, so a later attach replaces the earlier one.
        this.listener = (Handler2<Event, SourcePacket>) listener;
    }

    @Override
    public void detach(Handler2<? extends Event, SourcePacket> handler) {
        assert listener.equals(handler);
        // With assertions disabled, any handler passed here clears the listener.
        listener = null;
    }

    @Override
    public void publish(SourcePacket packet, Handler2<? extends Event, SourcePacket> handler) {
        Priority newPriority = packet.getSource();
        // A claim ranked below PRIORITY_OPPORTUNISTIC is ignored while isPriorityLocked() is true.
        if(newPriority.getRank() < Priority.PRIORITY_OPPORTUNISTIC.getRank() && isPriorityLocked()) {
            LOG.debug("ignored new claim");
        } else {
            LOG.debug("Old sleepBetweenScans: {}, new Priority will be: {}", sleepBetweenScans, newPriority);
            // The value set here is the per-cycle pause before ScanThread triples it: 0 ms, 1,500
            // ms, 90,000 ms or 180,000,000 ms.
            switch (newPriority) {
                case PRIORITY_HIGH:
                    sleepBetweenScans = 0;
                    break;
                case PRIORITY_NORMAL:
                    sleepBetweenScans = (500);
                    break;
                case PRIORITY_BACKGROUND:
                    sleepBetweenScans = (30 * 1000);
                    break;
                case PRIORITY_OPPORTUNISTIC:
                case PRIORITY_OFF:
                    sleepBetweenScans = (60 * 1000 * 1000);
                    break;
                default:
                    // An unknown priority leaves the interval unchanged but is still stored and
                    // reported as pending.
                    LOG.debug("received unknown priority: "+newPriority);
            }
            // Same monitor as the read-and-clear in ScanThread.run, so the thread sees either the
            // old value or this one, never a half-finished hand-off.
            synchronized (this) {
                pendingPriority = newPriority;
            }
            if(scanThread!=null){
                // The interrupt ends ScanThread's current sleep, so the new interval and priority
                // apply at once instead of after the old pause.
                if (scanThread.isAlive())
                    scanThread.interrupt();
                else {
                    LOG.debug("AndroidBluetoothSource running although no thread is available");
                }
            }
        }
    }

    @Override
    public long getSourceId() {
        return sourceId;
    }

    @Override
    synchronized public boolean isPriorityLocked() {
        return priorityLocked;
    }

    @Override
    synchronized public void setPriorityLocked(boolean priorityLocked) {
        this.priorityLocked = priorityLocked;
    }
}
