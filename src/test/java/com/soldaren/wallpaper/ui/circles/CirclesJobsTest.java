package com.soldaren.wallpaper.ui.circles;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.soldaren.wallpaper.R;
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
 * page.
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
}
