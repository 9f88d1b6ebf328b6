/*
 * Keeps the parents a node is registered with and sends the node's output events up to each of
 * them. Attaching registers this node with the parent under the given event class before recording
 * the parent, and forward passes this node as the caller.
 */
package com.norlavik.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *         Abstract superclass for dealing with parenting and forwarding published events to the parents
 */
public abstract class AbstractEventNode<T extends Event, U extends Event> implements Handler2<T, U> {
	protected CopyOnWriteArrayList<Parent<? super T, U>> parents;

	public AbstractEventNode() {
		parents = Lists.newCopyOnWriteArrayList();
	}

	public void attach(Parent<? super T, U> parent, Class<T> cls) {
		Preconditions.checkArgument(parent != null, "Argument parent must not be null");
		
		parent.attach(this, cls);
		parents.add(parent);
	}

	public void detach(Parent<? super T, U> parent) {
		parents.remove(parent);
		parent.detach(this);
	}

	public void detachAll() {

		for (Parent<? super T, U> parent : parents) {
			parent.detach(this);
		}
		parents.clear();
	}

	protected void forward(U u) {
		for (Parent<? super T, U> parent : parents) {
			parent.publish(u, this);
		}
	}
}
