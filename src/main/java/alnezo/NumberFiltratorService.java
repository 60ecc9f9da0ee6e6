/*
 * Provides a process-wide singleton for phone-number lookups. init must run first: it stores the
 * context that every query and saveConfig pass on to NumberInfoManager and DataUpdateManager. Bulk
 * downloads convert QueryNumber items to NumberInput and run them in a DownloadTask. The download
 * is then split into batches of at most 50 and the listener is notified once at the end. Most
 * public methods are synchronized on the instance, so calls made through it run one at a time.
 */
package alnezo;

import android.content.Context;
import android.util.Log;

import com.qihoo.blockdroid.sdk.i.ICommonCallback;
import com.qihoo.blockdroid.sdk.i.IDownloadProcessListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class NumberFiltratorService {
    private static volatile NumberFiltratorService gInstance;
    Context context;

    static boolean debug = false;

    /**
     * The tag is fixed when the class loads, so changing debug later does not change it.
     */
    static String logTag = debug ? "FiltratorNumberService" : NumberFiltratorService.class.getSimpleName();

    public static synchronized NumberFiltratorService getInstance() {
        if (gInstance == null) {
            gInstance = new NumberFiltratorService();
        }
        return gInstance;
    }

    public synchronized boolean init(Context context) throws Exception {
        if (debug) {
            Logger2.debug(logTag, "init");
        }
        NumberCache.init(context);
        this.context = context;
        return true;
    }

    public synchronized void saveConfig(NumberInfo3 config) {
        DataUpdateManager.applyUpdate(this.context, config);
    }

    public synchronized ContactInfo queryLocalInfo(String number) throws Exception {
        return NumberInfoManager.getNumberAttribution(this.context, number);
    }

    public synchronized String queryRawInfo(String number) throws Exception {
        return NumberInfoManager.getPhoneLocation(this.context, number);
    }

    public synchronized LocationData queryFeature(String number) throws Exception {
        return NumberInfoManager.getNumberCarrier(this.context, number);
    }

    public synchronized NumberInfo queryNumber(String number) throws Exception {
        return NumberInfoManager.getNumberDetail(this.context, number);
    }

    public synchronized void downloadOrUpdate(List<QueryNumber> queryNumberList, boolean needPhotoUrl,
                                              int phoneUrlSize, IDownloadProcessListener caller) throws Exception {
        if (debug) {
            Log.d(logTag, "downloadOrUpdate  numbers = " + queryNumberList.toString() + " needPhoto = " + needPhotoUrl + " photoSize = " + phoneUrlSize + " listener = " + caller);
        }
        // A null list does nothing at all; the listener is not called.
        if (queryNumberList != null) {
            List<NumberInput> queryList = new ArrayList<>();
            Iterator<QueryNumber> itemIt = queryNumberList.iterator();
            while (itemIt != null && itemIt.hasNext()) {
                QueryNumber item = itemIt.next();
                if (debug) {
                    Log.d(logTag, "downloadOrUpdate  " + item.toString());
                }
                NumberInput qeq = new NumberInput();
                qeq.number = item.number;
                qeq.simId = item.simId;
                // A number counts as flagged only when ConfigManager2 reports state 1 for it.
                qeq.flagged = ConfigManager2.getInstance().getNumberState(item.number) == 1;
                qeq.contactName = item.contactName;
                qeq.date = item.date;
                qeq.callType = item.callType;
                qeq.date = item.date;
                qeq.duration = item.duration;
                qeq.callLogType = item.callLogType;
                qeq.contactNameMd5 = item.contactNameMd5;
                queryList.add(qeq);
            }
            // The conversion runs on the caller's thread. The download itself runs inside
            // DownloadTask.
            new DownloadTask(this, queryList, needPhotoUrl, phoneUrlSize, caller).execute();
        }
    }

    /** Downloads the list in batches of at most 50 numbers, then notifies the listener. */
    final void downloadInChunks(List<NumberInput> queryList, boolean needPhotoUrl,
                             int phoneUrlSize, IDownloadProcessListener caller) {
        // A null or empty list skips downloading, but the listener below is still told the work
        // finished.
        if (queryList != null && queryList.size() > 0) {
            if (debug) {
                Log.d(logTag, "list size = " + queryList.size());
            }
            if (queryList.size() > 50) {
                // Example with 120 numbers: the batches are [0,50), [50,100) and [100,120). The
                // loop stops when et reaches the list size.
                int st = 0;
                while (true) {
                    int et = st + 50;
                    if (et > queryList.size()) {
                        et = queryList.size();
                    }
                    // subList is a view onto queryList, so the list must not change size while the
                    // batches are sent.
                    List<NumberInput> queryList_smallerThanMaxSize = queryList.subList(st, et);
                    if (debug) {
                        Log.d(logTag, "st = " + st + ", et = " + et);
                        Log.d(logTag, "queryList = " + queryList_smallerThanMaxSize.toString());
                    }

                    downloadBatch(queryList_smallerThanMaxSize, needPhotoUrl, phoneUrlSize, caller);
                    if (et >= queryList.size()) {
                        break;
                    }
                    st = et;
                }
            } else {
                downloadBatch(queryList, needPhotoUrl, phoneUrlSize, caller);
            }
        }
        if(debug) {
            Logger2.debug(logTag, "IDownloadCallShowInterface onProcess --- 3 --- ");
        }
        if (caller != null) {
            // This is called once after all batches, not once per batch.
            caller.onFinished();
        }

    }

    private void downloadBatch(List<NumberInput> queryList, boolean needPhotoUrl, int phoneUrlSize, IDownloadProcessListener caller) {
        // Uses the global AppContext.context that FiltratorManager2.init sets, not the context
        // stored by init here. When needPhotoUrl is true, CacheMode.Must is used; otherwise
        // CacheMode.DoNot.
        NumberInfoManager.queryAndReport(AppContext.context, queryList, 105, -1, false,
                needPhotoUrl ? CacheMode.Must : CacheMode.DoNot, phoneUrlSize, new DownloadProgressForwarder(this, caller));
    }

    public synchronized List<NumberInfo> queryNumbersWithTimeout(List<QueryNumber> queryNumberList, long timeout) throws Exception {
        // A new single-thread executor is created for each call, so each query gets its own
        // worker.
        ExecutorService exec = Executors.newSingleThreadExecutor();

        Callable<List<NumberInfo>> call = new ItemConvertTask(this, queryNumberList);
        Future<List<NumberInfo>> future = exec.submit(call);
        try {
            // The timeout is in milliseconds. When it passes, TimeoutException reaches the caller.
            // Because the method is synchronized, other synchronized calls on this instance wait
            // up to that long.
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw e;
        } finally {
            if (exec != null) {
                // shutdownNow interrupts a worker that is still running, so abandoned queries do
                // not keep the thread alive.
                exec.shutdownNow();
            }
        }
    }

    public synchronized void submitRecords(String number, List<CallRecord> service, ICommonCallback caller) throws Exception {
        // Without a network connection, the callback gets false at once and no task is started.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (caller != null) {
                caller.onResult(false);
            }
            return;
        }
        new CallbackQueryTask(this, number, service, caller).execute();
    }
}
