package com.norlavik.bluetooth;

import com.norlavik.wifi.event.SourcePacket;
import com.norlavik.wifi.event.WifiPacket;
import com.norlavik.event.AbstractEventNode;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches {@link WifiPacket} instances and periodically purges those older
 * than the largest reserved age of the current claims.
 *
 *
 */
public final class WifiPacketCache
		extends
		AbstractEventNode<WifiPacket, SourcePacket> {

	private static final Logger logger =
	        LoggerFactory.getLogger(new Object() {
	        }.getClass().getEnclosingClass());
	/**
	 * TreeSet ordering decides what tailSet returns in reservationsSince, whose probe carries only
	 * a timestamp.
	 */
	private final SortedSet<WifiPacket> reservations =
	        Collections.synchronizedSortedSet(new TreeSet<WifiPacket>());

	/* package */ volatile int maxReservedAge;
	/**
	 * A daemon timer, so pending purges never keep the process alive.
	 */
	private final Timer timer = new Timer(true);
	private volatile TimerTask purgeTask;
	private class PurgeTask extends TimerTask {
		@Override
		public void run() {
			purgeExpired();
		}

		/**
		 * Keeps packets at or after now - maxReservedAge. For example, maxReservedAge 3000 at now
		 * 10000 keeps those at 7000 or later; with 0, only packets at or after now survive.
		 */
		private void purgeExpired() {
			final long now = System.currentTimeMillis();
			reservations.retainAll(reservationsSince(now -
			                                                 maxReservedAge));
		}
	}

	volatile long nextRunTime = 0;

	public WifiPacketCache() {
		rescheduleTimers();
	}

	@Override
	public boolean handle(WifiPacket t) {
		reservations.add(t);
		return true;
	}

	/* package */ Set<WifiPacket>
	        reservationsSince(long timestamp) {
		WifiPacket wifiPacket =
		        new WifiPacket(
		        0L,
		        null,
		        null,
		        timestamp,
		        0L,
		        0);
		synchronized (reservations) {
			return Collections
					       .unmodifiableSet(new HashSet<WifiPacket>(
							       reservations
									      .tailSet(wifiPacket)));
		}
	}

	/* package */ void rescheduleTimers() {

		final long previousMaxReservedAge = this.maxReservedAge;

		if ((WifiService.INSTANCE == null) ||
		    (WifiService.INSTANCE.getClaims() == null)) {
			this.maxReservedAge = 0;
		} else {

			synchronized (WifiService.INSTANCE
					                        .getClaims()) {
				if (!WifiService.INSTANCE
				                 .getClaims()
				                 .isEmpty()) {
					// Orders claims by reservedAge only, so max() picks the claim with the longest
					// age.
					Ordering<Claim> fifoOrdering =
					        new Ordering<Claim>() {

						        @Override
						        public int compare(Claim o1,
						                           Claim o2) {
							        return compareCounters(o1,
							                o2);
						        }

						        public int
						                compareCounters(Claim e1,
						                                Claim e2) {
							        return Ints
									               .compare(e1.reservedAge,
									                       e2.reservedAge);
						        }
						};
					Claim max =
					        fifoOrdering.max(WifiService.INSTANCE
							                         .getClaims());
					this.maxReservedAge = max.reservedAge;
				} else {
					this.maxReservedAge = 0;
				}
			}

			// Cancels the previous task so its old period stops. timer.purge() then drops
			// cancelled tasks from the queue.
			if (purgeTask != null) {
				purgeTask.cancel();
				timer.purge();
			}

			synchronized (WifiService.INSTANCE.getClaims()) {
				logger.debug("Reservations: {}",
				        WifiService.INSTANCE
						                        .getClaims());
				purgeTask = new PurgeTask();
				// The period is maxReservedAge + 1000 ms; for example, a reserved age of 3000 runs
				// every 4000 ms.
				timer.scheduleAtFixedRate(purgeTask,
				        maxReservedAge +
				                1000,
				        maxReservedAge +
				                1000);
				// Purges once immediately on the calling thread, applying the new age right away.
				purgeTask.run();
				purgeTask.cancel();

				purgeTask = new PurgeTask();
				timer.scheduleAtFixedRate(purgeTask,
				        maxReservedAge +
				                1000,
				        maxReservedAge +
				                1000);
			}

			// Shifts nextRunTime by the change in maxReservedAge. For example, going from 2000 to
			// 3000 moves a pending 12000 to 13000; a time already passed restarts from now plus
			// that difference.
			final long current = System.currentTimeMillis();
			if (nextRunTime > current) {
				nextRunTime =
				        nextRunTime +
				                maxReservedAge -
				                previousMaxReservedAge;
			} else {
				nextRunTime =
				        current +
				                maxReservedAge -
				                previousMaxReservedAge;
			}
		}
	}
}
