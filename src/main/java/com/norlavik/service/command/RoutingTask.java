/*
 * Checks a routing request taken from a message's data bundle, then computes the path on an
 * executor and replies to the client asynchronously. execute reads the start and end map points
 * and floor keys. It checks that a building, its model, both floors and their walls exist, and
 * otherwise sends an error to replyTo and returns early. It then submits a PathTask and registers
 * a callback, so execute returns null before any path is known. The callback sends the route back
 * as a CLIENT_ROUTING_SOLUTION message, or sends an error if the result is empty or the
 * computation fails.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norlavik.library.IndoorsException;
import com.norlavik.locator.Coordinate3D;
import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.path.PathTask;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.ClientNotifier;
import com.norlavik.service.Worker;
import com.norlavik.service.WorkerMessage;
import com.norlavik.service.localization.LocatorManager;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoutingTask extends Command {

	private final static Logger log = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	private final ClientNotifier mapService;
	private final ListeningExecutorService executor;
	private LocatorManager locatorManager;

	public RoutingTask(Message message, Worker worker, ClientNotifier mapService, ListeningExecutorService executor, LocatorManager locatorManager) {
		super(message, worker);
		this.mapService = mapService;
		this.executor = executor;
		this.locatorManager = locatorManager;
	}

	@Override
	public Void execute() {
		Bundle data = message.getData();

		MapPoint mapA = new MapPoint(data.getInt("startX"), data.getInt("startY"));
		MapPoint mapB = new MapPoint(data.getInt("endX"), data.getInt("endY"));

		BuildingCache building = mapService.getBuilding();
		if (building == null) {
			worker.sendError(replyTo, new IndoorsException("Routing: no building loaded"));
			return null;
		}

		Building model = building.getBuilding();
		if (model == null) {
			worker.sendError(replyTo, new IndoorsException("Routing: loaded building is null"));
			return null;			
		}
		// startZ and endZ select floors through getFloors().get, and the null check below catches
		// a lookup that yields no floor.
		Floor floorA = model.getFloors().get(data.getInt("startZ"));
		Floor floorB = model.getFloors().get(data.getInt("endZ"));

		if (floorA == null || floorB == null) {
			worker.sendError(replyTo, new IndoorsException("Routing: could not find floor level " + data.getInt("startZ") + " or " + data.getInt("endZ")));
			return null;
		}

		if (floorA.getWalls() == null || floorB.getWalls() == null) {
			worker.sendError(replyTo, new IndoorsException("Routing: floor does not contain walls"));
			return null;
		}

		// The path is computed by the executor, so the reply reaches replyTo only after execute
		// has already returned.
		ListenableFuture<List<Coordinate3D>> pathFuture = executor.submit(new PathTask(mapA, mapB, floorA, floorB, locatorManager));

		Futures.addCallback(pathFuture, new FutureCallback<List<Coordinate3D>>() {
			@Override
			public void onSuccess(List<Coordinate3D> points) {
				replyWithRoute(points);
			}

			public void replyWithRoute(List<Coordinate3D> points) {
				// A null or empty path is reported as "No route found" instead of sending empty
				// arrays.
				if (points == null || points.size() == 0) {
					log.debug("no route found");
					worker.sendError(replyTo, new IndoorsException("No route found"));
					return;
				}

				int[] x = new int[points.size()];
				int[] y = new int[points.size()];
				int[] z = new int[points.size()];
				int i = 0;
				for (Coordinate3D coordinate : points) {
					// The casts truncate toward zero, for example 12.9 becomes 12. The three
					// arrays stay index-aligned, so point i is (xs[i], ys[i], zs[i]).
					x[i] = (int)coordinate.getX(); y[i] = (int)coordinate.getY(); z[i] = (int)coordinate.getZ(); i++;
				}
				Message message = Message.obtain(null, WorkerMessage.CLIENT_ROUTING_SOLUTION.ordinal());
				Bundle data = new Bundle();
				message.setData(data);
				data.putIntArray("xs", x);
				data.putIntArray("ys", y);
				data.putIntArray("zs", z);
				// A failed send is only logged, and no error reply is attempted because it would
				// go through the same messenger.
				try {
					replyTo.send(message);
				} catch (RemoteException e) {
					log.error("could not send routing reply message", e);
				}
			}


			@Override
			public void onFailure(Throwable t) {
				log.debug("error calculating route", t);
				// The throwable's own message becomes the error text sent to the client.
				worker.sendError(replyTo, new IndoorsException(t.getMessage()));
			}
		});
		return null;
	}

	@Override
	public Object call() {
		return this.execute();
	}
}
