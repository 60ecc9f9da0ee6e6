/*
 * Provides a process-wide singleton for SMS checks. init stores the context and initializes
 * ResultRecorder. queryMessage runs a QueryCallable on a new single-thread executor and waits for
 * it up to a timeout in milliseconds. reportMessages hands messages to SubmitManager with a
 * wrapped callback.
 */
package alnezo;

import android.content.Context;

import com.qihoo.blockdroid.sdk.i.ISmsReportCallback;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SmsFiltratorService {
    private static boolean debug = false;
    /**
     * The tag is fixed at class load, so it does not follow later changes to debug.
     */
    private static String logTag = debug ? "FiltratorSmsService" : SmsFiltratorService.class.getSimpleName();
    private static volatile SmsFiltratorService gInstance;
    Context context;

    public static synchronized SmsFiltratorService getInstance() {
        if (gInstance == null) {
            gInstance = new SmsFiltratorService();
        }
        return gInstance;
    }

    public synchronized boolean init(Context context) throws Exception {
        if (debug) {
            Logger2.debug(logTag, "init");
        }
        this.context = context;
        ResultRecorder.getInstance().init(context);
        return true;
    }

    public synchronized void saveConfig(NumberInfo3 config) {
        ModelManager.checkMessage(context, config);
    }

    public synchronized CheckRequest queryMessage(final NumberInfo2 messageInfo,
                                                long timeout, boolean addToReportIfNoFiltrate) throws Exception {
        // A null message returns null instead of throwing, so callers must handle a null result.
        if (messageInfo == null) {
            if(debug) {
                Logger2.warn(logTag, "messageInfo == null return null!");
            }
            return null;
        }

        // The result object is created here and handed to the callable, which fills it in and
        // returns it.
        final CheckRequest result = new CheckRequest();
        ExecutorService exec = Executors.newSingleThreadExecutor();
        Callable<CheckRequest> call = new QueryCallable(this, messageInfo,
                result, addToReportIfNoFiltrate);
        Future<CheckRequest> future = exec.submit(call);
        try {
            // A TimeoutException, or an exception thrown by the callable and wrapped by the
            // Future, propagates to the caller. The instance lock is held while waiting.
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw e;
        } finally {
            if (exec != null) {
                // Interrupts a worker that overran the timeout so the executor thread can end.
                exec.shutdownNow();
            }
        }
    }

    /**
     * Maps message fields onto the request: sourceTag to source, category to channel, label to
     * vendor, flags to version, and updatedAt to the start time.
     */
    final void copyFields(NumberInfo2 messageInfo, CheckRequest result) {
        result.source = messageInfo.sourceTag;
        result.channel = messageInfo.category;
        result.vendor = messageInfo.label;
        result.version = messageInfo.flags;
        result.setStartTime(messageInfo.updatedAt);
    }

    public synchronized void reportMessages(List<NumberInfo2> messages, ISmsReportCallback callback) throws Exception {
        SubmitManager.getInstance().submit(context, messages, new FinishedCallbackAdapter(this, callback));
    }
}
