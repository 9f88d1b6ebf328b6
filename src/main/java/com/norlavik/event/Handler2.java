package com.norlavik.event;

/**
 * Base interface for a generic event handling mechanism: a handler receives
 * events of type T and may publish events of type U.
 *
 */
public interface Handler2<T extends Event, U extends Event> {
	/**
	 * Called when an event is passed from the parent(s), or is input from the outside world.
	 */
	boolean handle(T t);

}
