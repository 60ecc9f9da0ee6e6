/*
 * Reports the outcome of two SDK callbacks as analytics events through UmengEvent: InitCallBack
 * records whether init succeeded, and Callback records whether a trade succeeded. Failures carry
 * their code and message joined into one string.
 */
package com.soldaren.wallpaper.ui.topic;

import com.soldaren.alibcsdk.DAlibcTradeCallback;
import com.soldaren.alibcsdk.DAlibcTradeInitCallback;
import com.soldaren.wallpaper.kernel.UmengEvent;

import java.util.HashMap;

class AlibcSdkCallBack {
    public static class InitCallBack implements DAlibcTradeInitCallback{

        @Override
        public void onFailure(int i, String s) {
            UmengEvent.logAlibcSDKInit("failed");
            // A failure sends two events: the plain "failed" status, then the detail. For example,
            // code 5 and msg "x" give "code == 5 msg == x".
            UmengEvent.logAlibcSDKInitFailed("code == " + i + " msg == " + s);
        }

        @Override
        public void onSuccess() {
            UmengEvent.logAlibcSDKInit("success");
        }
    }



    public static class Callback implements DAlibcTradeCallback {
        @Override
        public void onTradeSuccess() {
            // The map holds one fixed entry, so every trade success logs the same payload.
            HashMap<String, String> map = new HashMap<>();
            map.put("success", "success");
            UmengEvent.logTaokeGoods(map);
        }

        @Override
        public void onFailure(int code, String msg) {
            UmengEvent.logTaokeGoodsFailed("code == " + code + " msg == " + msg);
        }
    }

}
