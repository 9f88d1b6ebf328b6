package de.rennemex.mlfbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import backend.Backend;
import de.rennemex.mlfbase.service.PEInitService;
import de.rennemex.mlfbase.service.base.PriorityIntentService;

/**
 * Base of the app's tests: starts the backend stand-in in-process, points the app start setting at
 * it, and runs the services the app asks Android to start, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        App.preferences.edit().putString(App.AppStartUrlKey, backend.url() + "/AppStart.ashx").commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Fetches the app start answer and the config through PEInitService, and then, with loadData,
     * every module's data through PEDataService, as the splash screen starts them.
     */
    protected void startApp(boolean loadData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PEInitService.class);
        intent.setAction(PEInitService.ACTION_INITAPP_MOBILEPORTAL);
        RuntimeEnvironment.getApplication().startService(intent);
        runStartedServices();
        if (loadData) {
            Intent data = new Intent(RuntimeEnvironment.getApplication(), de.rennemex.mlfbase.service.PEDataService.class);
            data.setAction(de.rennemex.mlfbase.service.PEDataService.ACTION_GET_ALL_DATA);
            RuntimeEnvironment.getApplication().startService(data);
            runStartedServices();
        }
    }

    /**
     * The app's next start, with the config that startApp cached: App builds its clients from it.
     */
    protected void restartApp() {
        App.getInstance().onCreate();
    }

    /**
     * Runs each service that was started, and those they start in turn, until none is left. A
     * PriorityIntentService is waited for until it stops itself; the main looper keeps running
     * meanwhile, for callbacks posted to it.
     */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            if (controller.get() instanceof PriorityIntentService) {
                long end = System.currentTimeMillis() + 20000;
                while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    sleep(10);
                }
                controller.destroy();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Keeps the main looper running until the condition holds, for work done on other threads.
     */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
