package de.rennemex.mlfbase.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An IntentService whose queue is ordered by the int extra "priority": a higher value is handled
 * first, equal values in the order they were started. One worker thread handles the intents one
 * at a time, and the service stops itself once the queue is empty.
 */
public abstract class PriorityIntentService extends Service {

    public static final String EXTRA_PRIORITY = "priority";

    private final String name;
    private final PriorityBlockingQueue<QueuedIntent> queue = new PriorityBlockingQueue<>();
    private final AtomicLong sequence = new AtomicLong();
    private volatile int lastStartId;
    private Thread worker;

    public PriorityIntentService(String name) {
        super();
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "PriorityIntentService[" + name + "]");
        worker.start();
    }

    /**
     * Queues the intent; subclasses that override this must call super.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        queue.add(new QueuedIntent(intent, sequence.getAndIncrement()));
        lastStartId = startId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.interrupt();
        queue.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker thread, one intent at a time.
     */
    protected abstract void onHandleIntent(Intent intent);

    private void work() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                QueuedIntent next = queue.take();
                onHandleIntent(next.intent);
                // Read before the queue check: an intent started after the check has a newer
                // start id, so stopSelf then leaves the service running for it.
                int startId = lastStartId;
                if (queue.isEmpty()) {
                    stopSelf(startId);
                }
            }
        } catch (InterruptedException e) {
            // onDestroy ends the worker
        }
    }

    private static final class QueuedIntent implements Comparable<QueuedIntent> {
        final Intent intent;
        final int priority;
        final long order;

        QueuedIntent(Intent intent, long order) {
            this.intent = intent;
            this.priority = intent != null ? intent.getIntExtra(EXTRA_PRIORITY, 0) : 0;
            this.order = order;
        }

        @Override
        public int compareTo(QueuedIntent other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
