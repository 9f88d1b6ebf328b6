package com.norlavik.event;

/**
 * The base interface which event types have to implement
 *
 */
public interface Event {

	/**
	 * Every event type passed through EventBus and Handler2 implements this.
	 */
	long getProducer();
	
}
