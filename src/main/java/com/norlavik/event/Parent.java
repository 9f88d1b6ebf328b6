package com.norlavik.event;

/**
 *  Base interface for a parent which publishes to a handler
 */
public interface Parent<T extends Event, U extends Event> {
	/**
	 * Local publish - notifies subscribed children of the bus
	 */
	void publish(U u, Handler2<? extends T, U> caller);
	
	/**
	 * Remove a handler
	 */
	void detach(Handler2<? extends T, U> caller);

	/**
	 * Attach a handler
	 */
	void attach(Handler2<? extends T, U> handler, Class<? extends T> cls);
}
