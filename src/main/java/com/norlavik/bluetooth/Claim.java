package com.norlavik.bluetooth;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.Closeable;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Communicates a {@link Priority} demand to the {@link WifiService}. A claim
 * stays registered until {@link Claim#close()} is called.
 */
public class Claim implements Closeable {
	@Override
	public String toString() {
		return "Claim [claimPriority=" + priority + ", reservedAge="
				+ reservedAge + "]";
	}

	public volatile Priority priority = Priority.PRIORITY_OFF;

	/**
	 * Must be non-negative, checked only when assertions are enabled.
	 */
	final int reservedAge;

	private WifiService manager;
	final static Logger log = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());

	/**
	 * Active exactly while the manager's claim collection contains this claim.
	 */
	public boolean isActive() {
		return this.manager.getClaims().contains(this);
	}

	Claim(int reservedAge) {
		assert (reservedAge >= 0);
		this.reservedAge = reservedAge;
		manager = WifiService.INSTANCE;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (manager != null && isActive()) {
			log.error("You forgot to close the claim " + this.toString()
					+ ". This will lead to resource leaks!");
			close();
		}
	}

	/**
	 * This changes the {@link #priority} of this claim and schedules another
	 * priority calculation. The result comes in the {@link ListenableFuture}.
	 *
	 * @return the new {@link Priority} to use.
	 */
	public ListenableFuture<Priority> requestPriority(Priority newClaimPriority) {
		// Set before the waiter requests a recalculation, so that calculation sees the new demand.
		priority = newClaimPriority;
		class PriorityWaiter implements PriorityListener, Callable<Priority> {
			private volatile Priority priority = null;

			@Override
			public Priority call() throws InterruptedException {
				return await();
			}

			/**
			 * stores the confirmed {@link Priority} and wakes up {@link #await()}.
			 */
			@Override
			public void onPriorityChanged(Priority newPriority) {
				synchronized (this) {
					priority = newPriority;
					notifyAll();
				}
			}

			public Priority await() throws InterruptedException {
				log.debug("Waiting for a priority change in PriorityCallable");

				// Registered before the request, so a change caused by this request cannot be
				// missed.
				WifiService.INSTANCE.getPriorityListeners().add(this);
				try {
					WifiService.INSTANCE.requestPriorityFromClaims();

					synchronized (this) {
						// Loops while nothing has arrived or isHigherPriority(requested, received)
						// holds; the loop also absorbs spurious wakeups.
						while (priority == null || WifiService.isHigherPriority(Claim.this.priority, priority)) {
							wait(); // wait until we notice a new priority
						}
					}
				} finally {
					if (!WifiService.INSTANCE.getPriorityListeners().remove(this)) {
						log.error("Didn't remove ClaimPriorityConfirmedListener.");
					}
				}

				log.info("Successfully got new Priority " + "{}" + ", requested Priority was " + "{}", priority, Claim.this.priority);

				return priority;
			}
		}

		PriorityWaiter waiter = new PriorityWaiter();
		// Occupies an executor thread until a matching priority arrives.
		return WifiService.EXECUTOR.submit(waiter);
	}

	/**
	 * Sets this claim's priority to off and removes it from the
	 * {@link WifiService}. Should be called as soon as no more scans are needed.
	 */
	@Override
	public void close() {
		// Set to OFF first, so a recalculation running during removal no longer counts this claim.
		this.priority = Priority.PRIORITY_OFF;
		manager.removeClaim(this);
	}
}
