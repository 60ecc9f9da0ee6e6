package com.soldaren.videodesk.ui.home;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The video desk's home page (the bottom tab the video desk app shows): its first tab lists the
 * live wallpapers from the server, and a tap opens the wallpaper detail.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDeskHomepageTest {

    @Test
    public void firstTabListsLiveWallpapers() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoDeskHomepageFragment home = VideoDeskHomepageFragment.newInstance(false, "视频桌面");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        ViewPager pager = home.getView().findViewById(com.melnodex.componentbase.R.id.pager_vp);
        assertEquals("视频桌面", pager.getAdapter().getPageTitle(0));

        View[] media = new View[1];
        assertTrue("the live wallpapers show", waitFor(() -> {
            RecyclerView list = findList(home.getChildFragmentManager());
            for (int i = 0; list != null && i < list.getChildCount() && media[0] == null; i++) {
                View logo = list.getChildAt(i).findViewById(R.id.video_logo_iv);
                media[0] = logo != null && logo.getVisibility() == View.VISIBLE ? list.getChildAt(i) : null;
            }
            return media[0] != null;
        }));
        media[0].performClick();
        assertEquals(WpDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The laid-out list of the first wallpaper list tab. */
    private static RecyclerView findList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof WallpaperListFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.list_rv);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        return null;
    }
}
