package com.soldaren.wallpaper.ui.circles;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CirclesFollowList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Circles against the server stand-in: a signed-in user joins (follows) a circle from its detail
 * page with one tap.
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
}
