/*
 * Holds the currently loaded building and the device's last reported position, and pushes changes
 * to every listener Messenger in the client-session map it is given. loadBuilding stops the
 * locator, closes and announces the release of any previous building, clears the position,
 * announces loading, opens a new BuildingCache, and on success announces it and restarts the
 * locator. For this reason setLocator must be called before loadBuilding. updatePosition
 * broadcasts floor and position messages only when z or x/y change. Building, position,
 * orientation and zone updates are synchronized on the instance.
 */
package com.norlavik.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.model.Floor;
import com.norlavik.service.localization.LocalizationTask;
import com.norlavik.shared.Coordinate;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNotifier {
    private static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());
    public static int TIMEOUT_MS = 5000;
    /**
     * These fields are volatile because the getters read them without the instance lock.
     */
    private volatile Coordinate lastPosition;
    private volatile int currentFloor;
    private volatile Collection<Coordinate> positions;
    private volatile float orientation;
    private volatile BuildingCache building;
    private long startTime;
    private LocalizationTask locator;
    private boolean fromCache = false;
    private volatile boolean enabled = true;
    private ListeningExecutorService executor;
    /**
     * Shared map of client sessions, keyed by client Messenger. Each session's listeners list
     * holds the messengers that receive broadcasts.
     */
    private Map<Messenger, ClientSession> clientSessions;

    public ClientNotifier(ListeningExecutorService executor, Map<Messenger, ClientSession> clientSessions) {
        this.executor = executor;
        this.clientSessions = clientSessions;
    }

    public void setLocator(LocalizationTask locator) {
        this.locator = locator;
    }

    /**
     * Zones are matched by the string form of their id, so entered must contain "42" for zone id
     * 42. A building must already be loaded. The message is broadcast even when no zone matches.
     */
    public synchronized void sendEnteredZones(List<String> entered) {
        ArrayList<Zone> enteredZones = new ArrayList<Zone>();
        for (com.norlavik.model.Zone zone : building.getOtherZones()) {
            if (entered.contains(zone.getId() + "")) {
                enteredZones.add(new Zone(zone));
            }
        }

        broadcast(enteredZonesMessage(enteredZones));
    }

    public synchronized void updatePosition(Coordinate coordinate, int orientation) {
        // startTime is set only once, at the first update, and reset by nothing shown here.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // Don't send any messages for a missing coordinate component
        if (coordinate.x == Integer.MAX_VALUE || coordinate.y == Integer.MAX_VALUE || coordinate.z == Integer.MAX_VALUE) {
            // The incomplete coordinate is still stored. For example, (10,20,1), then an
            // all-MAX_VALUE coordinate, then (10,20,1) again re-sends both the floor message and
            // the position message, because z and x/y differ from the stored value.
            lastPosition = coordinate;
            return;
        }

        if (lastPosition == null || lastPosition.z != coordinate.z) {
            // The floor is looked up by z as a level key. A null floor is allowed, and
            // changedFloorMessage then falls back to the name "floor".
            Floor floor = building.getBuilding().getFloors().get(coordinate.z);
            currentFloor = coordinate.z;
            broadcast(changedFloorMessage(coordinate, floor));
        }


        if (lastPosition == null || lastPosition.x != coordinate.x || lastPosition.y != coordinate.y) {
            // The floor message goes out before the position message when both change in one
            // update.
            broadcast(positionUpdateMessage(coordinate, orientation));
        }

        lastPosition = coordinate;
    }

    /**
     * Unlike updatePosition, this broadcasts on every call, even when the value is unchanged.
     */
    public synchronized void setOrientation(float orientation) {
        this.orientation = orientation;
        Bundle data = new Bundle();
        data.putFloat("orientation", this.orientation);
        Message message = Message.obtain(null, WorkerMessage.CLIENT_ORIENTATION_UPDATE.ordinal());
        message.setData(data);

        broadcast(message);
    }


    /**
     * The result is whatever BuildingCache.open returns. If opening fails, the unopened cache
     * stays in the building field and the locator stays stopped.
     */
    public synchronized boolean loadBuilding(File dbFile, boolean fromCache, Context context) {

        // stop locator
        locator.stop();

        // close existing building
        if (building != null) {
            building.close();

            Bundle data = new Bundle();
            Message message = Message.obtain(null, WorkerMessage.SDK_RELEASED_BUILDING.ordinal());
            message.setData(data);
            // Clients receive the release notice before the loading notice, so the old building is
            // gone before the new one is announced.
            broadcast(message);
        }

        // release position
        lastPosition = null;
        // Clearing lastPosition makes the first valid update after loading send a floor-change
        // message.
        positions = null;

        // inform clients that a building is loading
        broadcast(loadingBuildingMessage());

        this.fromCache = fromCache;
        // fromCache is recorded before opening, so it is set even when loading fails.
        building = new BuildingCache(executor, dbFile);
        boolean success = building.open();

        // inform clients about the loaded building
        if (success) {
            broadcast(enteredBuildingMessage(building));
            // restart locator
            locator.start(context);
        }

        return success;
    }

    public BuildingCache getBuilding() {
        return building;
    }

    public Coordinate getPosition() {
        return lastPosition;
    }

    public int getCurrentFloor() {
        return currentFloor;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The orientation argument is stored under the key "accuracy".
     */
    public static Message positionUpdateMessage(Coordinate coordinate, int orientation) {
        Message msg = Message.obtain(null, WorkerMessage.CLIENT_POSITION_UPDATE.ordinal());
        Bundle data = new Bundle();
        data.putSerializable("coordinate", coordinate);
        data.putInt("accuracy", orientation);
        msg.setData(data);
        return msg;
    }

    static Message enteredZonesMessage(ArrayList<Zone> enteredZones) {
        Message msg = Message.obtain(null, WorkerMessage.CLIENT_ENTERED_ZONES.ordinal());
        Bundle data = new Bundle();
        // putParcelableArrayList only accepts Parcelable elements, so the library Zone type must
        // implement Parcelable.
        data.putParcelableArrayList("zones", enteredZones);
        msg.setData(data);
        return msg;
    }

    public static Message changedFloorMessage(Coordinate coordinate, Floor floor) {
        Message msg = Message.obtain(null, WorkerMessage.CLIENT_CHANGED_FLOOR.ordinal());
        Bundle data = new Bundle();
        data.putInt("number", coordinate.z);
        data.putString("name", floor != null ? floor.getName() : "floor");
        msg.setData(data);
        return msg;
    }

    public static Message enteredBuildingMessage(BuildingCache building) {
        Message msg = Message.obtain(null, WorkerMessage.CLIENT_ENTERED_BUILDING.ordinal());
        Bundle data = new Bundle();
        // The model building is wrapped together with the cache's hasIndoorsData flag.
        data.putParcelable("building", new Building(building.getBuilding(), building.hasIndoorsData()));
        msg.setData(data);
        return msg;
    }

    public static Message loadingBuildingMessage() {
        return Message.obtain(null, WorkerMessage.CLIENT_LOADING_BUILDING.ordinal());
    }

    public static Message errorMessage() {
        // This always carries the LOCATING_DEVICE_NOT_CALIBRATED code, whatever the actual cause.
        IndoorsException ex = new IndoorsException(ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED);
        Message msg = Message.obtain(null, WorkerMessage.CLIENT_ERROR.ordinal());
        Bundle data = new Bundle();
        data.putSerializable("error", ex);
        msg.setData(data);
        return msg;
    }

    /**
     * Sends to every listener of every session. Message.obtain(message) gives each send its own
     * copy, because one Message instance is consumed by a single send.
     */
    private void broadcast(Message message) {
        for (Messenger client : clientSessions.keySet()) {
            ClientSession clientSession = clientSessions.get(client);
            for (Messenger session : clientSession.listeners) {
                sendSafely(session, Message.obtain(message));
            }
        }
    }

    /**
     * When a send fails with RemoteException, the messenger is removed from every session that
     * lists it, so later broadcasts skip it.
     */
    public void sendSafely(Messenger client, Message message) {
        try {
            client.send(message);
        } catch (RemoteException e) {
            logger.warn("dead messenger " + client);
            // messenger is dead, remove it
            for (ClientSession session: clientSessions.values()){
                // check if session contains messenger and remove it
                if (session.listeners.contains(client)){
                    session.listeners.remove(client);
                }
            }
        }
    }

    /**
     * After this call getBuilding returns null, and a building must be loaded again before
     * position or zone updates.
     */
    public synchronized void releaseBuilding() {
        if (building != null) {
            building.close();
            building = null;
        }
    }
}
