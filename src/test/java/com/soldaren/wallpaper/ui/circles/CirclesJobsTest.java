package com.soldaren.wallpaper.ui.circles;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.component.chat.ui.ChatActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CirclesFollowList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.view.CirclesChatView;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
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
 * Circles against the server stand-in: the circles page lists circles by class and a tap opens a
 * circle's group chat; a signed-in user joins (follows) a circle from its detail page with one tap,
 * and opens the circle's group chat from it, whose header's shortcuts open the circle's pages, and
 * sends a message.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclesJobsTest {

    @Test
    public void circlesPageListsCirclesByClassAndATapOpensOne() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WallpaperLoginUtils.getInstance().phoneLogin(host, "13900003333", null);
        assertTrue("signed in", waitFor(() -> WallpaperLoginUtils.getInstance().isLogin()));

        CirclesActivity page = Robolectric.buildActivity(CirclesActivity.class).setup().get();
        View[] circle = new View[1];
        // One tab per class: 摄影 holds 风光摄影, 兴趣 holds 动漫同好 and 萌宠乐园.
        assertTrue("each class tab lists its circles", waitFor(() -> {
            boolean[] seen = new boolean[2];
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof CirclesListFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.list_rv);
                    View first = list.getChildCount() > 0 ? list.getChildAt(0) : null;
                    if (first != null && hasText(first, "风光摄影") && !hasText(list, "动漫同好")) {
                        circle[0] = first;
                        seen[0] = true;
                    }
                    seen[1] |= hasText(list, "动漫同好") && hasText(list, "萌宠乐园") && !hasText(list, "风光摄影");
                }
            }
            return seen[0] && seen[1];
        }));
        Thread.sleep(600); // the app's fast-click guard
        circle[0].performClick();
        assertTrue("the circle opens", waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("风光摄影", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getChatName());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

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
        TextView state = follow.findViewById(R.id.attention_tv);
        assertEquals("+关注", state.getText().toString());
        follow.performClick();
        assertTrue("the circle is joined", waitFor(() -> CircleFollowManager.getInstance().isFollowed(1)));
        assertTrue("the button shows it followed", waitFor(() -> "取消关注".contentEquals(state.getText())));
        CirclesFollowList mine = WallpaperListManager.getInstance().getFollowCirclesList();
        mine.retrieveData();
        assertTrue("the server lists it among the user's circles", waitFor(() -> hasCircle(mine, 1)));
    }

    private static boolean hasCircle(CirclesFollowList list, int id) {
        for (int i = 0; i < list.getListSize(); i++) {
            if (list.getListData(i).getId() == id) {
                return true;
            }
        }
        return false;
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

        // reached by its own intent: CirclesActivity's list is mended elsewhere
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

        // its header shows the circle's shortcuts; one opens the circle's page
        RecyclerView shortcuts = find(chat.getWindow().getDecorView(), CirclesChatView.class).findViewById(R.id.list_rv);
        assertTrue(waitFor(() -> hasText(shortcuts, "每日更新") && hasText(shortcuts, "热门推荐") && hasText(shortcuts, "精选专题")));
        shortcuts.getChildAt(0).performClick();
        Intent circlePage = shadowOf(chat).getNextStartedActivity();
        assertEquals(CirclesPageActivity.class.getName(), circlePage.getComponent().getClassName());
        assertEquals(CirclesPageActivity.PAGE_TYPE_NEW_POST, circlePage.getIntExtra("key_page_type", 0));

        ChatLayout chatLayout = chat.findViewById(com.tencent.qcloud.tim.uikit.R.id.chat_layout);
        InputLayout input = chatLayout.getInputLayout();
        ((EditText) input.getChildAt(0)).setText("大家好");
        input.getChildAt(1).performClick();
        MessageListAdapter messages = (MessageListAdapter) chatLayout.getMessageLayout().getAdapter();
        MessageInfo sent = messages.getItem(messages.getItemCount() - 1);
        assertEquals("大家好", sent.getExtra());
        assertEquals(MessageInfo.MSG_STATUS_SEND_SUCCESS, sent.getStatus());
        assertFalse(chat.isFinishing());

        // the input bar lies at the bottom of the page, the sent message above it
        shadowOf(Looper.getMainLooper()).idle();
        View content = chat.findViewById(android.R.id.content);
        RecyclerView list = chatLayout.getMessageLayout();
        View row = list.getChildAt(list.getChildCount() - 1);
        assertTrue(hasText(row, "大家好"));
        assertEquals(bottom(content), bottom(input));
        assertTrue("the message shows above the input bar", row.getHeight() > 0 && bottom(row) <= top(input));

        // the title bar's follow button follows the circle in one tap
        assertFalse(CircleFollowManager.getInstance().isFollowed(1));
        View follow = chat.findViewById(R.id.circles_follow_btn);
        assertTrue(follow.isShown());
        Thread.sleep(600);
        follow.performClick();
        assertTrue("the circle is followed", waitFor(() -> CircleFollowManager.getInstance().isFollowed(1)));
    }

    @Test
    public void defaultBackgroundGridLeavesLaterPicturesUnrounded() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CirclesDefaultBgActivity.start(host, "1");
        CirclesDefaultBgActivity page = Robolectric.buildActivity(CirclesDefaultBgActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView grid = page.findViewById(R.id.default_rv);
        assertTrue("the built-in backgrounds show", waitFor(() -> grid.getChildCount() > 0));
        // a picture loaded later on the same screen gets no rounding or crop of the grid's cells
        assertFalse(Glide.with(page).load("https://127.0.0.1/a.jpg").isTransformationSet());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; view instanceof ViewGroup && !type.isInstance(view) && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static int top(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy[1];
    }

    private static int bottom(View view) {
        return top(view) + view.getHeight();
    }
}
