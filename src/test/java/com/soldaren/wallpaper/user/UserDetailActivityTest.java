package com.soldaren.wallpaper.user;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.model.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
    private UserDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000003");
        UserData author = new UserData();
        author.setSuid(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("key_user", author);
        activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUsersData() throws Exception {
        assertTrue(waitFor(() -> text(R.id.title_name_tv).contains("山野拾光")));
        assertEquals("拍风景的人", text(R.id.desc_tv));
        assertEquals("多多号: 1001", text(R.id.melnodex_id_tv));
        // another user's page offers a private message by its word
        View chat = activity.findViewById(R.id.chat_tv);
        assertTrue(chat.isShown());
        assertEquals("私信", text(R.id.chat_tv));
        assertTrue(chat.getWidth() > 0);
        // the posts tab's rows start at the top of their page
        assertEquals(0, activity.findViewById(R.id.list_srl).getTop());
    }

    @Test
    public void followThenUnfollow() throws Exception {
        View follow = activity.findViewById(R.id.follow_top_btn);
        assertTrue(waitFor(() -> follow.getVisibility() == View.VISIBLE));
        follow.performClick();
        assertTrue(waitFor(() -> FollowManager.getInstance().isFollowed(1001)));

        Thread.sleep(600); // a second tap within 500 ms counts as the same click
        follow.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.soldaren.common.R.id.rightButton).performClick();
        assertTrue(waitFor(() -> !FollowManager.getInstance().isFollowed(1001)));
    }
}
