/*
 * Bridges Android hardware sensors and device-orientation readings to an ISensorProviderListener
 * as SensorData objects. initialize groups the device's sensors by SensorType and starts a pump
 * thread; enableSensor registers this object with SensorManager so callbacks arrive on a private
 * handler thread. Each onSensorChanged call corrects the timestamp with a LatencyFilter, copies
 * the values into a bounded queue, and SensorDataPump drains that queue on its own thread to call
 * the listener. Orientation readings skip the queue and go straight through dispatchOrientation.
 * The order is constructor, initialize, enable/disable calls, then shutdown to stop both threads.
 */
package com.norlavik.sensing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.OrientationEventListener;

import com.norlavik.locator.CppVectorOfFloats;
import com.norlavik.locator.DeviceOrientation;
import com.norlavik.locator.ISensorProvider;
import com.norlavik.locator.ISensorProviderListener;
import com.norlavik.locator.SensorAccuracy;
import com.norlavik.locator.SensorData;
import com.norlavik.locator.SensorStatus;
import com.norlavik.locator.SensorType;
import com.google.common.collect.Range;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SensorEventListener so that it can register itself with SensorManager for every
 * enabled sensor.
 */
public final class SensorProvider extends ISensorProvider implements SensorEventListener {

	private static final Logger LOG = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	/**
	 * Selects the registerListener overload without a batch latency argument on API 19 and below.
	 */
	private static final boolean isLegacySdk = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

	/**
	 * Started in the constructor; registerListener passes its handler, so sensor and accuracy
	 * callbacks run on this thread, not on the caller's.
	 */
	private HandlerThread handlerThread;

	private Handler handler;
	/**
	 * Filled once in initialize. Android types that toSensorType cannot map are stored under a
	 * null key.
	 */
	private Map<SensorType, List<Sensor>> sensorsByType;

	private Context context;

	private ISensorProviderListener listener;

	private SensorManager sensorManager;

	/**
	 * A type has an entry only while its sensors are registered; shutdown uses the size to detect
	 * sensors left enabled.
	 */
	private Map<SensorType, SensorConfiguration> rateConfigs;

	/**
	 * Written by enableSensor on the caller's thread and by onAccuracyChanged on the handler
	 * thread, hence a concurrent map.
	 */
	private Map<SensorType, SensorAccuracy> accuracies;
	private final OrientationEventListener orientationListener;

	public SensorProvider(Context context) {
		this.context = context;
		this.sensorsByType = new HashMap<SensorType, List<Sensor>>();
		this.rateConfigs = new HashMap<SensorType, SensorConfiguration>();

		this.accuracies = new ConcurrentHashMap<SensorType, SensorAccuracy>();
		this.handlerThread = new HandlerThread("SensorProvider-HandlerThread");
		this.handlerThread.start();
		this.handler = new Handler(this.handlerThread.getLooper());
		// The capacity of 10000 bounds memory if the pump falls behind; onSensorChanged empties
		// the queue when it is full.
		this.dataQueue = new LinkedBlockingQueue<SensorProvider.QueuedEvent>(10000);
		this.orientationListener = new OrientationEventListener(this.context) {

			@Override
			public void onOrientationChanged(final int orientation) {
				dispatchOrientation(orientation);
			}
		};
	}

	/**
	 * Must run before hasSensor or enableSensor, since it fills sensorManager and sensorsByType,
	 * and before shutdown, which uses dataPump and dataThread. Always returns SENSOR_OK.
	 */
	@Override
	public SensorStatus initialize(ISensorProviderListener listener) {
		this.listener = listener;

		this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		for (Sensor s : this.sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			SensorType sensorType = toSensorType(s.getType());
			List<Sensor> sensorsOfType = sensorsByType.get(sensorType);
			if (sensorsOfType == null) {
				sensorsOfType = new LinkedList<Sensor>();
				sensorsByType.put(sensorType, sensorsOfType);
			}
			sensorsOfType.add(s);
		}

		this.dataPump = new SensorDataPump();
		this.dataThread = new Thread(this.dataPump, "SensorProvider-DataThread");
		this.dataThread.start();
		return SensorStatus.SENSOR_OK;
	}

	/**
	 * Clears the listener only when the argument equals the current one; otherwise logs and
	 * returns SENSOR_FAIL_RETRY.
	 */
	@Override
	public SensorStatus removeListener(ISensorProviderListener listener) {
		final SensorStatus ret;
		if (this.listener != null && this.listener.equals(listener)) {
			this.listener = null;
			ret = SensorStatus.SENSOR_OK;
		} else {
			LOG.error("Listener to be removed was not removed!");
			ret = SensorStatus.SENSOR_FAIL_RETRY;
		}
		return ret;
	}

	@Override
	public boolean hasSensor(SensorType type) {
		// Device orientation depends on the orientation listener's capability rather than on the
		// sensor list.
		return type == SensorType.SENSOR_DEVICE_ORIENTATION ? orientationListener.canDetectOrientation() : sensorsByType.containsKey(type);
	}

	/**
	 * The lint suppression covers the four-argument registerListener, which is reached only when
	 * isLegacySdk is false.
	 */
	@SuppressLint("NewApi")
	@Override
	public SensorStatus enableSensor(SensorType type, int delay, int maxBatchReportLatencyUs) {
		SensorStatus rt;
		if (type == SensorType.SENSOR_DEVICE_ORIENTATION) {
			if (!orientationListener.canDetectOrientation()) {
				rt = SensorStatus.SENSOR_FAIL_NO_SUCH_TYPE;
			} else {
				orientationListener.enable();
				rt = SensorStatus.SENSOR_OK;
			}
		} else {
			List<Sensor> sensors = sensorsByType.get(type);
			if (sensors == null || sensors.isEmpty()) {
				rt = SensorStatus.SENSOR_FAIL_NO_SUCH_TYPE;
			} else {
				SensorConfiguration newConfig = new SensorConfiguration(delay, maxBatchReportLatencyUs);
				// check if sensors are already enabled in same config
				SensorConfiguration oldConfig = rateConfigs.get(type);
				// Repeating an identical rate and batch request returns OK without re-registering.
				// A different request first unregisters every sensor of the type, so the new rate
				// replaces the old registration instead of adding to it.
				if (oldConfig != null) {
					if (oldConfig.equals(newConfig)) {
						LOG.debug("equal rate: {} requested again for type: {}; doing nothing", oldConfig, type);
						rt = SensorStatus.SENSOR_OK;
						return rt;
					}
					// disable sensors before enabling again in other rate
					for (Sensor sensor : sensors) {
						sensorManager.unregisterListener(this, sensor);
					}
					rateConfigs.remove(oldConfig);
				}

				// Accuracy stays UNKNOWN until onAccuracyChanged reports a value for this type.
				accuracies.put(type, SensorAccuracy.UNKNOWN);
				rateConfigs.put(type, newConfig);

				for (Sensor sensor : sensors) {
					// Rotation sensors ignore the requested delay and batch latency and are always
					// registered at SENSOR_DELAY_GAME.
					if (type == SensorType.SENSOR_ROTATION_QUATERNION) {
						sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, handler);
					} else {
						if (isLegacySdk) { // running on API <= 19
							sensorManager.registerListener(this, sensor, delay, handler);
						} else {
							sensorManager.registerListener(this, sensor, delay, maxBatchReportLatencyUs, handler);
						}
					}
		
				}
				rt = SensorStatus.SENSOR_OK;
			}
		}
		return rt;
	}

	@Override
	public SensorStatus disableSensor(SensorType type) {
		SensorStatus rt;
		if (type == SensorType.SENSOR_DEVICE_ORIENTATION) {
			orientationListener.disable();
		}
		List<Sensor> sensors = sensorsByType.get(type);
		// rateConfigs.remove doubles as the enabled check: a type that was never enabled returns
		// SENSOR_FAIL_PERMANENT and nothing is unregistered.
		if (sensors == null || sensors.isEmpty() || rateConfigs.remove(type) == null) {
			rt = SensorStatus.SENSOR_FAIL_PERMANENT;
		} else {
			for (Sensor sensor : sensors) {
				sensorManager.unregisterListener(this, sensor);
			}
			rt = SensorStatus.SENSOR_OK;
		}
		return rt;
	}

	@Override
	public SensorStatus disableAllSensors() {
		boolean failure = false;
		// Keeps iterating after a failure so every type is attempted; any single failure makes the
		// overall result SENSOR_FAIL_PERMANENT.
		for (SensorType sensorType : sensorsByType.keySet()) {
			SensorStatus rt = disableSensor(sensorType);
			failure = rt != SensorStatus.SENSOR_OK ? true : failure;
		}
		orientationListener.disable();
		return failure ? SensorStatus.SENSOR_FAIL_PERMANENT : SensorStatus.SENSOR_OK;
	}

	/**
	 * Returns null for Android types with no mapping. Both temperature types map to
	 * SENSOR_AMBIENT_TEMPERATURE.
	 */
	public static SensorType toSensorType(int sensorType) {
		final SensorType rt;
		switch (sensorType) {
		case Sensor.TYPE_ACCELEROMETER:
			rt = SensorType.SENSOR_ACCELERATION_VECTOR;
			break;
		case Sensor.TYPE_GYROSCOPE:
			rt = SensorType.SENSOR_GYROSCOPE;
			break;
		case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
			rt = SensorType.SENSOR_GYROSCOPE_UNCALIBRATED;
			break;
		case Sensor.TYPE_LIGHT:
			rt = SensorType.SENSOR_LIGHT;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			rt = SensorType.SENSOR_MAGNETIC_FIELD;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
			rt = SensorType.SENSOR_MAGNETIC_FIELD_UNCALIBRATED;
			break;
		case Sensor.TYPE_PRESSURE:
			rt = SensorType.SENSOR_PRESSURE;
			break;
		case Sensor.TYPE_PROXIMITY:
			rt = SensorType.SENSOR_PROXIMITY;
			break;
		case Sensor.TYPE_GRAVITY:
			rt = SensorType.SENSOR_GRAVITY;
			break;
		case Sensor.TYPE_LINEAR_ACCELERATION:
			rt = SensorType.SENSOR_LINEAR_ACCELERATION;
			break;
		case Sensor.TYPE_ROTATION_VECTOR:
			rt = SensorType.SENSOR_ROTATION_QUATERNION;
			break;
		case Sensor.TYPE_GAME_ROTATION_VECTOR:
			rt = SensorType.SENSOR_GAME_ROTATION_VECTOR;
			break;
		case Sensor.TYPE_SIGNIFICANT_MOTION:
			rt = SensorType.SENSOR_SIGNIFICANT_MOTION;
			break;
		case Sensor.TYPE_ORIENTATION:
			rt = SensorType.SENSOR_ORIENTATION;
			break;
		case Sensor.TYPE_RELATIVE_HUMIDITY:
			rt = SensorType.SENSOR_RELATIVE_HUMIDITY;
			break;
		case Sensor.TYPE_AMBIENT_TEMPERATURE:
		case Sensor.TYPE_TEMPERATURE: // Deprecated
			rt = SensorType.SENSOR_AMBIENT_TEMPERATURE;
			break;
		default:
			LOG.debug("unknown android sensor type: " + sensorType);
			rt = null;
		}
		return rt;
	}

	/**
	 * Unrecognised accuracy codes map to UNKNOWN rather than failing.
	 */
	private SensorAccuracy toAccuracy(int sensorAccuracy) {
		final SensorAccuracy rt;
		switch (sensorAccuracy) {
		case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			rt = SensorAccuracy.HIGH;
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
			rt = SensorAccuracy.LOW;
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
			rt = SensorAccuracy.MEDIUM;
			break;
		case SensorManager.SENSOR_STATUS_UNRELIABLE:
			rt = SensorAccuracy.UNRELIABLE;
			break;
		default:
			LOG.debug("unknown android sensor accuracy: " + sensorAccuracy);
			rt = SensorAccuracy.UNKNOWN;
		}
		return rt;
	}

	/**
	 * Compared field by field in enableSensor to detect a repeated request.
	 */
	private final class SensorConfiguration {

		final int rateUs;
		final int maxBatchReportLatencyUs;

		public SensorConfiguration(int rateUs, int maxBatchReportLatencyUs) {
			this.rateUs = rateUs;
			this.maxBatchReportLatencyUs = maxBatchReportLatencyUs;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SensorConfiguration other = (SensorConfiguration) obj;
			if (maxBatchReportLatencyUs != other.maxBatchReportLatencyUs)
				return false;
			if (rateUs != other.rateUs)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "SensorConfiguration [rateUs=" + rateUs + ", maxBatchReportLatencyUs=" + maxBatchReportLatencyUs + "]";
		}

	}

	/**
	 * Stores the accuracy per SensorType; later events of that type pick it up in onSensorChanged.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		LOG.debug("sensor " + sensor.getType() + " changed accuracy to " + accuracy);
		SensorType sensorType = toSensorType(sensor.getType());
		SensorAccuracy accuracyT = toAccuracy(accuracy);
		accuracies.put(sensorType, accuracyT);
	}

	/**
	 * Sorts the degree reading into buckets and sends the DeviceOrientation's swigValue as a
	 * single float, stamped with the system time and delivered synchronously. For example, 45
	 * gives PORTRAIT (closed end), 46 gives LANDSCAPE_RIGHT, 180 gives UPSIDE_DOWN, 270 gives
	 * LANDSCAPE_LEFT and 350 gives PORTRAIT. Any other value is logged and sent as UNKNOWN.
	 */
	private void dispatchOrientation(final int orientationInt) {
		if (listener != null) {
			final long timestamp = System.currentTimeMillis();
			SensorData data = new SensorData();
			data.setAccuracy(SensorAccuracy.UNKNOWN);
			data.setTimestamp(timestamp);
			data.setType(SensorType.SENSOR_DEVICE_ORIENTATION);
			DeviceOrientation oriVal = DeviceOrientation.UNKNOWN;
			Range<Integer> portraitPhone1 = Range.closed(0, 45);
			Range<Integer> portraitPhone2 = Range.openClosed(315, 360);
			Range<Integer> landscapePhoneNotSidewaysDown1 = Range.openClosed(45, 135);
			Range<Integer> landscapePhoneSidewaysDown = Range.openClosed(135, 225);
			Range<Integer> landscapePhoneNotSidewaysDown2 = Range.openClosed(225, 315);
			// Checked first so the unknown marker is never tested against the degree ranges.
			if (orientationInt == OrientationEventListener.ORIENTATION_UNKNOWN) {
				oriVal = DeviceOrientation.UNKNOWN;
			} else if (portraitPhone1.contains(orientationInt) || portraitPhone2.contains(orientationInt)) {
				oriVal = DeviceOrientation.PORTRAIT;
			} else if (landscapePhoneNotSidewaysDown1.contains(orientationInt)) {
				oriVal = DeviceOrientation.LANDSCAPE_RIGHT;
			} else if (landscapePhoneSidewaysDown.contains(orientationInt)) {
				oriVal = DeviceOrientation.UPSIDE_DOWN;
			} else if (landscapePhoneNotSidewaysDown2.contains(orientationInt)) {
				oriVal = DeviceOrientation.LANDSCAPE_LEFT;
			} else {
				LOG.warn("Cannot handle device orientation {}.", orientationInt);
			}
			CppVectorOfFloats values = new CppVectorOfFloats();
			values.add(oriVal.swigValue());
			data.setValues(values);
			listener.gotData(data);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent data) {
		// The filter is keyed by the raw Android type, so each type keeps its own average delay.
		// For example, a first event at 5,000,000,000 ns with system time 5,100 ms has a delay of
		// 100 ms, giving an estimate of 5,100 ms.
		long timestamp = latencyFilter.estimateTimestamp(data.sensor.getType(), data.timestamp, System.currentTimeMillis());
		SensorType sensorType = toSensorType(data.sensor.getType());
		SensorAccuracy sensorAccuracy = accuracies.get(sensorType);
		QueuedEvent event = new QueuedEvent(data, sensorType, sensorAccuracy, timestamp);

		// When the queue is full, the whole backlog is dropped rather than only the oldest entry,
		// so the pump resumes with current data. The retry targets an empty queue.
		if (!dataQueue.offer(event)) {
			LOG.error("dataQueue is full. clearing the whole queue");
			dataQueue.clear();
			if (!dataQueue.offer(event)) {
				LOG.error("couldn't offer data to queue although it should be empty");
			}
		}

	}

	/**
	 * Values are cloned because the framework may reuse the event's array after onSensorChanged
	 * returns, while this object is read later on the pump thread.
	 */
	private final class QueuedEvent {

		final float[] values;
		final SensorType type;
		final SensorAccuracy accuracy;
		final long timestamp;

		public QueuedEvent(SensorEvent event, SensorType type, SensorAccuracy accuracy, long timestamp) {
			super();
			this.values = event.values.clone();
			this.type = type;
			this.accuracy = accuracy;
			this.timestamp = timestamp;
		}

	}

	/**
	 * Runs on dataThread and blocks in take between events. An interrupt while running is still
	 * true is only logged and the loop continues; shutdown clears running first, so its interrupt
	 * ends the loop.
	 */
	private class SensorDataPump implements Runnable {

		private volatile boolean running = true;

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			LOG.debug("Started SensorDataQueueThread");
			while (running) {
				try {
					QueuedEvent queued = dataQueue.take();
					SensorData sensorData = new SensorData();
					sensorData.setType(queued.type);
					sensorData.setTimestamp(queued.timestamp);
					CppVectorOfFloats values = new CppVectorOfFloats();
					for (float val : queued.values) {
						values.add(val);
					}
					sensorData.setAccuracy(queued.accuracy);
					sensorData.setValues(values);
					// The listener is read for each event; while none is set, events are still
					// drained and discarded.
					if (listener != null) {
						listener.gotData(sensorData);
					}
				} catch (InterruptedException e) {
					LOG.debug("SensorDataQueueThread interrupted");
				}
			}
			dataQueue.clear();
		}
	}

	/**
	 * Clears the listener first so nothing more is delivered, then disables any remaining sensors
	 * and stops the handler thread. running is set false before the interrupt so that the woken
	 * pump leaves its loop and clears the queue.
	 */
	public void shutdown() {
		if (listener != null) {
			LOG.error("{} listeners still registered", 1);
			listener = null;
		}
		if (rateConfigs.size() > 0) {
			LOG.error("{} sensors still activated", rateConfigs.size());
			disableAllSensors();
		}
		handlerThread.quit();

		dataPump.running = false;
		dataThread.interrupt();
	}

	/**
	 * Fed only from onSensorChanged, which runs on the handler thread.
	 */
	private LatencyFilter latencyFilter = new LatencyFilter();
	private Thread dataThread;
	private SensorDataPump dataPump;
	private LinkedBlockingQueue<QueuedEvent> dataQueue;

}
