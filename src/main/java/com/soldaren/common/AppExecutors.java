/*
 * A process-wide holder of three executors: two fixed pools of three threads, one for disk work
 * and one for network work, plus one for the main thread. The lazy holder class creates the single
 * instance on the first getInstance call, and class loading makes that creation thread-safe.
 */
package com.soldaren.common;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

  private final Executor diskIoExecutor;

  private final Executor networkIoExecutor;

  private final Executor mainThContextExecutor;

  private AppExecutors(Executor diskIoExecutor, Executor networkIoExecutor,
      Executor mainThContextExecutor) {
    this.diskIoExecutor = diskIoExecutor;
    this.networkIoExecutor = networkIoExecutor;
    this.mainThContextExecutor = mainThContextExecutor;
  }

  private AppExecutors() {
    this(Executors.newFixedThreadPool(3), Executors.newFixedThreadPool(3),
        new DirectMainThreadExecutor());
  }

  private static class InstanceHolder {

    private static final AppExecutors instance = new AppExecutors();
  }

  public static AppExecutors getInstance() {
    return InstanceHolder.instance;
  }

  public Executor diskIO() {
    return diskIoExecutor;
  }

  public Executor mainThread() {
    return mainThContextExecutor;
  }

  public Executor networkIO() {
    return networkIoExecutor;
  }

  /**
   * Tasks submitted from the main thread run at once on the caller's stack. From other threads
   * they are posted to the main looper and run later.
   */
  private static class DirectMainThreadExecutor implements Executor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        command.run();
      } else {
        mainHandler.post(command);
      }
    }
  }
}
