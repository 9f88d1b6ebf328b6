/*
 * Runs periodic Wi-Fi scans and turns every result into packets for one attached listener. A
 * scanner thread triggers scans and sleeps between them. The scan-results broadcast hands results
 * to an executor task, which announces any pending priority, sends one packet per access point and
 * SCAN_FINISHED, then sleeps the interval and starts the next scan itself. publish maps the
 * priority to an interval, stores it as pending and interrupts the scanner thread. start and stop
 * register and unregister the receiver, and stop restores the original Wi-Fi state.
 */
package com.norlavik.bluetooth;

import static com.norlavik.wifi.event.WifiEventTypes.Events.Event.PRODUCER_ARRIVED;
import static com.norlavik.wifi.event.WifiEventTypes.Events.Event.PRODUCER_LEFT;
import static com.norlavik.wifi.event.WifiEventTypes.Events.Event.SCAN_FINISHED;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;

import com.norlavik.wifi.event.SourcePacket;
import com.norlavik.wifi.event.WifiMetaPacket;
import com.norlavik.wifi.event.WifiPacket;
import com.norlavik.event.Event;
import com.norlavik.event.Handler2;
import com.norlavik.model.Networktype;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.IdGenerator;
import com.norlavik.util.MacParser;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiSource implements WifiScanCallback {
	private final ExecutorService executor;
	/**
	 * Every broadcast cancels the previous task, interrupting it if it is asleep, so only the
	 * newest results lead to the next startScan.
	 */
	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		private Future<?> pendingScan;

		@Override
		@RequiresPermission(
				allOf = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE}
		)
		public void onReceive(Context c, Intent intent) {
			final List<ScanResult> results;
			// Results are read on the broadcast thread and captured by the task, which runs later
			// on the executor.
			results = wifiManager.getScanResults();
			if (pendingScan != null) {
				pendingScan.cancel(true);
			}
			pendingScan = executor.submit(new Runnable() {
				@Override
				@RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
				public void run() {
					// With null results nothing is sent, but the task still sleeps and then starts
					// another scan.
					if (results != null) {
						Priority priority;
						// Reads and clears the pending priority under the same monitor that
						// publish writes it under, so each change is announced once.
						synchronized (WifiSource.this) {
							priority = pendingPriority;
							pendingPriority = null;
						}
						if (priority != null) {
							SourcePacket packet = new SourcePacket(priority);
							packet.setProducer(sourceId);
							log.debug("Finished changing priority to " + priority);
							if (listener != null) {
								listener.handle(packet);
							}
						}
						log.debug("got {} results", results.size());
						for (ScanResult scanResult : results) {
							int channel = WifiChannels.frequencyToChannel(scanResult.frequency);
							// The timestamp is the time of processing, not of the scan. The MAC
							// comes from the BSSID and the channel from the frequency.
							WifiPacket packet = new WifiPacket(sourceId, DeviceInfo.getDeviceId(), Networktype.WLAN, System.currentTimeMillis(), MacParser.parseMac(scanResult.BSSID), scanResult.level);
							packet.setChannel(channel);
							packet.setSsid(scanResult.SSID);
							if (listener != null) {
								listener.handle(packet);
							}
						}
						WifiMetaPacket packet = new WifiMetaPacket(SCAN_FINISHED);
						packet.setProducer(sourceId);
						if (listener != null) {
							listener.handle(packet);
						}
					}
					try {
						// The next scan follows sleepBetweenScans after the results are handled
						// (500 ms at NORMAL), in addition to the scans the scanner thread
						// triggers.
						Thread.sleep(sleepBetweenScans);
					} catch (InterruptedException e) {
						// A cancelled task keeps its interrupt status and skips startScan.
						Thread.currentThread().interrupt();
						return;
					}
					wifiManager.startScan();
				}
			});

		}
	};
	private volatile Handler2<Event, SourcePacket> listener;

	private Context context;
	private WifiManager wifiManager;
	private volatile WifiScannerThread scannerThread;
	private boolean priorityLocked = false;
	/**
	 * Base interval in ms. The default 60,000,000 stays in place until publish lowers it.
	 */
	private volatile int sleepBetweenScans = 60000000;
	private volatile Priority pendingPriority;
	private long sourceId;

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	/**
	 * Wi-Fi state captured at start, before the scanner thread can switch Wi-Fi on. stop uses it
	 * to restore that state.
	 */
	private boolean wasEnabled = false;


	/**
	 * Reads Settings.Global from API 17 on and Settings.System before that. A missing setting
	 * defaults to 0 and counts as off.
	 */
	public static boolean isAirplaneModeOff(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
		} else {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0;
		}
	}

	public WifiSource(ExecutorService executor, Context context) {
		this.executor = executor;
		this.context = context;
		this.sourceId = IdGenerator.getInstance(context).generateHashedId();
	}

	@Override
	public void start() {
		// Does nothing while the scanner lives. Both permission checks run before anything is
		// registered, so a denial leaves no receiver behind.
		if (scannerThread == null || !scannerThread.isAlive()) {
			// for scanning we need to be able to change the wifi state
			if (context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
				log.debug("No CHANGE_WIFI_STATE permission, not going to start AndroidWifiSource");
				return;
			}
			// we also need to be able to know the current state of the wifi for
			// checking if it was enabled
			if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_DENIED) {
				log.debug("No ACCESS_WIFI_STATE permission, not going to start AndroidWifiSource");
				return;
			}

			context.registerReceiver(scanReceiver, new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wasEnabled = wifiManager.isWifiEnabled();

			scannerThread = new WifiScannerThread();
			scannerThread.start();
			// Registers this source with the shared WifiService after the scanner thread is
			// running.
			WifiService.INSTANCE.addListener(this, this);
			log.debug("started");
			WifiMetaPacket packet = new WifiMetaPacket(PRODUCER_ARRIVED);
			packet.setProducer(sourceId);
			packet.setSource(DeviceInfo.getDeviceId());
			if (listener != null) {
				listener.handle(packet);
			}
		}
	}

	@Override
	@RequiresPermission(
			allOf = {Manifest.permission.CHANGE_WIFI_STATE}
	)
	public void stop() {
		if (scannerThread != null && scannerThread.isAlive()) {
			// Unregistering first stops new tasks from being submitted, but a task already on the
			// executor can still send packets.
			context.unregisterReceiver(scanReceiver);
			scannerThread.running = false;
			scannerThread.interrupt(); // break actual scanner thread
			log.debug("stopped");
			WifiMetaPacket packet = new WifiMetaPacket(PRODUCER_LEFT);
			packet.setProducer(sourceId);
			if (listener != null) {
				listener.handle(packet);
			}
			// Unregisters from WifiService after announcing PRODUCER_LEFT.
			WifiService.INSTANCE.removeListener(this, this);
			if (!wasEnabled) {
				log.debug("disabling wifi because it was disabled when indoo.rs was started");
				// Switches Wi-Fi off only if it was off when start ran.
				wifiManager.setWifiEnabled(false);
			}
		}

	}

	@Override
	public void attach(Handler2<? extends Event, SourcePacket> listener,
					   Class<? extends Event> eventFilter) {
		Preconditions.checkArgument(Event.class.equals(eventFilter));
		this.listener = (Handler2<Event, SourcePacket>) listener;
	}

	@Override
	public void detach(Handler2<? extends Event, SourcePacket> source) {
		assert (this.listener.equals(source));
		this.listener = null;
	}

	/**
	 * changes the sleep time between wifi scans according to current claims
	 */
	@Override

	public void publish(SourcePacket pPacket, Handler2<? extends Event, SourcePacket> listener) {
		Priority priority = pPacket.getSource();
		// While locked, only OPPORTUNISTIC and OFF are applied. For example, NORMAL (rank 1) is
		// ignored.
		if (priority.getRank() < Priority.PRIORITY_OPPORTUNISTIC.getRank() && this.isPriorityLocked()) {
			log.debug("ignored new claim");
			return;
		}
		log.debug("Old sleepBetweenScans: {}, new Priority will be: {}", sleepBetweenScans, priority);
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
		synchronized (this) {
			this.pendingPriority = priority;
		}
		// Interrupting the sleep makes the scanner loop scan again at once and then wait with the
		// new interval.
		if (scannerThread != null) {
			if (scannerThread.isAlive()) {
				scannerThread.interrupt();
			} else {
				log.debug("AndroidWifiSource running although no thread is available");
			}
		}
	}


	@Override
	public long getSourceId() {
		return sourceId;
	}

	private class WifiScannerThread extends Thread {
		private volatile boolean running = true;

		public WifiScannerThread() {
			super("wifiScannerThread");
		}

		@Override
		@RequiresPermission(
				allOf = {Manifest.permission.CHANGE_WIFI_STATE}
		)
		public void run() {
			log.debug("Started WifiSourceThread");
			while (running) {
				// Only when airplane mode is off does the loop switch Wi-Fi on and request a scan.
				// Otherwise it only sleeps.
				if (isAirplaneModeOff(context)) {
					if (!wifiManager.isWifiEnabled()) {
						log.debug("enabling Wifi again");
						wifiManager.setWifiEnabled(true);
					}
					log.debug("Triggering scan WifiSourceThread");
					wifiManager.startScan();
				}
				try {
					// after starting a scan, give it some time (4s) plus time between scans to finish
					Thread.sleep(3 * sleepBetweenScans + 4000);
				} catch (InterruptedException e) {
					log.debug("Was interrupted WifiSourceThread");
					// continue rechecks running, so stop ends the loop, while a publish interrupt
					// leads straight to a new scan.
					continue;
				}
			}
		}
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
