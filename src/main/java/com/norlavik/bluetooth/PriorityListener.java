/*
 * Implemented by waiters that block until a requested priority takes effect.
 */
package com.norlavik.bluetooth;

public interface PriorityListener
{
	public void onPriorityChanged(Priority newClaimPriority);
}
