package com.soldaren.component.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.component.chat.ui.ChatActivity;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * 新消息的系统通知，点击打开对应会话
 */
public class MessageNotification {
    private static final String TAG = MessageNotification.class.getSimpleName();

    private static class InstanceHolder {
        private static final MessageNotification instance = new MessageNotification();
    }

    public static MessageNotification getInstance() {
        return InstanceHolder.instance;
    }

    private MessageNotification() {
    }

    /**
     * Posts one notification per conversation (a newer message replaces the older one). Nothing is
     * posted for a null message, a group tip, or while the app's config turns chat notices off.
     */
    public void notify(V2TIMMessage msg) {
        if (msg == null || msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS
                || !App.getConfig().config().isChatNotify()) {
            return;
        }
        Context context = BaseApplication.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelId = App.getConfig().config().getOPPOChannelId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "私信", NotificationManager.IMPORTANCE_HIGH));
        }

        boolean group = !TextUtils.isEmpty(msg.getGroupID());
        String chatId = group ? msg.getGroupID() : msg.getSender();
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(group ? 2 : 1);
        chatInfo.setId(chatId);
        chatInfo.setChatName(TextUtils.isEmpty(msg.getNickName()) ? msg.getSender() : msg.getNickName());
        chatInfo.setChatSrc("notification");
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, chatId == null ? 0 : chatId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String content = msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT && msg.getTextElem() != null
                ? msg.getTextElem().getText() : "[新消息]";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(chatInfo.getChatName())
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(TAG, chatId == null ? 0 : chatId.hashCode(), builder.build());
    }
}
