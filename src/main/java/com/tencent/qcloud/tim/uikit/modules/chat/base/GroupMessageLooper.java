/*
 * Polls one group's message feed from the server on a background thread and feeds the fetched
 * messages into the chat one at a time. A seq -1 call to start made before paging begins schedules
 * a page request 3 s later. Each page request then fetches newer messages from newSeq and
 * reschedules itself after the server-given interval. Messages fetched with direction "new" go
 * into messageQueue, which the poll message drains one entry every 2 to 3 s into
 * GroupChatManagerKit. Both timers share one Handler, and destroy bumps mGeneration so work
 * already in flight stops rescheduling.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.component.chat.App;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageParser;

import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMessageLooper {

    private static final String TAG = "GroupMessageLooper";

    public static final String DIRECT_NEW = "new";
    public static final String DIRECT_OLD = "old";

    private static final int MESSAGE_WHAT_NEXT_PAGE = 1;
    private static final int MESSAGE_WHAT_LOOPER_POLL = 2;

    /**
     * isLoading makes start reject overlapping fetches. mGeneration is captured by each fetch and
     * callback and compared later. mPaging is set once page requests begin; after that, a seq -1
     * fetch no longer schedules the first page.
     */
    private volatile boolean isLoading;
    private volatile int mGeneration;
    private volatile boolean mPaging;

    /**
     * Taken from the first message of the latest non-empty batch fetched with seq -1 or direction
     * new. It stays -1 until such a batch arrives, so early page requests also send -1.
     */
    private long newSeq = -1;
    private String groupId = "";
    /**
     * Seconds between page requests, overwritten from next_interval in every parsed response, with
     * 20 used when the key is missing.
     */
    private volatile int mNextInterval = 20;

    /**
     * Concurrent queue because the network thread adds while the handler thread polls.
     */
    private final Queue<V2TIMMessage> messageQueue = new ConcurrentLinkedQueue<>();

    /**
     * Created without a Looper, so it binds to the Looper of the thread that constructs this
     * object, and every timed step below runs there.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MESSAGE_WHAT_NEXT_PAGE) {
                // With more than 20 messages still waiting to be shown, this fetch is skipped and
                // retried after the next interval.
                if (messageQueue.size() > 20) {
                    DDLog.i(TAG, "当前数据超过20，等待20秒再请求");
                    sendNextPageDelayed();
                }else{
                    DDLog.i(TAG, "请求最新一页数据");
                    mPaging = true;
                    final int generation = mGeneration;
                    // onError also fires synchronously when a fetch is already running, which
                    // keeps the page cycle alive. The generation check stops a reply that arrives
                    // after destroy from restarting it.
                    start(newSeq, DIRECT_NEW, new CallBack() {
                        @Override
                        public void onSuccess(List<V2TIMMessage> data) {
                            if (generation == mGeneration) sendNextPageDelayed();
                        }

                        @Override
                        public void onError(int code, String desc) {
                            if (generation == mGeneration) sendNextPageDelayed();
                        }
                    });
                }

            }else if(msg.what == MESSAGE_WHAT_LOOPER_POLL){
                // Shows one queued message per tick and keeps ticking only while more remain. An
                // empty queue ends the chain until the next new-direction fetch restarts it.
                V2TIMMessage message = messageQueue.poll();
                if (message != null) {
                    DDLog.i(TAG, "定时取数据");
                    GroupChatManagerKit.getInstance().addMessage(message);
                }
                if (messageQueue.size() > 0) {
                    sendLooperPollDelayed();
                }
            }
            return true;
        }
    });

    public GroupMessageLooper(String groupId) {
        this.groupId = groupId;
    }

    private void sendLooperPollDelayed() {
        // nextInt(2) is 0 or 1, so the delay is 2000 or 3000 ms.
        int delay = new Random().nextInt(2) * 1000 + 2000;
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOOPER_POLL, delay);
    }

    private void sendNextPageDelayed() {
        int delay;
        // The interval is in seconds: next_interval 5 gives 5000 ms, while 0 or a negative value
        // gives 20000 ms.
        if (mNextInterval <= 0) {
            delay = 20;
        }else{
            delay = mNextInterval;
        }
        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_NEXT_PAGE, delay * 1000L);
    }

    public void destroy(){
        mGeneration++;
        mPaging = false;
        isLoading = false;
        messageQueue.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void start(final long seq, final String direct, final CallBack callBack) {
        // The rejection is reported on the caller's thread with code 1.
        if (isLoading) {
            callBack.onError(1,"");
            return;
        }
        isLoading = true;
        final int generation = mGeneration;

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                DDLog.i(TAG, "seq: " + seq + " direct: " + direct);
                ApiResponse<String> response = App.getConfig().config().getChatGroupMsg(groupId, seq, direct).execute();
                if (response.isSucceed()) {
                    JSONArray array = null;
                    try {
                        JSONObject result = new JSONObject(response.getData());
                        mNextInterval = JsonUtils.getInt(result, "next_interval", 20);
                        array = JsonUtils.getJsonArray(result, "msgs");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List<V2TIMMessage> list = MessageParser.parser(array);
                    if (list != null && list.size() > 0) {
                        DDLog.i(TAG, "成功获取数据 size = " + list.size());
                        if (seq == -1 || DIRECT_NEW.equalsIgnoreCase(direct)) {
                            newSeq = list.get(0).getSeq();
                        }
                        if (DIRECT_NEW.equalsIgnoreCase(direct)) {
                            // Enqueued from the last element to the first, so list.get(0), the
                            // element that sets newSeq, is shown last.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                messageQueue.add(list.get(i));
                            }
                        }
                    }else{
                        DDLog.i(TAG, "成功获取数据 size = 0");
                    }
                    final List<V2TIMMessage> finalList = list;
                    // The caller's callback is posted even when destroy ran meanwhile; the
                    // generation check below only governs rescheduling.
                    AppExecutors.getInstance().mainThread().execute(() -> callBack.onSuccess(finalList));
                } else {
                    AppExecutors.getInstance().mainThread().execute(() -> callBack.onError(response.getErr(), response.getPrompt()));
                }
                // After destroy, isLoading was already reset and the handler cleared, so nothing
                // is scheduled.
                if (generation != mGeneration) {
                    return;
                }
                isLoading = false;
                // The first seq -1 fetch starts the page cycle in 3 s. A new-direction fetch
                // instead restarts the poll chain in 1 s, replacing any pending tick so only one
                // chain runs.
                if (seq == -1 && !mPaging) {
                    mHandler.removeMessages(MESSAGE_WHAT_NEXT_PAGE);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_NEXT_PAGE, 3000);
                }else{
                    if (DIRECT_NEW.equalsIgnoreCase(direct)) {
                        mHandler.removeMessages(MESSAGE_WHAT_LOOPER_POLL);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOOPER_POLL, 1000);
                    }
                }
            }
        });
    }

    public interface CallBack {
        void onError(int code, String desc);
        void onSuccess(List<V2TIMMessage> data);
    }
}
