package com.soldaren.component.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.service.IChatService;
import com.melnodex.componentbase.chat.service.ILoginCallBack;
import com.soldaren.component.chat.ui.BlackListActivity;
import com.soldaren.component.chat.ui.ChatFragment;
import com.soldaren.stubserver.StubServer;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Chat through the chat component: IM login, the chat page's input and message list, the
 * conversation list and the black list, over the in-memory IM service, which names accounts as
 * the app's server (its stand-in) keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    private IChatService service;

    /** IM start (as ChatHelper does it before each IM login), then login, on the app's service. */
    private void login(String userId) {
        service = ChatComponent.Ins.service();
        service.init();
        service.login(userId, "sig-" + userId, new ILoginCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
        assertTrue(service.isLogin());
    }

    /** Opens a one-to-one chat page with peerId, types text and taps send; returns the page. */
    private ChatLayout send(AppCompatActivity activity, String peerId, String text) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(1);
        chatInfo.setId(peerId);
        chatInfo.setChatName(peerId);
        ChatFragment fragment = ChatFragment.newInstance(chatInfo, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ChatLayout chatLayout = fragment.getView().findViewById(R.id.chat_layout);
        InputLayout input = chatLayout.getInputLayout();
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
        return chatLayout;
    }

    private static ConversationInfo firstConversation(AppCompatActivity activity) {
        ConversationLayout conversations = new ConversationLayout(activity);
        conversations.initDefault();
        conversations.loadConversation(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
        // Row 0 is the list header.
        return conversations.getConversationList().getAdapter().getItem(1);
    }

    @Test
    public void sentMessageShowsInTheChatAndInBothConversationLists() throws Exception {
        StubServer.shared();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        login("wp_1001");
        ChatLayout chatLayout = send(activity, "wp_1003", "你好");

        MessageInfo sent = ((MessageListAdapter) chatLayout.getMessageLayout().getAdapter()).getItem(1);
        assertEquals("你好", sent.getExtra());
        assertEquals(MessageInfo.MSG_STATUS_SEND_SUCCESS, sent.getStatus());
        // the sender's own message shows in its bubble on the right
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chatLayout.getMessageLayout();
        TextView bubble = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.msg_content_tv);
        assertEquals("你好", bubble.getText().toString());
        int[] at = new int[2];
        bubble.getLocationInWindow(at);
        assertTrue(bubble.getHeight() > 0 && at[0] > list.getWidth() / 2);
        ConversationInfo mine = firstConversation(activity);
        assertEquals("wp_1003", mine.getId());
        assertEquals("城市夜行", mine.getTitle());
        assertEquals("你好", mine.getLastMessageText());

        // The peer logs in on this device and finds it unread.
        service.logout();
        login("wp_1003");
        ConversationInfo theirs = firstConversation(activity);
        assertEquals("wp_1001", theirs.getId());
        assertEquals("山野拾光", theirs.getTitle());
        assertEquals(1, theirs.getUnRead());
    }

    @Test
    public void messageToSomeoneWhoBlockedTheSenderFails() throws Exception {
        StubServer.shared();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        login("wp_1002");
        BlackManager.getInstance().logout();
        BlackManager.getInstance().loadBlackList();
        BlackManager.getInstance().addBlack("wp_1004");
        // The black list names the blocked account.
        BlackListActivity blackList = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        RecyclerView rows = blackList.findViewById(R.id.list_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("喵星人日记", ((TextView) rows.getChildAt(0).findViewById(R.id.member_name)).getText().toString());
        service.logout();

        login("wp_1004");
        ChatLayout chatLayout = send(activity, "wp_1002", "在吗");

        MessageInfo sent = ((MessageListAdapter) chatLayout.getMessageLayout().getAdapter()).getItem(1);
        assertEquals(MessageInfo.MSG_STATUS_SEND_FAIL, sent.getStatus());
    }

    @Test
    public void reportOfAUserSendsTheReasonTyped() throws Exception {
        StubServer server = StubServer.shared();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        App.getConfig().config().reportChat(activity, 1003);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.soldaren.common.R.id.text_et)).setText("发广告");
        dialog.findViewById(com.soldaren.common.R.id.rightButton).performClick();

        assertTrue(waitFor(() -> !server.store().logsOf("report_chat_user").isEmpty()));
        List<JsonObject> reports = server.store().logsOf("report_chat_user");
        JsonObject sent = reports.get(reports.size() - 1).getAsJsonObject("params");
        assertEquals("发广告", sent.get("content").getAsString());
    }
}
