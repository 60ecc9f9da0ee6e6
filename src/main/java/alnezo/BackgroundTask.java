/*
 * Runs work off the calling thread and hands the result back through a handler bound to the main
 * looper. A caller runs a task once via execute or executeOnExecutor: the status moves from
 * PENDING to RUNNING, onPreExecute runs on the caller's thread, and the shared future is
 * submitted. Later, postResult sends the result to mainHandler, and finish chooses between
 * onCancelled and onPostExecute before marking the task FINISHED. All tasks share one static pool
 * and one main-looper handler.
 */
package alnezo;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    private static final ThreadFactory threadFactory = new NamedThreadFactory();
    /**
     * The queue is unbounded, so ThreadPoolExecutor queues work once its 5 core threads are busy
     * instead of creating more. The large maximum and the 1-second keep-alive therefore do not add
     * threads in practice.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue();
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(
            5,
            2147483647,
            1,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory
    );
    /**
     * The field is volatile, so every thread calling execute sees the same executor. It starts as
     * the shared pool.
     */
    private static volatile Executor defaultExecutor = threadPoolExecutor;
    private static final TaskHandler mainHandler = new TaskHandler(Looper.getMainLooper());
    private volatile TaskStatus status = TaskStatus.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Package-visible so other classes in this package can set it. Once it is true,
     * postResultIfNotInvoked stops posting, which keeps a result from being delivered twice.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final ParamCallable<Params, Result> worker = new WorkerCallable(this);
    private final FutureTask<Result> future = new TaskFuture(this, worker);

    final void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }
    final Result postResult(Result result) {
        // The message carries code 1 and a MessageArgs that pairs this task with its result. It is
        // queued on the main looper, so the handler's work happens on that thread, not the worker
        // thread.
        mainHandler.obtainMessage(1, new MessageArgs(this, result)).sendToTarget();
        return result;
    }
    final void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // The status becomes FINISHED only after the callback has returned. A later execute call
        // then fails with the "already been executed" error.
        status = TaskStatus.FINISHED;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPreExecute() {
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // Only a PENDING task may start. A second call throws, whether the first run is still
        // going or has ended.
        if (this.status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }
        status = TaskStatus.RUNNING;
        onPreExecute();
        // The params are stored before the future is submitted, because the executor may start the
        // worker at once and the worker reads them.
        worker.params = params;
        executor.execute(future);
        return this;
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelWithoutResult() {
    }

    protected void onCancelled(Result result) {
        // By default this falls through to onCancelWithoutResult, so a subclass can override
        // either hook.
        onCancelWithoutResult();
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }
}
