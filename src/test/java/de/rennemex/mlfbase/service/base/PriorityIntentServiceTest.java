/*
 * Checks that PriorityIntentService handles queued intents one at a time, highest "priority" extra
 * first, then by start order, and that it stops itself once the queue is empty. The first intent
 * blocks its handler on a latch, so the other four are all queued before any of them is taken;
 * releasing the latch then lets their order show in the shared handled list.
 */
package de.rennemex.mlfbase.service.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PriorityIntentServiceTest {

    /**
     * Static so the service instance that Robolectric builds and the test method share them;
     * allHandled counts down once per intent, five in all.
     */
    static final CountDownLatch firstStarted = new CountDownLatch(1);
    static final CountDownLatch releaseFirst = new CountDownLatch(1);
    static final CountDownLatch allHandled = new CountDownLatch(5);
    static final List<String> handled = Collections.synchronizedList(new ArrayList<String>());

    public static class RecordingService extends PriorityIntentService {
        public RecordingService() {
            super("RecordingService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            if ("first".equals(intent.getAction())) {
                firstStarted.countDown();
                try {
                    releaseFirst.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupted handler returns without recording anything, so allHandled
                    // never reaches zero and the wait in the test fails.
                    return;
                }
            }
            handled.add(intent.getAction());
            allHandled.countDown();
        }
    }

    private static Intent intent(String action, Integer priority) {
        Intent intent = new Intent(action);
        if (priority != null) {
            intent.putExtra("priority", priority);
        }
        return intent;
    }

    @Test
    public void higherPriorityFirstThenStartOrderAndStopsWhenEmpty() throws Exception {
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        service.onStartCommand(intent("first", null), 0, 1);
        assertTrue(firstStarted.await(5, TimeUnit.SECONDS));

        service.onStartCommand(intent("a", null), 0, 2);
        // The priorities are null, 1, 0 and 2; the expected order first, d, b, a, c only holds if
        // a missing extra ranks level with 0 and start order then puts a before c.
        service.onStartCommand(intent("b", 1), 0, 3);
        service.onStartCommand(intent("c", 0), 0, 4);
        service.onStartCommand(intent("d", 2), 0, 5);
        releaseFirst.countDown();

        assertTrue(allHandled.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "d", "b", "a", "c"), handled);
        // stopSelf comes from the worker after the last intent, so the test polls for up to about
        // a second (100 × 10 ms) for the stop id of the last start, 5.
        for (int i = 0; i < 100 && shadowOf(service).getStopSelfId() != 5; i++) {
            Thread.sleep(10);
        }
        assertEquals(5, shadowOf(service).getStopSelfId());
        service.onDestroy();
    }
}
