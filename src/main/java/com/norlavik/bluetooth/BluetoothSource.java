/*
 * Turns Bluetooth LE scans into iBeacon packets for one attached listener. start registers a state
 * receiver and starts a queue thread and a scanner thread, and stop ends both. Each scanner cycle
 * stops the last scan, announces any pending priority, sleeps, starts a scan and waits 4 s.
 * Meanwhile the LE callback sets scanSeen and queues raw records, which the queue thread parses
 * and forwards. publish sets the interval and pending priority, then interrupts the scanner. A
 * cycle with no results disables the adapter, and the receiver re-enables it and wakes the scanner
 * through stateLock.
 */
package com.norlavik.bluetooth;

import static com.norlavik.wifi.event.WifiEventTypes.Events.Event.PRODUCER_ARRIVED;
import static com.norlavik.wifi.event.WifiEventTypes.Events.Event.PRODUCER_LEFT;
import static com.norlavik.wifi.event.WifiEventTypes.Events.Event.SCAN_FINISHED;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.annotation.RequiresPermission;

import com.norlavik.wifi.event.SourcePacket;
import com.norlavik.wifi.event.WifiMetaPacket;
import com.norlavik.wifi.event.WifiPacket;
import com.norlavik.event.Event;
import com.norlavik.event.Handler2;
import com.norlavik.model.Networktype;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.IdGenerator;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suppresses the lint API-level warning for the LE scan calls. The class itself makes no API level
 * check before using them.
 */
@SuppressLint("NewApi")
public class BluetoothSource implements BluetoothAdapter.LeScanCallback, WifiScanCallback {

	private final Context context;
	/**
	 * Assigned in start. If the device has no adapter, start returns before registering anything
	 * or starting either thread.
	 */
	private BluetoothAdapter adapter;
	private BluetoothQueueThread queueThread;
	private volatile BluetoothScannerThread scanThread;
	/**
	 * Read and written only through the synchronized accessors, so it shares this object's monitor
	 * with pendingPriority.
	 */
	private boolean priorityLocked = false;
	/**
	 * Read from the callback thread, both worker threads and callers, so every send first checks
	 * it for null.
	 */
	private volatile Handler2<Event, SourcePacket> listener;
	/**
	 * publish writes it and the scanner thread reads and clears it, both under this object's
	 * monitor, so each priority change is announced once.
	 */
	private volatile Priority pendingPriority;
	/**
	 * Milliseconds between scan cycles, which the scanner multiplies by 3. The default 60000000 ms
	 * (about 16.7 h) means no scan happens until publish lowers it.
	 */
	private volatile int sleepBetweenScans = 60000000;
	/**
	 * Set by onLeScan, the STATE_ON broadcast, a priority announcement and a skipped reset, and
	 * cleared right after each startScan. The scanner reads it 4 s later to decide whether the
	 * stack is dead.
	 */
	private volatile boolean scanSeen = true;
	/**
	 * Monitor that resetStack waits on after disabling the adapter. The receiver notifies it when
	 * the adapter reports STATE_ON.
	 */
	private Object stateLock = new Object();
	private BluetoothStateReceiver stateReceiver;
	/**
	 * Capacity is bounded at 5000 in the constructor, and onLeScan drops the whole backlog when it
	 * is full.
	 */
	private LinkedBlockingQueue<ScanPacket> packetQueue;
	private long sourceId;
	/**
	 * Adapter state captured at start. stop disables the adapter only when it was off at that
	 * point.
	 */
	private boolean wasEnabled = false;

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Any LE result counts as proof that the stack is alive, even if it is not an iBeacon.
		this.scanSeen = true;
		ScanPacket packet = new ScanPacket(device, rssi, System.currentTimeMillis(), scanRecord);

		// offer never blocks the Bluetooth callback thread. When all 5000 slots are full, every
		// queued record is discarded and the newest one is queued alone.
		if (!this.packetQueue.offer(packet)) {
			log.debug("packetQueue is full. clearing the whole queue");
			this.packetQueue.clear();
			if (!this.packetQueue.offer(packet)) {
				log.error("couldn't offer packet to queue although it should be empty");
			}
		}
	}

	private class ScanPacket {
		BluetoothDevice device;
		int rssi;
		long timestamp;
		byte[] data;

		public ScanPacket(BluetoothDevice device, int rssi, long timestamp, byte[] data) {
			this.device = device;
			this.rssi = rssi;
			this.timestamp = timestamp;
			this.data = data;
		}
	}

	/**
	 * Sole consumer of packetQueue. It blocks on take, and only records that IBeaconParser accepts
	 * produce a packet.
	 */
	private class BluetoothQueueThread extends Thread {
		private volatile boolean running = true;

		public BluetoothQueueThread() {
			super("bluetoothQueueThread");
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			log.debug("Started BluetoothQueueThread");
			while (running) {
				try {
					ScanPacket packet = packetQueue.take();
					IBeaconParser.IBeacon iBeacon = IBeaconParser.parse(packet.data);
					if (iBeacon != null) {
						// The SSID is uuid.major.minor, so major 1 and minor 7 end in ".1.7".
						// Upper-casing with Locale.US keeps the hex digits identical on every
						// device locale.
						String ssid = iBeacon.uuid + "." + iBeacon.major + "." + iBeacon.minor;
						ssid = ssid.toUpperCase(Locale.US);
						// The MAC slot is 0 because the beacon is identified by the SSID. The
						// beacon's signed txPower travels in beaconInterval.
						WifiPacket wpacket = new WifiPacket(sourceId, DeviceInfo.getDeviceId(), Networktype.IBEACON, packet.timestamp, 0, packet.rssi);
						wpacket.setSsid(ssid);
						wpacket.beaconInterval = iBeacon.txPower;
						if (listener != null) {
							listener.handle(wpacket);
						}
					}
				} catch (InterruptedException e) {
					// stop interrupts take, and the loop then rechecks running and exits. On exit,
					// records still queued are cleared.
					log.debug("BluetoothQueueThread interrupted");
				}
			}
			packetQueue.clear();
		}
	}

	private class BluetoothScannerThread extends Thread {
		private volatile boolean running = true;
		/**
		 * These two fields are per scanner thread, and resetCount only grows, so each thread
		 * resets the stack at most once.
		 */
		private long lastResetTime = 0;
		private int resetCount = 0;

		public BluetoothScannerThread() {
			super("bluetoothScannerThread");
		}

		@RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
		private void resetStack() {
			// A reset requires that none has happened yet and that 60 s have passed since
			// lastResetTime. At 0 the second condition holds immediately.
			if (resetCount < 1 && lastResetTime + 60000 <= System.currentTimeMillis()) {
				adapter.disable();
				synchronized (stateLock) {
					try {
						// Waits with no timeout until the receiver sees STATE_ON. The receiver
						// re-enables the adapter only when airplane mode is off. An interrupt from
						// stop or publish also ends the wait.
						stateLock.wait();
					} catch (InterruptedException e) {
						log.debug("interrupted while waiting for bluetooth stack reset", e);
					}
				}
				resetCount++;
				lastResetTime = System.currentTimeMillis();
			} else {
				// emulate that we saw a scan after the failed reset attempt
				// to prevent endless reset loops
				scanSeen = true;
				log.debug("didn't reset bluetooth stack because it has been reset already");
			}
		}

		@RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
		private void stopScan() {
			log.debug("stopping scan");
			// Called at the start of every cycle and once after the loop, so a scan runs from
			// startScan until the next cycle begins.
			adapter.stopLeScan(BluetoothSource.this);
		}

		@SuppressLint("InlinedApi")
		@RequiresPermission(
				allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH}
		)
		private void startScan() {
			if (!adapter.isEnabled()) {
				log.debug("bluetooth was disabled");
				// enable returns before the adapter is on, so startLeScan below can fail at first,
				// and that is why it retries.
				adapter.enable();
			}

			// Retries every 100 ms until the stack accepts the scan. An interrupt leaves the loop
			// at once.
			while (!adapter.startLeScan(BluetoothSource.this)) {
				log.debug("couldn't start LeScan - retrying");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					log.debug("interrupted while restarting scan", e);
					if (!running) {
						// Keeps the interrupt so the following sleep ends the cycle.
						Thread.currentThread().interrupt();
					}
					break;
				}
			}
		}

		@SuppressLint("InlinedApi")
		@Override
		@RequiresPermission(
				allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH}
		)
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			log.debug("Started BluetoothSourceThread");
			while (running) {
				stopScan();
				// publish interrupts a sleep, and continue comes back here. The change is
				// announced before sleeping with the new interval.
				Priority priority;
				synchronized (BluetoothSource.this) {
					priority = pendingPriority;
					pendingPriority = null;
				}
				// The priority is announced before sleeping, so listeners learn of it one interval
				// before scans at the new rate begin.
				if (priority != null) {
					SourcePacket packet = new SourcePacket(priority);
					packet.setProducer(sourceId);
					log.debug("Finished changing priority to " + priority);
					if (listener != null) {
						listener.handle(packet);
					}
					scanSeen = true;
				}
				try {
					// Worked numbers: NORMAL gives 500×3 = 1500 ms, BACKGROUND gives 90 s, HIGH
					// gives 0 (back-to-back cycles) and the default gives 180,000,000 ms.
					Thread.sleep(sleepBetweenScans * 3);
				} catch (InterruptedException e) {
					log.debug("Was interrupted BluetoothSourceThread");
					// Jumps back to the loop top, which rechecks running. After publish, it picks
					// up the new interval straight away.
					continue;
				}
				boolean radioAllowed = WifiSource.isAirplaneModeOff(context);
				if (radioAllowed) {
					startScan();
					scanSeen = false;
					// give bluetooth some time to return scan results
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						log.debug("Was interrupted BluetoothSourceThread");
						continue;
					}
					// No LE result, STATE_ON or announcement in 4 s means the stack is treated as
					// dead. After a reset the thread pauses 10 s, and it reports SCAN_FINISHED
					// only when results were seen.
					if (radioAllowed && !scanSeen) {
						// if we got no scans in 4 seconds, there's something wrong with bluetooth
						log.debug("bluetooth stack seems to be dead - resetting");
						resetStack();
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							log.debug("interrupted while waiting for bluetooth stack to recover from reset", e);
						}
					} else {
						WifiMetaPacket packet = new WifiMetaPacket(SCAN_FINISHED);
						packet.setProducer(sourceId);
						if (listener != null) {
							listener.handle(packet);
						}
					}
				} else {
					try {
						// In airplane mode no scan starts. This pause keeps the loop from spinning
						// when the interval is 0.
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						log.debug("Was interrupted BluetoothSourceThread");
					}
				}
			}
			stopScan();
		}

	}

	public BluetoothSource(Context context) {
		this.context = context;
		// The hashed id is stamped on every packet this source sends as its producer.
		this.sourceId = IdGenerator.getInstance(context).generateHashedId();
		this.packetQueue = new LinkedBlockingQueue<>(5000);
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH)
	public void start() {
		// Does nothing while a scanner thread is alive, so a repeated start never registers the
		// receiver twice.
		if (scanThread == null || !scanThread.isAlive()) {
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {
				log.error("started, but no BluetoothAdapter available");
				return;
			}
			wasEnabled = adapter.isEnabled();
			stateReceiver = new BluetoothStateReceiver();
			context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			// Registers this source with the shared WifiService.
			WifiService.INSTANCE.addListener(this, this);
			queueThread = new BluetoothQueueThread();
			queueThread.start();

			scanThread = new BluetoothScannerThread();
			scanThread.start();
			WifiMetaPacket packet = new WifiMetaPacket(PRODUCER_ARRIVED);
			packet.setProducer(sourceId);
			packet.setSource(DeviceInfo.getDeviceId());
			// Sent only if a listener is already attached. Attaching after start misses
			// PRODUCER_ARRIVED.
			if (listener != null) {
				listener.handle(packet);
			}
		}
	}


	private class BluetoothStateReceiver extends BroadcastReceiver {

		@RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// The fallback 0 matches neither STATE_OFF nor STATE_ON, so a broadcast without
				// the extra changes nothing.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				log.debug("received new state for adapter: " + state);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						// if we turned it off, we have to turn it on again
						if (WifiSource.isAirplaneModeOff(context)) {
							// This completes resetStack's disable step. It also turns Bluetooth
							// back on whenever something else switches it off, unless airplane
							// mode is on.
							adapter.enable();
						}
						break;
					case BluetoothAdapter.STATE_ON:
						// mark that we saw a scan - this prevents unnecessary reset cycles
						// while bluetooth is turning on and we can't do scans
						scanSeen = true;

						// we are waiting for this state so we can continue and start a new scan
						synchronized (stateLock) {
							stateLock.notifyAll();
						}
						break;
				}
			}

		}
	}

	@Override
	@RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
	public void stop() {
		// Acts only while the scanner thread is alive. Both threads stop through their running
		// flag plus an interrupt to end any sleep, take or wait.
		if (scanThread != null && scanThread.isAlive()) {
			scanThread.running = false;
			scanThread.interrupt(); // end actual scanner thread
			context.unregisterReceiver(stateReceiver);

			queueThread.running = false;
			queueThread.interrupt(); // end BluetoothQueueThread

			WifiMetaPacket packet = new WifiMetaPacket(PRODUCER_LEFT);
			packet.setProducer(sourceId);
			if (listener != null) {
				listener.handle(packet);
			}
			// Restores the pre-start state by disabling the adapter if it was off when start
			// captured wasEnabled.
			if (!wasEnabled) {
				log.debug("disabling bluetooth because it was disabled when indoo.rs was started");
				adapter.disable();
			}
		}
	}

	@Override
	public void attach(Handler2<? extends Event, SourcePacket> listener,
					   Class<? extends Event> eventFilter) {
		// Accepts only the filter Event.class, which is what makes the unchecked cast below hold.
		Preconditions.checkArgument(Event.class.equals(eventFilter));
		this.listener = (Handler2<Event, SourcePacket>) listener;
	}

	@Override
	public void detach(Handler2<? extends Event, SourcePacket> source) {
		assert (this.listener.equals(source));
		this.listener = null;
	}

	@Override
	public void publish(SourcePacket packet, Handler2<? extends Event, SourcePacket> listener) {
		Priority priority = packet.getSource();
		// While locked, only OPPORTUNISTIC and OFF are applied. For example, HIGH (rank 0) is
		// ignored, but OFF (rank 4) still slows scanning.
		if (priority.getRank() < Priority.PRIORITY_OPPORTUNISTIC.getRank() && this.isPriorityLocked()) {
			log.debug("ignored new claim");
			return;
		}
		log.debug("Old sleepBetweenScans: {}, new Priority will be: {}", sleepBetweenScans, priority);
		// These values are base intervals, which the scanner thread multiplies by 3.
		switch (priority) {
			case PRIORITY_HIGH:
				sleepBetweenScans = 0;
				break;
			case PRIORITY_NORMAL:
				sleepBetweenScans = 500;
				break;
			case PRIORITY_BACKGROUND:
				sleepBetweenScans = 30 * 1000;
				break;
			case PRIORITY_OPPORTUNISTIC:
			case PRIORITY_OFF:
				sleepBetweenScans = 60000000;
				break;
			default:
				log.debug("received unknown priority: " + priority);
				break;
		}
		// Written under the monitor that the scanner thread uses to read and clear it.
		synchronized (this) {
			this.pendingPriority = priority;
		}
		// The interrupt wakes the scanner from its sleep so the new interval applies at once.
		// Without a thread, the values stay stored for the next start.
		if (scanThread != null) {
			if (scanThread.isAlive()) {
				scanThread.interrupt();
			} else {
				log.debug("AndroidBluetoothSource running although no thread is available");
			}
		}

	}

	@Override
	public long getSourceId() {
		return sourceId;
	}

	@Override
	public synchronized boolean isPriorityLocked() {
		return priorityLocked;
	}

	@Override
	public synchronized void setPriorityLocked(boolean priorityLocked) {
		this.priorityLocked = priorityLocked;

	}
}
