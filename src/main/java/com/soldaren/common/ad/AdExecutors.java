/*
 * Provides one process-wide pair of executors: a fixed pool of three threads for background ad
 * work, and one that runs tasks on the Android main thread. The nested holder class creates the
 * single instance lazily, the first time getInstance is called.
 */
package com.soldaren.common.ad;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AdExecutors {
    private final Executor adIOExecutor;
    private final Executor mainThreadExecutor;

    public static AdExecutors getInstance() {
        return Holder.INSTANCE;
    }

    public Executor adIO() {
        return adIOExecutor;
    }

    public Executor mainThread() {
        return mainThreadExecutor;
    }

    private AdExecutors(Executor adIOExecutor, Executor mainThreadExecutor) {
        this.adIOExecutor = adIOExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    private AdExecutors() {
        this(
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor()
        );
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // When already on the main looper, the task runs inline and synchronously instead of
            // being posted, so it finishes before execute returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                mainHandler.post(command);
            }
        }
    }

    private static class Holder {
        private static final AdExecutors INSTANCE = new AdExecutors();
    }
}
