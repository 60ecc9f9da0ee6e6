/*
 * Paged list model that loads items off the main thread and applies results on it. retrieveData
 * counts the request, announces a begin-load event and runs loadListData on the network-IO
 * executor. loadListData serves the first page from a valid MelnodexCache, or fetches bytes with
 * getListContent and parses them with parseContent. The outcome is posted through retrieveFinish
 * as a Message to mHandler. On the main thread, handleMessage replaces or appends mData, advances
 * mPage, saves the cache and notifies listeners through dispatchListener. Forced refreshes bypass
 * the cache and replace the list, and results of ordinary loads that began before the last
 * successful forced refresh completed are dropped.
 */
package com.soldaren.common.duoduolist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.UiThread;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MelnodexList<T> implements AdapterData<T> {
    private static final String TAG = "MelnodexList";

    private static final String KEY_FORCE_RETRIEVE = "key_force_retrieve";
    private static final String KEY_NEED_UPDATE_CACHE = "key_need_update_cache";
    private static final String KEY_RETRIEVE_START_TIME = "key_retrieve_start_time";

    /**
     * Values of Message.what and of the code passed to listeners. The MORE variants mark
     * page-append loads, and the FAIL variants decrement the in-flight count.
     */
    public static final int MESSAGE_SUCCESS_RETRIEVE_DATA = 0;
    public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
    public static final int MESSAGE_FAIL_RETRIEVE_MORE_DATA = 2;
    public static final int MESSAGE_SUCCESS_RETRIEVE_MORE_DATA = 32;
    public static final int MESSAGE_BEGIN_LOAD_LIST = 31;

    protected int mPage = 0;
    protected int mPageSize = 20;
    protected int mRetrievingCount = 0; //只有全为0时，才允许新的刷新动作。
    protected int mID; //列表的id

    private boolean mForceRetrieve = false;
    private long mForceRetrieveSuccessEndTime = 0; //记录最后一次强制刷新成功的时间，完成时间在刷新动作之前的刷新都将被忽略。

    /**
     * Slot 0 is reserved for the listener given to setListener and may hold a null placeholder;
     * addListener appends after it.
     */
    private List<IMelnodexListListener> mListeners = null;
    protected MyArrayList<T> mData;
    /**
     * Optional. When null, every load goes to the network and results are never saved.
     */
    protected MelnodexCache<MyArrayList<T>> mCache;

    public MelnodexList(int id) {
        mID = id;
        // getDefaultPage runs from the constructor, so mPage starts at the subclass's default
        // page.
        mPage = getDefaultPage();
    }

    /**
     * Returning null and throwing are both handled as a parse failure.
     */
    protected abstract MyArrayList<T> parseContent(InputStream in);

    /**
     * Runs on the network-IO thread; a null result is reported as a failed load.
     */
    protected abstract byte[] getListContent(boolean bForceRetrieve);

    private void notifyListUpdate(int what) {
        if (mListeners != null && mListeners.size() > 0) {
            for (IMelnodexListListener l : mListeners) {
                // Skips the null placeholder that setListener and addListener may leave in slot 0.
                if (l != null) {
                    l.onListUpdate(MelnodexList.this, what);
                }
            }
        }
    }

    public void setListener(IMelnodexListListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<IMelnodexListListener>();
        }
        // Ensures slot 0 exists so set(0, ...) cannot throw and appended listeners stay after it.
        if (mListeners.size() == 0) {
            mListeners.add(null);
        }
        mListeners.set(0, listener);
    }

    private void saveCache(MyArrayList<T> data) {
        try {
            // Exceptions are swallowed because this runs on a bare background thread started by
            // handleMessage.
            mCache.writeCache(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyBeginLoad() {
        // dispatchListener posts to the main thread, so listeners see the begin-load code
        // asynchronously.
        dispatchListener(MESSAGE_BEGIN_LOAD_LIST);
    }

    // 从网络或者缓存中获取列表数据，传递给handler对象。
    private void loadListData(boolean bMore, boolean bForceRetrieve, final long beginRetrieveTime) {
        byte[] content; // 保存获取的列表数据
        MyArrayList<T> data = null; // 解析获取的列表数据，保存到列表中

        // The cache is consulted only for a first-page, non-forced load. Note that
        // isCacheOutOfDate also consumes a pending setForceOld.
        if (!bMore && !bForceRetrieve) {
            if (mCache != null && !mCache.isCacheOutOfDate()) {
                DDLog.d(TAG, "MelnodexList: cache is available! Use Cache!");
                data = mCache.readCache(); // 如果没有超过失效时间，从缓存中读取数据
                // A null read falls through to the network just as an expired cache does.
                if (data != null) {
                    DDLog.d(TAG, "Read MelnodexList Cache Success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
                    retrieveFinish(MESSAGE_SUCCESS_RETRIEVE_DATA, data, false, false, beginRetrieveTime);
                    return;
                }
            }
            DDLog.d(TAG, "MelnodexList: cache is out of date or cache failed!");
        }

        content = getListContent(bForceRetrieve); // 从服务器获取数据
        if (content == null) {
            DDLog.d(TAG, "MelnodexList: getListContent from network Failed!");
            int what = bMore ? MESSAGE_FAIL_RETRIEVE_MORE_DATA : MESSAGE_FAIL_RETRIEVE_DATA;
            // A network failure never asks for a cache update. The force flag is still passed on
            // so handleMessage can clear it.
            retrieveFinish(what, null, bForceRetrieve, false, beginRetrieveTime);
            return;
        }

        try {
            InputStream in = new ByteArrayInputStream(content);
            data = parseContent(in);
        } catch (Exception e) {
            // The raw response is included in the error report so the content that failed to parse
            // can be inspected.
            String errMsg = "parse MelnodexList error! " + e.getMessage() + "  " + new String(content);
            StatisticsHelper.reportError(BaseApplication.getContext(), errMsg);
            data = null;
        }

        if (data != null) {
            DDLog.d(TAG, "MelnodexList: Read from network Success! data parsing success! send MESSAGE_SUCCESS_RETRIEVE_DATA");
            int what = bMore ? MESSAGE_SUCCESS_RETRIEVE_MORE_DATA : MESSAGE_SUCCESS_RETRIEVE_DATA;
            // needUpdateCache is true only here, so data that came from the cache is never written
            // back.
            retrieveFinish(what, data, bForceRetrieve, true, beginRetrieveTime);
        } else {
            DDLog.d(TAG, "MelnodexList: Read from network Success, but parse FAILED! send MESSAGE_FAIL_RETRIEVE_DATA");
            int what = bMore ? MESSAGE_FAIL_RETRIEVE_MORE_DATA : MESSAGE_FAIL_RETRIEVE_DATA;
            retrieveFinish(what, null, bForceRetrieve, false, beginRetrieveTime);
        }
    }

    public void addListener(IMelnodexListListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<IMelnodexListListener>();
        }
        if (mListeners.size() == 0) {
            mListeners.add(null);
        }
        mListeners.add(listener);
    }

    /**
     * Always posts rather than calling directly, so listeners run after the current main-thread
     * work even when called from the main thread.
     */
    @UiThread
    public void dispatchListener(int what) {
        final int msgWhat = what;
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                notifyListUpdate(msgWhat);
            }
        });
    }

    // 强制刷新，无视缓存
    public void forceRetrieveData() {
        // Blocks only a second forced refresh; an ordinary load may still be in flight, so
        // mRetrievingCount can reach 2.
        if(isForceRetrieving()) {
            return;
        }
        mForceRetrieve = true;
        retrieveData(mForceRetrieve);
    }

    public MyArrayList<T> getData() {
        return mData;
    }

    @Override
    public T getListData(int position) {
        // Out-of-range positions and a missing list both give null instead of throwing.
        if (mData == null || position < 0 || position >= mData.size()) {
            DDLog.d(TAG, "getListData: null");
            return null;
        }
        DDLog.d(TAG, "getListData: pos");
        return mData.get(position);
    }

    public int getListID() {
        return mID;
    }

    @Override
    public int getListSize() {
        if (mData == null)
            return 0;
        return mData.size();
    }

    public int getPageSize() {
        return mPageSize;
    }

    protected void handleMessage(Message msg) {
        MyArrayList<T> list = null;
        boolean forceRetrieve = false;
        boolean needUpdateCache = false;
        long beginRetrieveTime = 0;
        // The unchecked cast and the Bundle reads are guarded. On failure the defaults (null list,
        // false, false, 0) are used.
        try {
            list = (MyArrayList<T>) msg.obj;
            if (msg.getData() != null) {
                forceRetrieve = msg.getData().getBoolean(KEY_FORCE_RETRIEVE);
                needUpdateCache = msg.getData().getBoolean(KEY_NEED_UPDATE_CACHE);
                beginRetrieveTime = msg.getData().getLong(KEY_RETRIEVE_START_TIME);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "handleMessage: " + e.getMessage());
        }
        DDLog.d(TAG, "handleMessage: message.what = " + msg.what);
        DDLog.d(TAG, "handleMessage: forceRetrieve = " + forceRetrieve);
        DDLog.d(TAG, "handleMessage: needUpdateCache = " + needUpdateCache);
        DDLog.d(TAG, "handleMessage: retrieveStartTime = " + beginRetrieveTime);

        switch (msg.what) {
            case MESSAGE_SUCCESS_RETRIEVE_DATA:
            case MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
                // Each success or failure balances the increment made in retrieveData.
                mRetrievingCount--;
                if (forceRetrieve) {
                    mForceRetrieve = false;
                    // Later ordinary results are compared against this end time.
                    mForceRetrieveSuccessEndTime = System.currentTimeMillis();
                } else {
                    // Example: an ordinary load begins at t=1000 and a forced refresh succeeds at
                    // t=1500. That result arrives later, 1000 < 1500, so its data is discarded,
                    // but listeners are still notified with the code.
                    if (beginRetrieveTime < mForceRetrieveSuccessEndTime) {
                        dispatchListener(msg.what);
                        return;
                    }
                }
                if (list != null) {
                    updateData(forceRetrieve, list);
                    if (forceRetrieve) {
                        // After a forced refresh, mPage points at the page after the default one,
                        // ready for the next append. An ordinary success moves it forward by one.
                        mPage = getDefaultPage() + 1;
                    } else {
                        mPage++;
                    }
                    // When updateData appended, these take the newest page's values, so hasMore
                    // reflects the last page loaded.
                    mData.hasMore = list.hasMore;
                    mData.baseURL = list.baseURL;
                    mData.fromNet = needUpdateCache;

                    // The saved list is the whole merged mData, not just the page just received.
                    if (needUpdateCache && mCache != null) {
                        // 如果需要更新缓存，则保存缓存。
                        final MyArrayList<T> listFinal = (MyArrayList<T>) mData.clone();
                        // The cache is written off the main thread, from a copy of the list.
                        new Thread() {
                            @Override
                            public void run() {
                                saveCache(listFinal);
                            }
                        }.start();
                    }
                }
                dispatchListener(msg.what);
                break;
            // This case dispatches without touching the counter or force flag. notifyBeginLoad
            // uses dispatchListener directly rather than this message.
            case MESSAGE_BEGIN_LOAD_LIST:
                dispatchListener(msg.what);
                break;
            case MESSAGE_FAIL_RETRIEVE_DATA:
            case MESSAGE_FAIL_RETRIEVE_MORE_DATA:
            // Unknown codes fall here too, so they also decrement the counter and clear the force
            // flag.
            default:
                mRetrievingCount--;
                mForceRetrieve = false;
                dispatchListener(msg.what);
                break;
        }
    }

    //列表为null时认为有更多数据
    public boolean hasMoreData() {
        return (mData == null || mData.hasMore);
    }

    public boolean isEmptyList() {
        return (mData == null || mData.size() == 0);
    }

    public boolean isForceRetrieving() {
        return mForceRetrieve;
    }

    public boolean isFromNet() {
        return (mData != null && mData.fromNet);
    }

    public boolean isRetrieving() {
        // Counts ordinary and forced loads alike.
        return (mRetrievingCount > 0);
    }

    public void removeAllListener() {
        if (mListeners == null || mListeners.size() == 0) {
            return;
        }
        // Also removes slot 0, so the next setListener or addListener recreates the placeholder.
        mListeners.clear();
    }

    public void removeListener(IMelnodexListListener listener) {
        if (mListeners == null || mListeners.size() == 0) {
            return;
        }
        mListeners.remove(listener);
    }

    /**
     * 从服务器或者本地读取数据
     */
    public void retrieveData() {
        // An ordinary load is skipped while any load, forced or not, is in flight.
        if(isRetrieving()) {
            return;
        }
        retrieveData(false);
    }

    // 本地或者从网络获取数据结束后，发送结果message给handler
    protected void retrieveFinish(int what, MyArrayList<T> list, boolean forceRetrieve, boolean needUpdateCache, long beginRetrieveTime) {
        Message msg = mHandler.obtainMessage(what, list);
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FORCE_RETRIEVE, forceRetrieve);
        bundle.putBoolean(KEY_NEED_UPDATE_CACHE, needUpdateCache);
        bundle.putLong(KEY_RETRIEVE_START_TIME, beginRetrieveTime);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    public void setData(MyArrayList<T> data) {
        mData = data;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setPageSize(int size) {
        mPageSize = size;
    }

    protected void updateData(boolean bRefresh, MyArrayList<T> data) {
        // Example: with 20 items held, a non-refresh page of 20 is appended, giving 40. A refresh,
        // or an empty or missing list, is replaced by the new page.
        if (mData == null || mData.size() == 0 || bRefresh) {
            mData = data;
        } else {
            mData.addAll(data);
        }
    }

    /**
     * Bound to the main looper, so handleMessage, and with it every change to mData, mPage and the
     * counters, runs on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MelnodexList.this.handleMessage(msg);
        }
    };

    protected void retrieveData(final boolean bForceRetrieve) {
        // Incremented on the caller's thread before any background work starts, so isRetrieving is
        // true immediately.
        mRetrievingCount++;
        AppExecutors.getInstance().mainThread().execute(() -> notifyBeginLoad());

        final long beginTime = System.currentTimeMillis();
        // A non-forced load with items already present counts as a "more" load. It skips the
        // cache, its result is appended and it uses the MORE message codes.
        final boolean bMore = (!bForceRetrieve && mData != null && mData.size() > 0);
        AppExecutors.getInstance().networkIO().execute(() -> loadListData(bMore, bForceRetrieve, beginTime));
    }

    /**
     * @return 被请求列表的默认页面
     */
    protected int getDefaultPage() {
        // This is called from the MelnodexList constructor, so an override runs before the
        // subclass's own fields are initialised.
        return 0;
    }
}
