/*
 * Resolves phone numbers to a trade name and a mark through the number-identification SDK and
 * caches each FilterInfo by number. asyncQueryNumberInfo answers on the main thread, either
 * immediately from the cache or from a QueryTask whose result is cached and passed to every
 * registered listener. syncQueryNumberTrade runs the same lookup on the calling worker thread and
 * returns it without notifying listeners. initSdk configures the SDK once, when the singleton is
 * built.
 */
package com.soldaren.ringtone.base.filtrator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.qihoo.blockdroid.sdk.QHSDKContext;
import com.qihoo.blockdroid.sdk.i.CoveredRegion;
import com.qihoo.blockdroid.sdk.i.INumberApp;
import com.qihoo.blockdroid.sdk.i.IQHSDKInnerMethod;
import com.qihoo360.mobilesafe.identify.number.data.CloudMarkInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.NumberInfoSdk;
import com.qihoo360.mobilesafe.identify.number.data.QueryNumSdk;
import com.qihoo360.mobilesafe.identify.number.data.TradeInfoSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 筛选器
 */
public class FiltratorManager {
    /**
     * Volatile for the double-checked locking in getInstance. The instance keeps the Context from
     * the first call.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FiltratorManager instance;
    /**
     * Keyed by phone number. Results without a trade name or mark are cached too, so a cached
     * number is not looked up again.
     */
    private ConcurrentHashMap<String, FilterInfo> filterCache;
    private List<FiltratorListener> listeners;
    private Context context;
    private  Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts to the main looper so that the worker-thread path in syncQueryNumberTrade runs
     * onInfoChanged on the main thread.
     */
    private void postInfoUpdate(final FilterInfo info){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onInfoChanged(info);
            }
        });
    }

    /**
     * Never returns null. It always returns a FilterInfo carrying the number, and an exception
     * leaves only the number set. A non-empty name from queryTradeName ends the lookup with no
     * mark. Otherwise the SDK's cached number info supplies the trade name and the first mark
     * type. Only when both are empty does it query the cloud for the number, with a timeout
     * argument of 3000.
     */
    private FilterInfo lookupNumberInfo(String number){
        FilterInfo info = new FilterInfo();
        info.setNumber(number);

            try {
                INumberApp app = QHSDKContext.getNumberApp();
                String trade = app.queryTradeName(number);

                if(!TextUtils.isEmpty(trade)){
                    info.setTrade(trade);
                    return info;
                }
                String mark = null;
                NumberInfoSdk sdk = app.queryCachedNumberInfo(number);

                if (sdk != null) {
                    TradeInfoSdk trdInfo = sdk.tradeInfo;
                    if (trdInfo != null) {
                        trade = trdInfo.name;
                    }
                    ArrayList<CloudMarkInfoSdk> marks = sdk.markInfos;
                    if (marks != null && marks.isEmpty() == false) {
                        mark = sdk.markInfos.get(0).markType;
                    }
                }

                if (TextUtils.isEmpty(trade) && TextUtils.isEmpty(mark)) {
                    //needs network
                    QueryNumSdk queryNum = new QueryNumSdk();
                    queryNum.number = number;
                    List<QueryNumSdk> lstDown = new ArrayList<QueryNumSdk>();
                    lstDown.add(queryNum);
                    List<NumberInfoSdk> lstSdkInfo = app.queryCloudDirectlyForBaseInfo(lstDown, 3000);
                    if (lstSdkInfo != null && lstSdkInfo.isEmpty() == false) {
                        NumberInfoSdk tmpSdkNum = lstSdkInfo.get(0);
                        if (tmpSdkNum != null) {
                            TradeInfoSdk trdItem = tmpSdkNum.tradeInfo;
                            if (trdItem != null) {
                                trade = trdItem.name;
                            }
                            ArrayList<CloudMarkInfoSdk> markItem = tmpSdkNum.markInfos;
                            if (markItem != null && markItem.isEmpty() == false) {
                                mark = tmpSdkNum.markInfos.get(0).markType;
                            }
                        }
                    }
                    // A cloud hit is passed to app.download and set on the info. When the cloud
                    // also finds nothing, trade and mark stay unset.
                    if (!TextUtils.isEmpty(trade) || !TextUtils.isEmpty(mark)) {
                        app.download(lstDown, null, null);
                        info.setTrade(trade);
                        info.setMark(mark);
                    }

                } else {
                    info.setTrade(trade);
                    info.setMark(mark);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return info;
    }

    private FiltratorManager(Context context) {
        this.context = context;
        filterCache = new ConcurrentHashMap<>();
        listeners = new ArrayList<>();
        initSdk();
    }

    /**
     * Sets the SDK cache directory to files/numberInfo, the CN region and the ID from
     * DeviceIdentifier.getUniqueId, then calls init. An init exception is printed and the manager
     * is still created. The callback supplies the IMEI and the SDK level, and returns 0 for card
     * count, phone type and contact checks.
     */
    private void initSdk() {
        File path = new File(context.getFilesDir(), "numberInfo");

        QHSDKContext.setNumberInfoCachePath(path.getAbsolutePath());

        QHSDKContext.setCoverdRegion(CoveredRegion.CN);

        QHSDKContext.setUniqId(DeviceIdentifier.getUniqueId(context));

        try {
            QHSDKContext.init(context.getApplicationContext(), new IQHSDKInnerMethod() {
                @Override
                public String getImei() {
                    return DeviceIdentifier.getImei(context);
                }

                @Override
                public String getRomVersion() {
                    return String.valueOf(Build.VERSION.SDK_INT);
                }

                @Override
                public int getAvailableCardCount() {
                    return 0;
                }

                @Override
                public int getPhoneType(int i) {
                    return 0;
                }

                @Override
                public int isContact(String s) {
                    return 0;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Caches only a non-null result with a non-empty number, but calls every listener with
     * whatever it receives.
     */
    private void deliverResult(FilterInfo info){
        if(info!=null&&!TextUtils.isEmpty(info.getNumber()))
            filterCache.put(info.getNumber(),info);
        for(FiltratorListener listener:listeners){
            listener.onGetTradeName(info);
        }
        onInfoChanged(info);
    }

    /**
     * The unlocked check skips the lock once the instance exists, and the second check inside the
     * lock stops two first callers from both constructing it. Later calls ignore their context.
     */
    public static FiltratorManager getInstance(Context context){
        if(instance==null){
            synchronized (FiltratorManager.class){
                if(instance==null){
                    instance = new FiltratorManager(context);
                }
            }
        }
        return instance;
    }

    @MainThread
    public void asyncQueryNumberInfo(String number) {
        if(TextUtils.isEmpty(number))
            return ;
        // A cache hit is delivered synchronously within this call. A miss starts a new QueryTask,
        // so repeated calls for the same uncached number each run their own lookup.
        if(filterCache.containsKey(number)){
            FilterInfo info = filterCache.get(number);
            deliverResult(info);
        }else{
            QueryTask task = new QueryTask();
            task.execute(number);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class QueryTask extends AsyncTask<String,Void,FilterInfo>{
        private String lastNumber;
        @Override
        protected FilterInfo doInBackground(String... params) {
            String number = params[0];
            lastNumber = number;
            return lookupNumberInfo(number);
        }

        @Override
        protected void onPostExecute(FilterInfo filterInfo) {
            super.onPostExecute(filterInfo);

            if(filterInfo!=null)
                deliverResult(filterInfo);
        }
    }

    /**
     * Reads only the cache and never starts a lookup. Returns null for an empty number or one not
     * yet looked up.
     */
    @Nullable
    public FilterInfo queryNumberTradeFromCache(String number) {
        if(TextUtils.isEmpty(number))
            return null;
        return filterCache.get(number);
    }

    private void onInfoChanged(FilterInfo info ){
    }

    public void registerFiltratorListener(FiltratorListener listener){
        if(listener!=null&&!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * Synchronized, so callers look up one number at a time, and a second call for the same number
     * finds the first result in the cache. It blocks for the full lookup, which can include the
     * cloud query.
     */
    @WorkerThread
    public synchronized FilterInfo syncQueryNumberTrade(String number){
        if(TextUtils.isEmpty(number)){
            return null;
        }
        FilterInfo info;
        if(filterCache.containsKey(number)){
            info = filterCache.get(number);
            return info;
        }

        info = lookupNumberInfo(number);
        filterCache.put(number,info);
        postInfoUpdate(info);
        return info;
    }

    public void unregisterFiltratorListener(FiltratorListener listener){
        listeners.remove(listener);
    }

    public interface FiltratorListener{
        void onGetTradeName(FilterInfo info);
    }
}
