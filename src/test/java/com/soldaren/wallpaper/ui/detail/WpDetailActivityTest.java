package com.soldaren.wallpaper.ui.detail;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.album.AlbumActivity;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Browsing: the hot wallpaper list page loads from the server stand-in, and tapping its second
 * wallpaper opens the detail screen on that wallpaper; tapping an album in the album list opens
 * the detail screen on the album's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class WpDetailActivityTest {

    @Test
    public void tappingAListItemOpensItsDetail() throws Exception {
        WallpaperTestEnv.install();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WallpaperListFragment.newInstance(false, 20000, "最热", "test"))
                .commitNow();
        RecyclerView list = host.findViewById(R.id.list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue("the list page shows wallpapers", waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(1) != null;
        }));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WpDetailActivity.class.getName(), next.getComponent().getClassName());

        WpDetailActivity detail = Robolectric.buildActivity(WpDetailActivity.class, next).setup().get();
        assertFalse(detail.isFinishing());
        WpDetailViewMode shown = new ViewModelProvider(detail).get(WpDetailViewMode.class);
        assertEquals(1, shown.mPosition);
        BaseData tapped = shown.mList.getListData(1);
        assertTrue(tapped.getDataid() > 0);
        assertEquals(tapped.getDataid(), shown.resId);
    }

    @Test
    public void tappingAnAlbumOpensItsPictures() throws Exception {
        WallpaperTestEnv.install();
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("the album list shows albums", waitFor(() -> {
            list[0] = albums.findViewById(R.id.list_rv);
            if (list[0] == null) {
                return false;
            }
            list[0].measure(0, 0);
            list[0].layout(0, 0, 1080, 1920);
            return list[0].findViewHolderForAdapterPosition(0) != null;
        }));
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("the album opens", waitFor(() -> shadowOf(albums).peekNextStartedActivity() != null));
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(WpDetailActivity.class.getName(), next.getComponent().getClassName());

        WpDetailActivity detail = Robolectric.buildActivity(WpDetailActivity.class, next).setup().get();
        assertFalse(detail.isFinishing());
        WpDetailViewMode shown = new ViewModelProvider(detail).get(WpDetailViewMode.class);
        assertTrue("the detail holds the album's pictures", shown.mList.getListSize() > 1);
        assertEquals(shown.mList.getListData(0).getDataid(), shown.resId);
    }
}
