package com.norlavik.event;

import com.norlavik.bluetooth.ProducerBinding;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An event bus has a multimap which maps class types to handlers. Event types 
 * are defined by their java class. If an event is passed to the {@link #handle} method, 
 * it is checked if there are handlers registered in the multimap which apply for the 
 * passed type of event. If yes, the event is passed to the handlers.
 * 
 */
public class EventBus<T extends Event, U extends Event> extends AbstractEventNode<T, U> implements Parent<T, U> {
	private final static Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	/**
	 * Keys are event classes. An event goes to every handler whose class it is an instance of,
	 * supertypes included. A handler attached under two matching classes gets the event twice.
	 */
	private ListMultimap<Class<? extends T>, Handler2<? extends T, U>> handlers;
	private List<ProducerBinding<T, U>> interceptors; 
	
	public EventBus() {
		handlers = Multimaps.synchronizedListMultimap(ArrayListMultimap.<Class<? extends T>, Handler2<? extends T, U>>create());
		interceptors = new CopyOnWriteArrayList<ProducerBinding<T, U>>();
	}
	
	public ListMultimap<Class<? extends T>, Handler2<? extends T, U>> getHandlers() {
		return handlers;
	}

	public List<ProducerBinding<T, U>> getInterceptors() {
		return interceptors;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean handle(T t) {
		boolean ret = false;
		
		// Iterating a synchronized multimap requires holding its lock. Handlers run inside it, so
		// attach and detach from other threads wait.
		synchronized (handlers) {
			for (Map.Entry<Class<? extends T>, Handler2<? extends T, U>> e : handlers.entries()) {
				Class<? extends T> cls = e.getKey();
				if (cls.isInstance(t)) {
					Handler2<T, U> h2 = (Handler2<T, U>) e.getValue();
					h2.handle(cls.cast(t));
					ret = true;
				}
			}
		}
		
		// This is false when no registered class matches the event.
		return ret;
	}

	@Override
	public void publish(U u, Handler2<? extends T, U> caller) {
		
		U curU = u;
		
		for (ProducerBinding<T, U> interceptor : interceptors) {
			// Interceptors run in list order, and each gets the previous one's result. A null
			// result also skips forwarding and every afterPublish.
			curU = interceptor.beforePublish(curU, caller);
			
			// if the interceptor returns null, processing is stopped (here and now)
			if (curU == null) {
				return;
			}
		}
		
		// call the publish method of the super class
		super.forward(curU);
		
		// now call the interceptors back
		for (ProducerBinding<T, U> interceptor : interceptors) {
			interceptor.afterPublish(curU, caller);
		}
		
	}

	@Override
	public void attach(Handler2<? extends T, U> handler, Class<? extends T> cls) {
		// Duplicate class and handler pairs are kept, and each one delivers separately.
		handlers.put(cls, handler);
	}
	
	@Override
	public void detach(Handler2<? extends T, U> caller) {
		synchronized (handlers) {
			// This removes only the first entry for this handler. A handler attached under several
			// classes stays registered under the rest.
			handlers.values().remove(caller);
		}
	}
	
}
