package com.soldaren.wallpaper.ui.circles;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.component.chat.ui.ChatActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Circles against the server stand-in: a signed-in user joins (follows) a circle from its detail
 * page, and opens the circle's group chat from it and sends a message.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclesJobsTest {

    @Test
    public void joiningACircleFromItsPageFollowsIt() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WallpaperLoginUtils.getInstance().phoneLogin(host, "13900002222", null);
        assertTrue("signed in", waitFor(() -> WallpaperLoginUtils.getInstance().isLogin()));

        CirclesData circle = new CirclesData();
        circle.setId(1);
        circle.setName("风光摄影");
        CirclesDetailActivity.start(host, circle);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CirclesDetailActivity.class.getName(), next.getComponent().getClassName());
        CirclesDetailActivity page = Robolectric.buildActivity(CirclesDetailActivity.class, next).setup().get();
        assertFalse(CircleFollowManager.getInstance().isFollowed(1));

        View follow = page.findViewById(R.id.circles_follow_btn);
        // The page's first tap sets the button's own follow action; the second follows.
        follow.performClick();
        follow.performClick();
        assertTrue("the circle is joined", waitFor(() -> CircleFollowManager.getInstance().isFollowed(1)));
    }

    @Test
    public void signedInUserSendsAMessageInTheCirclesGroupChat() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // an account signed in earlier signs out, and out of chat with it
        WallpaperLoginUtils.getInstance().logout();
        assertFalse(ChatComponent.Ins.service().isLogin());
        WallpaperLoginUtils.getInstance().phoneLogin(host, "13900003333", null);
        assertTrue("signed in to chat with the app", waitFor(() -> ChatComponent.Ins.service().isLogin()));
        assertEquals(TIMUtils.getTimId(WallpaperLoginUtils.getInstance().getUserId()), V2TIMManager.getInstance().getLoginUser());

        // reached by its own intent: CirclesActivity's list is mended elsewhere (issue 19)
        CirclesData circle = new CirclesData();
        circle.setId(1);
        CirclesDetailActivity.start(host, circle);
        CirclesDetailActivity page = Robolectric.buildActivity(CirclesDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> page.findViewById(R.id.group_chat_btn).isShown()));
        Thread.sleep(600);
        page.findViewById(R.id.group_chat_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertTrue("the group chat opens", waitFor(() -> chat.findViewById(com.tencent.qcloud.tim.uikit.R.id.chat_layout) != null));

        ChatLayout chatLayout = chat.findViewById(com.tencent.qcloud.tim.uikit.R.id.chat_layout);
        InputLayout input = chatLayout.getInputLayout();
        ((EditText) input.getChildAt(0)).setText("大家好");
        input.getChildAt(1).performClick();
        MessageListAdapter messages = (MessageListAdapter) chatLayout.getMessageLayout().getAdapter();
        MessageInfo sent = messages.getItem(messages.getItemCount() - 1);
        assertEquals("大家好", sent.getExtra());
        assertEquals(MessageInfo.MSG_STATUS_SEND_SUCCESS, sent.getStatus());
        assertFalse(chat.isFinishing());
    }
}
