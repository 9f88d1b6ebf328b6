package com.norlavik.bluetooth;

import com.norlavik.event.Event;
import com.norlavik.event.Handler2;

/**
 * Binds a producer to a consumer. beforePublish returns the result for one event; afterPublish runs
 * the steps and emits to the consumer.
 */
public interface
        ProducerBinding<T extends Event, U extends Event> {

	/**
	 * Will process the given event.
	 *
	 * @param t event to process.
	 * @param h handler.
	 *
	 * @return result.
	 *
	 */
	U beforePublish(U t, Handler2<? extends T, U> h);

	/**
	 * Will issue all necessary processing steps and emit the resulting
	 * event to the handler.
	 *
	 * @param t will be used to produce an event of type T.
	 * @param h consumer
	 *
	 */
	void afterPublish(U t, Handler2<? extends T, U> h);
}
