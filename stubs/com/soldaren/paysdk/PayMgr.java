// Stand-in for the maker's pay SDK com.soldaren.paysdk (not served here): billing answers unpaid. No WeChat pay SDK is here, so checkEnv reports the channel unusable and pay() starts no payment; nothing here marks an order paid.
package com.soldaren.paysdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class PayMgr {
    private static final String TAG = "PayMgr";

    /** Kind of the order being paid: 1 VIP, 2 coin recharge (set by the caller before paying). */
    public static int ORDER_TYPE;

    private static final PayMgr sInstance = new PayMgr();

    private String wxAppId;

    private PayMgr() {
    }

    public static PayMgr getInstance() {
        return sInstance;
    }

    public void setOrderType(int orderType) {
        ORDER_TYPE = orderType;
    }

    public void initWxSDK(Context context, String appId) {
        wxAppId = appId;
    }

    /** Whether the channel can take a payment here: never, as no pay SDK is present. */
    public boolean checkEnv(PayChannel channel) {
        return false;
    }

    /** Starts no payment (the channel is unusable); the order stays unpaid. */
    public void pay(PayChannel channel, JSONObject order) {
        Log.w(TAG, "pay: " + channel + " is not available here, order left unpaid");
    }
}
