/*
 * Receives register, command and message callbacks from the MiPush SDK and forwards message
 * content to DDPushManager. Pass-through content goes to dealWithCustomMessage with channel
 * "xiaomi", which may post a local album notification. A tapped SDK notification goes to
 * dealWithNotification, which opens the album. The remaining callbacks only record the latest
 * registration id, alias, topic, user account or accept-time window in this receiver instance's
 * fields.
 */
package com.soldaren.wallpaper.utils.push;

import android.content.Context;
import android.text.TextUtils;

import com.soldaren.common.log.DDLog;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Holds the latest registration id. It is set only when a register command returns result code
     * 0.
     */
    private String mRegId;
    /**
     * Holds the content of the last message handled. Each arrival, click or pass-through
     * overwrites it.
     */
    private String mMessage;

    private String mUserAccount;
    private String mTopic;
    private String mAlias;

    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mReason;

    private final static String TAG = MiPushMessageReceiver.class.getSimpleName();

    private long mResultCode = -1;

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Arguments are read defensively: a null or short list leaves the value null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0) {
                // On failure mRegId keeps its previous value, possibly null, and the log below
                // prints that value.
                mRegId = cmdArg1;
            }
        }

        DDLog.d(TAG, "receiver register result. reg_id = " + mRegId);
    }

    /**
     * 发送命令消息的返回结果
     * @param context 上下文
     * @param message 命令消息内容
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // 注册开发者帐号返回结果
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                // 保存注册id，并用它设置账户
                mRegId = cmdArg1;
                // After a successful registration, the registration id itself is passed as the
                // user account.
                MiPushClient.setUserAccount(context, mRegId, "");
            }
        }
        // 给开发者帐号设置别名返回结果
        else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        }
        // 给开发者帐号回收别名返回结果
        else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        }
        // 给开发者帐号订阅消息主题返回结果
        else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        }
        // 给开发者帐号取消订阅消息主题返回结果
        else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        }
        // 给开发者帐号设置可接收消息返回结果
        else if ("accept-time".equals(command)) {
            // accept-time carries two arguments, the start and the end of the window in which
            // messages are accepted.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * 收到通知消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        DDLog.d(TAG, "MiPush message arrived.");
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is recorded; the
        // others stay unchanged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    /**
     * 点击通知消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        DDLog.d(TAG, "MiPush message clicked.");
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        // Null content is not forwarded. An empty string is forwarded, and dealWithNotification
        // then fails to parse it and logs the error.
        if (mMessage != null) {
            DDPushManager.Ins.dealWithNotification(context, mMessage);
        }
    }

    /**
     * 收到透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (message != null) {
            mMessage = message.getContent();
            // Null or empty content is dropped here instead of reaching the JSON parse in
            // dealWithCustomMessage.
            if (mMessage != null && mMessage.length() != 0) {
                DDPushManager.Ins.dealWithCustomMessage(context, mMessage, "xiaomi");
            }
            return;
        }

        return;
    }
}
