package com.norlavik.sensing;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Estimates timestamps for sensor events. For each sensor type, the delay
 * between the event timestamp and the system time is averaged over all events
 * seen so far; the estimated timestamp is the event timestamp in millis plus
 * that average delay.
 * 
 * This class is thread safe.
 */
class LatencyFilter {

	/**
	 * sensorType -> the smoothed delay in ms
	 */
	private Map<Integer, Double> smoothedDelays = Maps.newConcurrentMap();

	/**
	 * sensorType -> count
	 */
	private Map<Integer, Long> sampleCounts = Maps.newConcurrentMap();

	synchronized long estimateTimestamp(int sensorType, long sensorTimestampNanos, long systemTimestampMillis) {
		final long currentDelayMillis = systemTimestampMillis - TimeUnit.NANOSECONDS.toMillis(sensorTimestampNanos);

		Double smoothedDelay = smoothedDelays.get(sensorType);
		Long sampleCount = sampleCounts.get(sensorType);

		// initialize with first (current) delay
		if (smoothedDelay == null) {
			smoothedDelay = Double.valueOf(currentDelayMillis);
			sampleCount = Long.valueOf(1);
		}

		// Running mean: with stored count n, new = old*(n-1)/n + current/n. First delay 40 ms
		// gives 40. A next delay of 20 ms gives 40*1/2 + 20/2 = 30.
		double smoothing = ((double) sampleCount - 1) / sampleCount;
		double timeFraction = (double) currentDelayMillis / sampleCount;
		// running average of the delay over all samples of this sensor type
		double newDelay = smoothedDelay * smoothing + timeFraction;

		// Sensor time converted to millis, plus the average offset to the system clock.
		long estimatedTimestamp = (long) newDelay + TimeUnit.NANOSECONDS.toMillis(sensorTimestampNanos);

		// update data structures
		smoothedDelays.put(sensorType, newDelay);
		// The count is stored one ahead, so the first sample fully replaces the seed.
		sampleCounts.put(sensorType, sampleCount + 1);

		return estimatedTimestamp;
	}
}
