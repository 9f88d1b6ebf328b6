/*
 * Runs the real Worker service under Robolectric and binds the client to it through the shadow
 * application. It then builds the client and pushes one location repeatedly until the listener
 * reports it. The listener records floor and position events as text, so the checks compare
 * strings. A push of 2.5, 3.0 on level 1 with accuracy 0.8 must arrive as "position 2500,3000,1
 * 800".
 */
package com.norlavik.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.norlavik.library.model.Building;
import com.norlavik.locator.LocatorStandIn;
import com.norlavik.service.Worker;
import com.norlavik.shared.Coordinate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The position the native locator reports (here given to its stand-in) reaches the client's
 * listener through the service: in millimetres, with its accuracy and its floor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorsPositionTest {

    @Test
    public void locatorPositionReachesClientInMillimetresOnItsFloor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Worker> service = Robolectric.buildService(Worker.class).create();
        // Any bindService for Worker gets this binder from onBind, so the client talks to the
        // created service in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class),
                service.get().onBind(new Intent(app, Worker.class)));
        // A copy-on-write list, so callbacks can add events while the test thread reads the list.
        final List<String> events = new CopyOnWriteArrayList<String>();
        IndoorsFactory.Builder builder = new IndoorsFactory.Builder().setContext(app).setApiKey("key")
                .setBuildingId(1000).setUserInteractionListener(new IndoorsLocationAdapter() {
                    @Override
                    public void changedFloor(int level, String name) {
                        events.add("floor " + level + " " + name);
                    }

                    @Override
                    public void positionUpdated(Coordinate coordinate, int accuracy) {
                        events.add("position " + coordinate.x + "," + coordinate.y + "," + coordinate.z + " " + accuracy);
                    }
                });
        builder.build();
        try {
            // the locator starts once the service has loaded the building
            for (int i = 0; i < 500 && !events.contains("position 2500,3000,1 800"); i++) {
                // Pushes 2.5 and 3.0 on level 1 with accuracy 0.8; times 1000 these are the 2500,
                // 3000 and 800 the listener must report.
                LocatorStandIn.pushLocation(2.5, 3.0, 1, 0.8, new String[]{"Z-201"});
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(events.toString(), events.contains("position 2500,3000,1 800"));
            // Level 1 must also have produced a floor change named "First floor".
            assertTrue(events.toString(), events.contains("floor 1 First floor"));
        } finally {
            // Released in finally, and the service destroyed, even when an assertion fails.
            IndoorsFactory.releaseInstance(builder.getServiceCallback());
            service.destroy();
        }
    }
}
