/*
 * Routes wifi events through one event bus to per-producer state: availability, source string, the
 * last five scan lists and the current priority. Once every available producer has finished a
 * scan, a combined SCAN_FINISHED is published. Priorities are combined in three places: an
 * interceptor takes the highest priority among bus children, claims yield the highest priority any
 * claim requests, and the hub priority is taken from the available producers. Producer states live
 * in a concurrent map keyed by id and are guarded by their own monitors; id 0 means no producer.
 * Many results are republished on new threads rather than inline.
 */
package com.norlavik.bluetooth;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import com.norlavik.event.AbstractEventNode;
import com.norlavik.event.Event;
import com.norlavik.event.EventBus;
import com.norlavik.event.Handler2;
import com.norlavik.event.Parent;
import com.norlavik.wifi.event.SourcePacket;
import com.norlavik.wifi.event.WifiEventTypes;
import com.norlavik.wifi.event.WifiMetaPacket;
import com.norlavik.wifi.event.WifiPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The global access point for clients to get scan results from wifi.
 * 
 * Clients register a WifiScanCallback together with an event listener and
 * create claims that bundle scan results over a buffer time.
 * 
 * Claims as well as the connected producers request priorities; the claimed
 * priority is the highest one requested by any claim.
 */
public enum WifiService {
	/**
	 * The single instance; its constructor wires every handler to the one bus, so all state below
	 * is shared by every client.
	 */
	INSTANCE;

	/**
	 * The anonymous subclass's enclosing class is WifiService, so the logger gets this class's
	 * name.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	// shared daemon executor
	public static final ListeningExecutorService EXECUTOR = MoreExecutors
			.listeningDecorator(Executors
					.newCachedThreadPool(new ThreadFactoryBuilder()
							.setNameFormat("WifiServiceExecutor-%d")
							.setDaemon(true).build()));

	// Data access
	private final ThreadLocal<WifiPacketProducerState> localProducer = new ThreadLocal<WifiPacketProducerState>() {
		// Each thread keeps one spare, unregistered producer state; getOrCreateProducer offers it
		// to the map and gives the thread a new one once it is used.
		@Override
		protected WifiPacketProducerState initialValue() {
			return newProducerState();
		}

		protected WifiPacketProducerState newProducerState() {
			return new WifiPacketProducerState();
		}
	};

	/**
	 * Weakly keyed, so a claim that nothing else references drops out and no longer counts towards
	 * the claimed priority; iteration needs the set's lock, as in getClaims.
	 */
	private final Set<Claim> claims = Collections
			.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Claim, Boolean>()));

	/**
	 * Priority from the last packet that had no producer, written by PriorityHandler; volatile so
	 * other threads see the latest value.
	 */
	private volatile Priority globalPriority = Priority.PRIORITY_OFF;
	/**
	 * Highest priority among bus children, read and written only in onChildPriority while it holds
	 * the handler map's lock.
	 */
	private Priority hubPriority = Priority.PRIORITY_OFF;
	/**
	 * Makes each compute-and-send step in requestPriorityFromClaims run one at a time.
	 */
	private final Object claimsPriorityLock = new Object();
	private final List<WifiScanCallback> listeners = Collections.synchronizedList(Lists
			.<WifiScanCallback> newArrayList());
	/**
	 * Producer states by id; id 0 is never stored, and each state's fields are accessed under that
	 * state's own monitor.
	 */
	private final ConcurrentHashMap<Long, WifiPacketProducerState> producers = new ConcurrentHashMap<Long, WifiPacketProducerState>();
	/**
	 * Each one is started when a priority packet without a producer reaches PriorityHandler.
	 */
	private final CopyOnWriteArrayList<Startable> priorityListeners = Lists.newCopyOnWriteArrayList();

	// Event handling
	private final EventBus<Event, SourcePacket> eventBus = new EventBus<Event, SourcePacket>();
	private final MetaHandler                   metaHandler;
	private final ScanHandler                   scanHandler;
	private final WifiPacketCache                claimsHandler;
	private final PriorityHandler               priorityHandler;
	private final ForwardHandler                forwardHandler;

	WifiService() {
		// The interceptor is registered before any handler is attached.
		eventBus.getInterceptors().add(new PriorityAggregator());

		this.metaHandler = new MetaHandler();
		this.metaHandler.attach(eventBus, WifiMetaPacket.class);

		// WifiPacket is attached to both ScanHandler, which files packets per producer, and the
		// claims cache; SourcePacket likewise goes to both PriorityHandler and ForwardHandler.
		this.scanHandler = new ScanHandler();
		this.scanHandler.attach(eventBus, WifiPacket.class);

		this.claimsHandler = new WifiPacketCache();
		this.claimsHandler.attach(eventBus, WifiPacket.class);

		this.priorityHandler = new PriorityHandler();
		this.priorityHandler.attach(eventBus, SourcePacket.class);

		this.forwardHandler = new ForwardHandler();
		this.forwardHandler.attach(eventBus, SourcePacket.class);
	}

	// //////////////////////////////////////////////////////////////////////
	// Data access

	/**
	 * 
	 * @return an immutable list with the available producers.
	 */
	public ImmutableList<WifiPacketProducerState> getActiveProducers() {
		// A snapshot: availability is read under each producer's monitor, and later changes don't
		// alter the returned list.
		final ImmutableList.Builder<WifiPacketProducerState> providersCpy = ImmutableList
				.builder();
		for (final WifiPacketProducerState producer : producers.values()) {
			synchronized (producer) {
				if (producer.available) {
					providersCpy.add(producer);
				}
			}
		}
		return providersCpy.build();
	}

	// //////////////////////////////////////////////////////////////////////
	// the available methods

	/**
	 * Client interface method to add a WifiScanCallback and attach a listener
	 * for all events to the event bus.
	 * 
	 * @param callback
	 *            the WifiScanCallback to register
	 * @param listener
	 *            a handler for the events
	 */
	public void addListener(final WifiScanCallback callback,
			final Parent<Event, SourcePacket> listener) {
		// Registered under the base Event type rather than one subtype.
		eventBus.attach(listener, Event.class);
		listeners.add(callback);
	}

	/**
	 * Client interface method which returns a new claim to the user.
	 * 
	 * @param bufferTime
	 *            A time in milliseconds as long as the scan results will be
	 *            bundled by the WifiService; has to be >= 0.
	 * @param priority
	 *            the priority for the WifiService the client requests.
	 */
	public Claim createClaim(final int bufferTime, final Priority priority) {
		// A negative buffer time throws IllegalArgumentException before any claim exists.
		Preconditions.checkArgument(bufferTime >= 0,
				"WifiPool must buffer >= 0 ms.");
		final Claim c = new Claim(bufferTime);
		claims.add(c);
		claimsHandler.rescheduleTimers();
		c.requestPriority(priority);
		return c;
	}

	public static boolean isHigherPriority(final Priority a, final Priority b) {
		// Lower rank means higher priority, and a null on either side gives false. Example: ranks
		// 0 and 2 give true in that order, false reversed, and equal ranks give false.
		return a != null && b != null && a.getRank() < b.getRank();
	}

	public void removeListener(final WifiScanCallback callback,
			final Parent<Event, SourcePacket> listener) {
		// Undoes addListener; the listener and the callback are removed independently.
		eventBus.detach(listener);
		listeners.remove(callback);
	}

	protected ImmutableSet<Claim> getClaims() {
		// Copied under the synchronized set's own lock, which iteration over it requires.
		synchronized (claims) {
			return ImmutableSet.copyOf(claims);
		}
	}

	protected EventBus<Event, SourcePacket> getEventBus() {
		return eventBus;
	}

	private Priority computeClaimedPriority() {
		// A claim wins only if it ranks strictly above PRIORITY_OFF and above every earlier
		// winner; null priorities are skipped, and with no claims the result stays PRIORITY_OFF.
		Priority claimedPriority = Priority.PRIORITY_OFF;
		for (final Claim claim : getClaims()) {
			final Priority cp = claim.priority;
			final boolean isHighPrio = isHigherPriority(cp, claimedPriority);
			if (isHighPrio) {
				claimedPriority = cp;
			}
		}
		// Logs the live set, not the copy iterated above.
		LOG.info("Claims changed priority to: {} because of claims {}.",
				claimedPriority, claims);
		return claimedPriority;
	}

	// //////////////////////////////////////////////////////////////////////
	// Inter-module methods

	protected void removeClaim(final Claim claim) {
		// Timers and the claimed priority are then recomputed from the remaining claims.
		claims.remove(claim);
		claimsHandler.rescheduleTimers();
		requestPriorityFromClaims();
	}

	/**
	 * Each call starts its own thread, so the caller never blocks. Requests are computed and sent
	 * one at a time, so the last one sent reflects the latest claims.
	 */
	protected void requestPriorityFromClaims() {
		new Thread("RequestPriorityFromClaimsThread"){
			@Override
			public void run() {
				// Computing inside the lock means each send uses the claims as they are when that
				// thread gets the lock.
				synchronized (claimsPriorityLock) {
					Priority p = INSTANCE.computeClaimedPriority();
					LOG.info("Requesting new Priority {}",p);
					forwardHandler.sendPriority(p);
				}
			}
		}.start();
	}

	String getProducerSource(final long producerId) {
		final WifiPacketProducerState state = producers.get(producerId);
		// An unknown id yields null.
		if (state == null) {
			return null;
		}
		synchronized (state) {
			return state.wifiSourceString;
		}
	}

	protected CopyOnWriteArrayList<PriorityListener> getPriorityListeners() {
		// The forward handler's live list, so a listener added here receives later priority
		// packets that have no producer.
		return forwardHandler.sinks;
	}

	// //////////////////////////////////////////////////////////////////////
	// Inner logic methods

	private Priority computeHubPriority() {
		// Moves to any available producer's priority that ranks below the current value, so the
		// result is PRIORITY_HIGH or the lowest-ranking producer priority under it; with no
		// producers, or only null priorities, it stays PRIORITY_HIGH.
		Priority priority = Priority.PRIORITY_HIGH;
		for (final WifiPacketProducerState producer : getActiveProducers()) {
			synchronized (producer) {
				final Priority pprio = producer.currentPriority;
				if (isHigherPriority(priority, pprio)) {
					priority = pprio;
				}
			}
		}
		return priority;
	}

	WifiPacketProducerState getOrCreateProducer(final Long producerId) {
		// the thread-local state is registered only if no state exists yet
		// for this id; id 0 has no producer.
		WifiPacketProducerState producer = null;
		// Example: the first call for id 7 on a thread stores that thread's spare, stamps it with
		// 7 and hands the thread a new spare; later calls for 7 from any thread get that same
		// object.
		if (producerId != 0) {
			final WifiPacketProducerState createdProducer = localProducer
					.get();
			// putIfAbsent makes racing first calls for one id agree on one state; a thread whose
			// insert lost keeps its spare.
			producer = producers.putIfAbsent(producerId, createdProducer);
			if (producer == null) {
				// the local one was used and thus has to be renewed
				localProducer.set(new WifiPacketProducerState());
				createdProducer.producerId = producerId;
				producer = createdProducer;
			}
		}
		return producer;
	}

	/**
	 * Collects the priorities requested by the children of the event bus and
	 * forwards a changed hub priority.
	 */
	private class PriorityAggregator implements ProducerBinding {
		/**
		 * Last priority reported by each child; entries of detached children stay but are ignored,
		 * since only handlers currently on the bus are read.
		 */
		private final ConcurrentHashMap<Handler2<? extends Event, SourcePacket>, Priority> childPriorities = new ConcurrentHashMap<Handler2<? extends Event, SourcePacket>, Priority>();

		@Override
		public Event beforePublish(final Event message, final Handler2 child) {
			return onChildPriority((SourcePacket) message, child);
		}

		@Override
		public void afterPublish(final Event message, final Handler2 child) {
			onChildPriorityConfirmed((SourcePacket) message, child);
		}

		public SourcePacket onChildPriority(final SourcePacket message,
				final Handler2<? extends Event, SourcePacket> child) {
			final ListMultimap children = eventBus.getHandlers();
			final SourcePacket forwardPacket;
			// The handler map's lock makes record, recompute and compare one step against other
			// calls of this method.
			synchronized (children) {
				childPriorities.put(child, message.getSource());
				final Priority newPriority = computeChildPriority();
				// Example: if another child already holds the hub at the top rank, a child asking
				// for a lower rank changes nothing, so null is returned and that child is sent the
				// unchanged hub priority on a new thread.
				if (hubPriority != newPriority) {
					LOG.info(
							"Hub changing priority now from {} to: {} because of child {}.",
							hubPriority, newPriority, child);
					hubPriority = newPriority;
					forwardPacket = new SourcePacket(hubPriority);
				} else {
					LOG.debug("New priority {} from child {} had no effect on hub priority {}.",newPriority, child, hubPriority);
					// confirm the unchanged priority to the child asynchronously
					new Thread("ConfirmPriorityThread") {
						@Override
						public void run() {
							((Handler2) child).handle(new SourcePacket(newPriority));
						}
					}.start();
					forwardPacket = null;
				}
			}
			return forwardPacket;
		}

		private Priority computeChildPriority() {
			// Children that never reported, or reported null, are skipped; with none the result is
			// PRIORITY_OFF.
			Priority priority = Priority.PRIORITY_OFF;
			final ListMultimap children = eventBus.getHandlers();
			synchronized (children) {
				for (final Handler2<? extends Event, SourcePacket> child : (Collection<Handler2<? extends Event, SourcePacket>>) children
						.values()) {
					final Priority cp = childPriorities.get(child);
					if (isHigherPriority(cp, priority)) {
						priority = cp;
					}
				}
			}
			return priority;
		}

		public void onChildPriorityConfirmed(final SourcePacket packet,
				final Handler2<? extends Event, SourcePacket> child) {
			// A producer id of 0 yields no producer and nothing is sent. This lookup registers the
			// id if it is new.
			if (!producers.values().isEmpty()) {
				final WifiPacketProducerState producerState = getOrCreateProducer(Long
						.valueOf(packet.getProducer()));
				if (producerState != null) {
					// The hub priority is computed here and republished to the bus from a new
					// thread.
					final Priority newHubPriority = computeHubPriority();
					new Thread("ConfirmPriorityThread2") {
						@Override
						public void run() {
							eventBus.handle(new SourcePacket(newHubPriority));
						};
					}.start();
				}
			}
		}
	}

	private class MetaHandler extends AbstractEventNode {

		@Override
		public boolean handle(final Event event) {
			return handleEvent((WifiMetaPacket) event);
		}

		public boolean handleEvent(final WifiMetaPacket packet) {
			// get producer or null
			final Long producerId = packet.getProducer();
			final WifiPacketProducerState producerState = getOrCreateProducer(producerId);
			// A packet with id 0 has no producer state and yields false.
			boolean errorFree = producerState != null;
			if (!errorFree) {
				 LOG.debug("XXX WifiMetatracker received Metapacket without producer");
			} else {
				switch (packet.wifiMetadata) {
				// The arriving producer becomes available; clearing newScan everywhere restarts
				// the round that the combined SCAN_FINISHED waits for.
				case PRODUCER_ARRIVED:
					LOG.debug("XXX WifiMetatracker got new producer {} from source {}",
									packet.getProducer(), packet.getSource());
					synchronized (producerState) {
						producerState.available = true;
						producerState.wifiSourceString = packet
								.getSource();
						producerState.producerId = packet.getProducer();
					}

					for (final WifiPacketProducerState producer : producers.values()) {
						synchronized (producer) {
							producer.newScan = false;
						}
					}
					break;
				case PRODUCER_LEFT:
					if (packet.getSource() == null) {
						// created dummy and set available_false
						getOrCreateProducer(packet.getProducer());
					}
					// A departed producer drops out of the all-finished check, and the round
					// restarts as on arrival.
					synchronized (producerState) {
						producerState.available = false;
					}

					for (final WifiPacketProducerState producer : producers.values()) {
						synchronized (producer) {
							producer.newScan = false;
						}
					}
					break;
				case SCAN_FINISHED:
					LOG.debug("XXX WifiMetatracker received SCAN_FINISHED");
					LOG.debug("XXX WifiMetatracker from {}",producerState);
					synchronized (producerState) {
						// At most five scan lists are kept: trimmed to four, then a new empty one
						// is added. Example: five lists, oldest dropped to four, append, five
						// again.
						while (producerState.scanQueue.size() >= 5) {
							producerState.scanQueue.removeFirst();
						}
						// create a new scan result for the sent results
						producerState.scanQueue
								.add(new ArrayList<WifiPacket>());
						// This producer's later WifiPackets go into the list just added.
						producerState.newScan = true;
					}
					LOG.debug("XXX global SCAN_FINISHED checking this producers:{}",producers);

					// check if all producers finished scanning
					boolean hasUnfinishedScan = false;
					// Only available producers without a finished scan block the combined event;
					// unavailable ones are ignored.
					for (final WifiPacketProducerState producer : producers.values()) {
						synchronized (producer) {
							if (producer.newScan == false
									&& producer.available) {
								LOG.debug("XXX producer {} with {}, does not have new scan and triggers hasUnfinishedScan",producer.producerId,producer.wifiSourceString);
								hasUnfinishedScan = true;
							}
						}
					}
					if (!hasUnfinishedScan) {
						LOG.debug("Finished scan for all producers");
						// Published from a new thread rather than from inside this handler.
						new Thread("GlobalScanFinishedThread"){
							@Override
							public void run() {
								LOG.debug("XXX global SCAN_FINISHED sending now");
								eventBus.handle(new WifiMetaPacket(
										WifiEventTypes.Events.Event.SCAN_FINISHED));
							}
						}.start();

						// Each producer must finish again before the next combined event.
						for (final WifiPacketProducerState producer : producers.values()) {
							synchronized (producer) {
								LOG.debug("XXX resetting newScan for {}",producer.producerId);
								producer.newScan = false;
							}
						}
					}
					break;
				default:
					LOG.debug("XXX WifiMetatracker received unknown Metapacket type");
					// Unknown types give false even when a producer exists.
					return false;
				}
			}
			return errorFree;
		}

	}
	
	private class ScanHandler extends AbstractEventNode {

		@Override
		public boolean handle(final Event event) {
			return handleEvent((WifiPacket) event);
		}

		public boolean handleEvent(final WifiPacket packet) {
			// get producer or null
			final Long producerId = packet.getProducer();
			final WifiPacketProducerState producerState = getOrCreateProducer(producerId);
			// Packets with id 0 are dropped and give false.
			if (producerState == null) {
				return false;
			}

			synchronized (producerState) {
				// Goes into the newest list, the one this producer's latest SCAN_FINISHED added.
				producerState.scanQueue.getLast().add(packet);
				return true;
			}
		}
	}
	

	private class PriorityHandler extends AbstractEventNode {

		@Override
		public boolean handle(final Event event) {
			return handleEvent((SourcePacket) event);
		}

		public boolean handleEvent(final SourcePacket packet) {
			final Long producerId = packet.getProducer();
			final WifiPacketProducerState producerState = getOrCreateProducer(producerId);
			boolean success;
			// With a producer, its priority is stored and the hub priority recomputed and
			// published on a new thread; with id 0, the packet's priority becomes globalPriority
			// and each Startable is started. Both branches return true.
			if (producerState != null) {
				synchronized (producerState) {
					producerState.currentPriority = packet.getSource();
				}
				final Priority newPriority = computeHubPriority();
				new Thread("ConfirmedPriorityUpdateThread"){
					@Override
					public void run() {
						eventBus.handle(new SourcePacket(newPriority));
					}
				}.start();
				success = true;
			} else {
				globalPriority = packet.getSource();
				for (final Startable adapter : priorityListeners) {
					adapter.start();
				}
				success = true;
			}
			return success;
		}

	}

	private class ForwardHandler extends AbstractEventNode {

		private final CopyOnWriteArrayList<PriorityListener> sinks = Lists
				.newCopyOnWriteArrayList();

		@Override
		public boolean handle(final Event event) {
			return handleEvent((SourcePacket) event);
		}

		public boolean handleEvent(final SourcePacket packet) {
			// Only packets with producer id 0, which carry no producer, reach the sinks.
			if (packet.getProducer() == 0) {
				for (PriorityListener sink : sinks) {
					sink.onPriorityChanged(packet.getSource());
				}
			}
			return true;
		}
	
		private void sendPriority(final Priority newPriority) {
			LOG.debug("sending internal wifiservice priority {}",newPriority);
			// Called from requestPriorityFromClaims under the claims lock, so these sends happen
			// one at a time.
			forward(new SourcePacket(newPriority));
		}

	}
}
