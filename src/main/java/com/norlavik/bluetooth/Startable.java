/*
 * Contract for a component that is started by calling start() with no arguments.
 */
package com.norlavik.bluetooth;

public interface Startable {

    public void start();
}
