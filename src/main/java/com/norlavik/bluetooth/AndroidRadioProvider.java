/*
 * Connects WiFi and BLE scan callbacks to the locator's radio-provider interface. initialize
 * registers a source for each radio type the device supports, creates one claim on the service,
 * attaches an event handler to the service's event bus, builds one RadioReceiver per source keyed
 * by source id, and sets each type to OFF. setRadioPriority locks or unlocks a source and asks the
 * claim for a priority. The service reports priority changes back through a listener, which
 * records currentPriority and notifies the registered listeners. The event handler turns
 * WifiPacket and WifiMetaPacket events into listener callbacks, and initialize must run before
 * release because release uses the claim and handler it creates.
 */
package com.norlavik.bluetooth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.RequiresPermission;

import com.norlavik.wifi.event.SourcePacket;
import com.norlavik.wifi.event.WifiMetaPacket;
import com.norlavik.wifi.event.WifiPacket;
import com.norlavik.event.AbstractEventNode;
import com.norlavik.event.Event;
import com.norlavik.locator.IRadioProvider;
import com.norlavik.locator.IRadioProviderListener;
import com.norlavik.locator.RadioData;
import com.norlavik.locator.RadioPriority;
import com.norlavik.locator.RadioReceiver;
import com.norlavik.locator.RadioScanType;
import com.norlavik.locator.RadioStatus;
import com.norlavik.locator.RadioType;
import com.norlavik.service.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link IRadioProvider} implementation. Requests scan priorities from the
 * provided {@link WifiService} based on radio priorities set via
 * {@link #setRadioPriority(RadioType, RadioPriority)}.
 *
 */
public final class AndroidRadioProvider extends IRadioProvider {

	/**
	 * The anonymous subclass's enclosing class is AndroidRadioProvider, so the logger takes that
	 * class's name.
	 */
	private static final Logger logger = LoggerFactory
	        .getLogger(new Object() {
	        }.getClass().getEnclosingClass());
	/**
	 * Filled only in initialize, and only for a type whose platform feature is present and whose
	 * source is non-null; setRadioPriority returns RADIO_FAIL_NO_SUCH_RADIO for any type missing
	 * here, including every type before initialize.
	 */
	private Map<RadioType, WifiScanCallback> sourcesByType;

	/** {@link WifiScanCallback} for WLAN Scanning */
	private WifiScanCallback wifiSource;

	/** {@link WifiScanCallback} for Bluetooth Scanning */
	private WifiScanCallback bleSource;
	private Context context;
	private WifiService sourceRegistry;
	/**
	 * Created in initialize and stays null until then; one claim serves both radio types.
	 */
	private Claim scheduler;
	private ProducerEventHandler producerHandler;
	/**
	 * Every access synchronizes on this list itself; the handler and the priority listener use the
	 * same lock.
	 */
	private List<IRadioProviderListener> listeners;
	/**
	 * Keyed by the full long source id; written only in initialize and read by addListener, the
	 * priority listener and the event handler.
	 */
	private Map<Long, RadioReceiver> receivers;
	/**
	 * Written only by the priority listener, so it stays null until the service reports a first
	 * change, and it is shared across both radio types.
	 */
	private RadioPriority currentPriority;
	private PriorityChangeListener priorityListener;

	/**
	 * New instance.
	 *
	 * @param sourceRegistry service and event-bus registry.
	 * @param bleSource producer for bluetooth LE packets.
	 * @param wifiSource producer for wifi packets.
	 */
	public AndroidRadioProvider(Context context,
	                            WifiService sourceRegistry,
	                            WifiScanCallback bleSource,
	                            WifiScanCallback wifiSource) {
		this.context = context;
		this.sourceRegistry = sourceRegistry;
		this.wifiSource = wifiSource;
		this.bleSource = bleSource;
		this.listeners = new LinkedList<IRadioProviderListener>();
		this.sourcesByType = new HashMap<RadioType, WifiScanCallback>();
		this.receivers = new HashMap<Long, RadioReceiver>();
		priorityListener = new PriorityChangeListener();
		// Registers on the WifiService.INSTANCE singleton, not on the sourceRegistry argument;
		// release removes the same object from there.
		WifiService.INSTANCE.getPriorityListeners().add(priorityListener);
	}

	@Override
	public RadioStatus initialize() {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI) &&
		    (wifiSource != null)) {
			logger.debug("device supports WiFi");
			sourcesByType.put(RadioType.RADIO_WIFI, wifiSource);
		}
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
		    (bleSource != null)) {
			logger.debug("device supports BLE");
			sourcesByType.put(RadioType.RADIO_IBEACON, bleSource);
		}

		// Must exist before the loop, because each setRadioPriority call below returns
		// RADIO_FAIL_PERMANENT when this claim is not active.
		this.scheduler =
		        sourceRegistry.createClaim(
		        5000,
		        Priority.PRIORITY_OFF);

		// Events whose producer id has no receiver yet are ignored by handle, so attaching
		// before the receivers are filled drops nothing that could be dispatched.
		this.producerHandler = new ProducerEventHandler();
		producerHandler.attach(sourceRegistry
		                               .getEventBus(),
		        Event.class);

		boolean failed = false;
		for (Map.Entry<RadioType, WifiScanCallback>
				                    entry : sourcesByType.entrySet()) {
			RadioType radioType = entry.getKey();
			WifiScanCallback source = entry.getValue();
			// Needs both platform support and the source type: a BluetoothSource on a device
			// without BLE support goes to the else branch and throws unless it is also a
			// WifiSource.
			boolean isBleBased =
			        (BluetoothFeatures.isBleSupported(packageManager) &&
			         source instanceof BluetoothSource);
			boolean isAndroidBleBased =
			        (BluetoothFeatures.isBleUsable(packageManager) &&
			         source instanceof AndroidBluetoothSource);

			final RadioScanType scanType;
			final String receiverName;
			// A thrown RuntimeException leaves initialize halfway, with the handler attached and
			// any earlier receivers already stored.
			if (isBleBased || isAndroidBleBased) {

				/*
				 * BLE based radio sources never do any scanning.
				 */
				scanType = RadioScanType.RADIO_NO_SCANS;
				receiverName = DeviceInfo.getBleDeviceId();
			} else {
				scanType = RadioScanType.RADIO_PLATFORM_SCANS;
				if (source instanceof WifiSource) {
					receiverName = DeviceInfo.getDeviceId();
				} else {
					throw new RuntimeException("unknown WifiSource added");
				}
			}
			// This value is the map key that handle matches against the event's producer id. The
			// key keeps the full long, but the receiver id below is cast to int, so listeners see
			// only the low 32 bits.
			long receiverId = source.getSourceId();
			// Locked before the first priority call; the OFF request below locks it again only if
			// the claim is active.
			source.setPriorityLocked(true);

			RadioReceiver receiver = new RadioReceiver();
			receiver.setReceiverId((int)receiverId);
			receiver.setRadioType(radioType);
			receiver.setScanType(scanType);
			receiver
			        .setReceiverName(receiverName);

			receivers.put(receiverId,
			        receiver);

			// Each type starts at OFF. A failure marks the result but the loop goes on, so one
			// failing type makes initialize return RADIO_FAIL_NOT_INITIALIZED while the other
			// types stay set up.
			RadioStatus status =
			        setRadioPriority(entry.getKey(),
			                         RadioPriority.RADIO_PRIORITY_OFF);
			if (status != RadioStatus.RADIO_OK) {
				logger.error("failed to initialize type: {} with error code: {}",
				        entry
						.getKey(),
				        status);
				failed = true;

			}
		}

		return failed
		       ? RadioStatus.RADIO_FAIL_NOT_INITIALIZED
		       : RadioStatus.RADIO_OK;
	}

	@Override
	public RadioStatus addListener(IRadioProviderListener listener) {

		boolean added;
		// Adding and replaying happen under one lock, and dispatch loops take the same lock, so a
		// new listener gets every receiverAvailable before any data callback.
		synchronized (listeners) {
			// LinkedList.add returns true, so this path returns RADIO_OK; a listener added twice
			// is stored twice and gets each callback twice.
			added = listeners.add(listener);

			/*
			 * Signal all registered receivers as arrived to new listener.
			 */
			for (Map.Entry<Long, RadioReceiver> entry : receivers
					                                             .entrySet()) {
				listener.receiverAvailable(entry.getValue());
			}
		}
		return added
		       ? RadioStatus.RADIO_OK
		       : RadioStatus.RADIO_FAIL_PERMANENT;
	}

	@Override
	public RadioStatus removeListener(IRadioProviderListener listener) {

		final boolean removed;
		synchronized (listeners) {
			// Removes only the first occurrence, so a listener added twice needs two removals.
			removed = listeners.remove(listener);
		}

		final RadioStatus status;
		if (!removed) {
			logger.error("Listener to be removed was not removed!");
			status = RadioStatus.RADIO_FAIL_ILLEGAL_PARAMETER;
		} else {
			status = RadioStatus.RADIO_OK;
		}

		return status;
	}

	/**
	 * Starts both non-null sources, whether or not initialize registered them; the priority state
	 * is left unchanged.
	 */
	@RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
	public void enableSources() {
		if (wifiSource != null) {
			this.wifiSource.start();
		}
		if (bleSource != null) {
			this.bleSource.start();
		}
	}

	public void disableSources() {
		if (wifiSource != null) {
			this.wifiSource.stop();
		}
		if (bleSource != null) {
			this.bleSource.stop();
		}
	}

	@Override
	public RadioStatus setRadioPriority(RadioType type,
	                                    RadioPriority priority) {
		final WifiScanCallback source = sourcesByType
				                                        .get(type);
		final RadioStatus published;
		if (source == null) {
			published = RadioStatus.RADIO_FAIL_NO_SUCH_RADIO;
		} else if (!scheduler.isActive()) {
			published = RadioStatus.RADIO_FAIL_PERMANENT;
		} else {

			// A repeated priority is only logged and still applied. The comparison uses the last
			// priority the service reported, not the last one requested.
			if (this.currentPriority == priority) {
				logger.info(
				        "equal priority: {} requested again for type: {};",
				        priority,
				        type);
			}
			// True only for RADIO_PRIORITY_OFF. That is the value passed to setPriorityLocked and
			// later shown by describe().
			final boolean ignoreClaims = (priority ==
			                                      RadioPriority.RADIO_PRIORITY_OFF);

			// Only the requested type's source changes its lock, but the claim is shared. For
			// example, WIFI at HIGH and then IBEACON at OFF leaves the wifi source unlocked, the
			// BLE source locked, and the claim at OFF.
			if (type == RadioType.RADIO_IBEACON) {
				bleSource.setPriorityLocked(ignoreClaims);
			} else if (type == RadioType.RADIO_WIFI) {
				wifiSource.setPriorityLocked(ignoreClaims);
			}

			final Priority schedulerPriority = toPriority(priority);
			scheduler.requestPriority(schedulerPriority);
			published = RadioStatus.RADIO_OK;
		}
		return published;
	}

	/**
	 * Maps the three radio priorities one to one onto scheduler priorities.
	 */
	private Priority toPriority(RadioPriority priority) {
		final Priority value;
		switch (priority) {
		case RADIO_PRIORITY_HIGH:
			value = Priority.PRIORITY_HIGH;
			break;
		case RADIO_PRIORITY_NORMAL:
			value = Priority.PRIORITY_NORMAL;
			break;
		case RADIO_PRIORITY_OFF:
			value = Priority.PRIORITY_OFF;
			break;
		default:
			throw new IllegalArgumentException("unknown RadioPriority: " +
			                                   priority);
		}

		return value;
	}

	/**
	 * BACKGROUND and OPPORTUNISTIC both become OFF, so the mapping does not round-trip:
	 * PRIORITY_BACKGROUND comes back through toPriority as PRIORITY_OFF.
	 */
	private RadioPriority toRadioPriority(Priority schedulerPriority) {
		final RadioPriority priority;
		switch (schedulerPriority) {
		case PRIORITY_HIGH:
			priority = RadioPriority.RADIO_PRIORITY_HIGH;
			break;
		case PRIORITY_NORMAL:
			priority = RadioPriority.RADIO_PRIORITY_NORMAL;
			break;
		case PRIORITY_OFF:
		case PRIORITY_BACKGROUND:
		case PRIORITY_OPPORTUNISTIC:
			priority = RadioPriority.RADIO_PRIORITY_OFF;
			break;
		default:
			throw new IllegalArgumentException("unknown Priority: " +
			                                   schedulerPriority);
		}

		return priority;
	}

	/**
	 * Returns an empty string unless both sources exist; the ignoreClaims labels show each
	 * source's isPriorityLocked value.
	 */
	public String describe() {
		if ((wifiSource == null) || (bleSource == null)) {
			return "";
		} else {
			return "[" + "currentPriority=" +
			       currentPriority +
			       ", androidWifiSource-ignoreClaims=" +
			       wifiSource.isPriorityLocked() +
			       ", androidBluetoothSource-ignoreClaims=" +
			       bleSource.isPriorityLocked() + "" +
			       "]";
		}
	}

	/**
	 * The priority listener is removed first, so later service changes no longer reach this
	 * object. Remaining listeners are cleared without any receiverUnavailable call, then the
	 * handler is detached, the claim closed and both sources unlocked.
	 */
	public void release() {

		WifiService.INSTANCE.getPriorityListeners().remove(priorityListener);

		synchronized (listeners) {
			int listenerCount = listeners.size();
			if (listenerCount > 0) {
				logger.error("{} listeners still registered!",
				        listenerCount);
				listeners.clear();
			}
		}
		// Also logs when currentPriority is still null because no change was ever reported.
		if (currentPriority != RadioPriority.RADIO_PRIORITY_OFF) {
			logger.error("radio still running with a priority higher than opportunistic");
		}
		producerHandler.detachAll();
		scheduler.close();
		if (bleSource != null) {
			bleSource.setPriorityLocked(false);
		}
		if (wifiSource != null) {
			wifiSource.setPriorityLocked(false);
		}
	}

	/**
	 * Writes currentPriority before taking the lock, then makes one callback per listener and
	 * receiver pair; two listeners and two receivers give four calls.
	 */
	private class PriorityChangeListener implements PriorityListener {
		@Override
		public void onPriorityChanged(Priority priority) {
			currentPriority = toRadioPriority(priority);
			synchronized (listeners) {
				for (IRadioProviderListener listener : listeners) {
					for (RadioReceiver receiver : receivers.values()) {
						listener.receiverSwitchedRadioPriority(currentPriority,
						        receiver.getReceiverId());
					}
				}
			}
		}
	}

	/**
	 * Looks up the receiver by the event's producer id. Returns false when there are no
	 * listeners, the producer is unknown, or the metadata kind is unhandled.
	 */
	private final class ProducerEventHandler
			extends
			AbstractEventNode<Event, SourcePacket> {

		@Override
		public boolean handle(Event event) {

			// The lock is released after this check and taken again for dispatch, so a listener
			// removed in between is simply not called.
			synchronized (listeners) {
				if (listeners.isEmpty()) {
					return false;
				}
			}

			long producerId = event.getProducer();

			final RadioReceiver radioReceiver = receivers.get(producerId);
			final boolean dispatched;
			if (radioReceiver == null) {
				logger.debug("unknown producerId: {}",
				        producerId);
				dispatched = false;

			} else {

				// A known producer's event that is neither a WifiPacket nor a WifiMetaPacket
				// matches no branch and still returns true.
				if (event instanceof WifiPacket) {
					WifiPacket wifiPacket = (WifiPacket) event;

					// One RadioData object is built and passed to every listener.
					RadioData radioData = new RadioData();
					radioData.setSsid(wifiPacket.ssid);
					radioData.setBssid(wifiPacket.bssid);
					radioData.setRssi(wifiPacket.strength);
					radioData.setTimestamp(wifiPacket.timestamp);
					synchronized (listeners) {
						for (IRadioProviderListener listener : listeners) {
							listener.gotData(radioData,
							        radioReceiver
									                  .getReceiverId());
						}
					}
				} else if (event instanceof WifiMetaPacket) {
					WifiMetaPacket metaPacket = (WifiMetaPacket) event;
					switch (metaPacket.wifiMetadata) {
					case PRODUCER_ARRIVED:
						synchronized (listeners) {
							for (IRadioProviderListener listener : listeners) {
								listener
								        .receiverAvailable(radioReceiver);
							}
						}
						break;
					case PRODUCER_LEFT:
						synchronized (listeners) {
							for (IRadioProviderListener listener : listeners) {
								listener
								        .receiverUnavailable(radioReceiver
										                             .getReceiverId());
							}
						}
						break;
					case SCAN_FINISHED:
						// BLE receivers consume SCAN_FINISHED without any callback and still
						// return true.
						if (radioReceiver.getRadioType() ==
						    RadioType.RADIO_WIFI) {
							synchronized (listeners) {
								for (IRadioProviderListener listener : listeners) {
									listener
									        .scanFinished(radioReceiver
											                          .getReceiverId());
								}
							}
						}
						break;
					// Unhandled metadata kinds return false here, before dispatched is set.
					default:
						return false;
					}
				}
				dispatched = true;
			}
			return dispatched;
		}
	}
}
