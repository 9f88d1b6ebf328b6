package de.rennemex.mlfbase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Feedback;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.PEInitService;
import de.rennemex.mlfbase.service.base.PriorityIntentService;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennotia.android.sdk.SdkConfig;

/**
 * Base of the app's tests: starts the backend stand-in in-process, points the app start setting and
 * the feedback SDK's host at it, and runs the services the app asks Android to start, as Android
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected Backend backend;
    /** The activities started through launch/show/runStarted, the one in front last. */
    protected final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        App.preferences.edit().putString(App.AppStartUrlKey, backend.url() + "/AppStart.ashx").commit();
        SdkConfig.setBaseHost(backend.url() + Feedback.PATH);
    }

    @After
    public void stopBackend() {
        // As when the app's process ends: the screen in front leaves the bus, and every screen
        // lets go of its fragments.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (i == activities.size() - 1) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        backend.stop();
    }

    /**
     * Starts the app's launcher activity, as Android does from the home screen, then runs what it
     * starts (runStarted). Returns the activity in front.
     */
    protected Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Brings the intent's activity to the front (the one there is paused and stopped), then runs
     * what it starts (runStarted). Returns the activity in front.
     */
    @SuppressWarnings("unchecked")
    protected Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        activities.add(Robolectric.buildActivity(type, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return runStarted();
    }

    /**
     * Runs what the app asked Android to start until nothing is left: each activity of the app it
     * started comes to the front (show), each service runs (as in runStartedServices). An activity
     * of another app (a chooser, the home screen) is left for the test to read. Returns the
     * activity in front.
     */
    protected Activity runStarted() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = application.peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            return show(application.getNextStartedActivity());
        }
        Intent service = application.getNextStartedService();
        if (service != null) {
            runService(service);
            return runStarted();
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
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
    protected void runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            runService(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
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
            assertTrue(type.getSimpleName() + " did not stop itself", shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets one key of a module in the cached config and reads the config again, as after a newly
     * fetched config.
     */
    protected static void setConfig(String module, String key, Object value) {
        JsonObject config = new JsonParser().parse(FilePersister.getInstance().readString("CACHE_CONFIG")).getAsJsonObject();
        config.getAsJsonObject(module).add(key, new Gson().toJsonTree(value));
        FilePersister.getInstance().persistString(config.toString(), "CACHE_CONFIG");
        PEConfigReader.getInstance(true);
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

    /**
     * Touches the middle of the view as a finger would: a down and an up event sent to its window,
     * then the main looper runs on until the click is delivered.
     */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
