/*
 * Manages location listeners for connected clients, found by the client's reply `Messenger` in the
 * shared `clients` map. Registering reads a listener `Messenger` from the message bundle key
 * "listener" and adds it to that client's session. The new listener is then sent the current
 * building, floor, position and error state, and the `LocalizationTask` is started. Unregistering
 * removes the listener and stops the task once no session has any listener left.
 */
package com.norlavik.service.localization;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.model.Floor;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.ClientNotifier;
import com.norlavik.service.ClientSession;
import com.norlavik.shared.Coordinate;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to add and remove the location listeners of clients.
 */
public class ListenerRegistry {

    private LocalizationTask locationTask;

    private ClientNotifier service;

    /**
     * The map given to the constructor is stored as the same object, not copied, so sessions added
     * or removed elsewhere show up in both lookups and in the emptiness scan.
     */
    private Map<Messenger, ClientSession> clients;

    private static final Logger LOG = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    private final Context context;

    public ListenerRegistry(LocalizationTask locationTask, ClientNotifier service,
                            Map<Messenger, ClientSession> clients, Context context) {
        this.locationTask = locationTask;
        this.service = service;
        this.clients = clients;
        this.context = context;
    }

    /**
     * A message whose `replyTo` has no session is only logged: no listener is added and the task
     * is not started.
     */
    public void registerListener(Message msg) {
        ClientSession session = clients.get(msg.replyTo);
        if (session == null) {
            LOG.warn("cant register location listener: client null");
        } else {
            Messenger listener = (Messenger) msg.getData().getParcelable("listener");
            LOG.debug("added location listener for " + msg.replyTo);
            addListener(session, listener);
        }
    }

    private void addListener(ClientSession session, Messenger listener) {
        // The listener add and the reads of building, position and enabled state all hold the lock
        // on the `ClientNotifier` object. Other code that locks the same object cannot interleave
        // and leave the new listener with an inconsistent snapshot.
        synchronized (service) {
            session.listeners.add(listener);

            BuildingCache building = service.getBuilding();
            if (building != null && building.getBuilding() != null)
                service.sendSafely(listener, ClientNotifier.enteredBuildingMessage(building));

            Coordinate position = service.getPosition();
            // Position messages need the building too, because the floor is looked up by
            // `position.z` in its floor map. For example, z = 2 selects `floors.get(2)`, which is
            // null if the map has no key 2.
            if (position != null && building != null && building.getBuilding() != null) {
                Map<Integer, Floor> floors = building.getBuilding().getFloors();
                service.sendSafely(listener,
                        ClientNotifier.changedFloorMessage(position, floors.get(position.z)));
                service.sendSafely(listener, ClientNotifier.positionUpdateMessage(position,
                        service.getCurrentFloor()));
            }

            // The listener is kept even when localization is disabled; it just gets an error
            // message right away.
            if (!service.isEnabled()) {
                service.sendSafely(listener, ClientNotifier.errorMessage());
            }
        }

        // Called outside the lock on every registration; `startLocating` returns early when a
        // locator is already running, so a second listener does not start a second locator.
        locationTask.start(this.context);
    }

    public void unregisterListener(Message msg) {
        Messenger listener = (Messenger) msg.getData().getParcelable("listener");

        ClientSession session = clients.get(msg.replyTo);
        if (session == null) {
            LOG.warn("cant remove location listener: client null");
        } else {
            LOG.debug("removed location listener for " + msg.replyTo);
            removeListener(session, listener);
        }
    }

    private void removeListener(ClientSession session, Messenger listener) {
        session.listeners.remove(listener);

        // Scans every session, not just the caller's. With two clients holding one listener each,
        // removing one leaves the other non-empty and the task keeps running. An empty `clients`
        // map stops it.
        boolean hasListener = false;
        for (ClientSession cs : clients.values()) {
            if (!cs.listeners.isEmpty()) {
                hasListener = true;
                break;
            }
        }

        if (!hasListener)
            locationTask.stop();
    }
}
