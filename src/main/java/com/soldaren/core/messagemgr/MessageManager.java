package com.soldaren.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.common.log.DDLog;
import com.soldaren.core.observers.IObserverBase;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Observer registry of the ringtone module and its way to the main thread. Observers attach per
 * MessageID; a notification runs a Caller once for every observer attached at that moment, with
 * Caller.ob set to that observer. Everything that calls observers runs on the main thread:
 * sync* runs at once when already there and otherwise waits for the main thread to run it,
 * async* always queues behind the work already posted.
 */
public final class MessageManager {
    private static final String TAG = "MessageManager";

    /**
     * A notification body: call() runs once per observer, with ob set to it.
     */
    public abstract static class Caller<T> {
        public T ob;

        public abstract void call();
    }

    /**
     * Work to run on the main thread.
     */
    public abstract static class Runner {
        public abstract void call();
    }

    private static volatile MessageManager instance;

    private final EnumMap<MessageID, List<IObserverBase>> observers = new EnumMap<>(MessageID.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set at exit: from then on no observer is called (runners still run). */
    private volatile boolean silenced = false;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds an observer for id. It must implement id's observer interface; adding the same
     * observer twice keeps one entry.
     */
    public void attachMessage(MessageID id, IObserverBase ob) {
        if (id == null || ob == null) {
            return;
        }
        if (!id.getObserverClass().isInstance(ob)) {
            DDLog.e(TAG, "attachMessage: " + ob.getClass().getName() + " is no " + id.getObserverClass().getSimpleName());
            return;
        }
        synchronized (observers) {
            List<IObserverBase> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(id, list);
            }
            if (!list.contains(ob)) {
                list.add(ob);
            }
        }
    }

    public void detachMessage(MessageID id, IObserverBase ob) {
        if (id == null || ob == null) {
            return;
        }
        synchronized (observers) {
            List<IObserverBase> list = observers.get(id);
            if (list != null) {
                list.remove(ob);
            }
        }
    }

    /**
     * Calls the observers of id now (on the main thread; from another thread this waits until the
     * main thread has called them).
     */
    public <T> void syncNotify(final MessageID id, final Caller<T> caller) {
        syncRun(new Runner() {
            @Override
            public void call() {
                deliver(id, caller);
            }
        });
    }

    /**
     * Queues the call of id's observers on the main thread. The observers are those attached when
     * it runs.
     */
    public <T> void asyncNotify(final MessageID id, final Caller<T> caller) {
        asyncRun(new Runner() {
            @Override
            public void call() {
                deliver(id, caller);
            }
        });
    }

    /**
     * Queues runner on the main thread.
     */
    public void asyncRun(Runner runner) {
        asyncRun(0, runner);
    }

    public void asyncRun(int delayMillis, final Runner runner) {
        if (runner == null) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        }, Math.max(0, delayMillis));
    }

    /**
     * Runs runner on the main thread and returns when it has run.
     */
    public void syncRun(final Runner runner) {
        if (runner == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runner.call();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runner.call();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops all further notifications (used while the app exits, so that releasing the modules
     * calls no observer). Runners still run.
     */
    public void silence() {
        silenced = true;
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(MessageID id, Caller<T> caller) {
        if (silenced || caller == null) {
            return;
        }
        List<IObserverBase> snapshot;
        synchronized (observers) {
            List<IObserverBase> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        for (IObserverBase ob : snapshot) {
            caller.ob = (T) ob;
            caller.call();
        }
        caller.ob = null;
    }
}
