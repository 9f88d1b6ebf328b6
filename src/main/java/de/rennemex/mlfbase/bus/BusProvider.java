package de.rennemex.mlfbase.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the one Otto bus of the app. Events are posted from service worker threads, Azure
 * callbacks and receivers, so the bus accepts any thread; subscribers move UI work to the main
 * thread themselves.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
