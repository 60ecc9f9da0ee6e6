package com.soldaren.wallpaper.video.batch;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.confirmPicker;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.downloaded;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.trySetUpWithoutPlugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.BaseAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Batch set from the bottom bar: two downloaded pictures of the hot list are picked, "设壁纸"
 * puts both in the auto-change list, sets the last picked one and ends the batch selection.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchSetBottomViewTest {

    @Before
    public void setUp() throws Exception {
        WallpaperTestEnv.install();
    }

    @Test
    public void setClickPutsPicksInAutoChangeListAndSetsTheLastOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BatchSetBottomView bottomView = new BatchSetBottomView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bottomView);
        BatchSetDataManager picks = bottomView.getBatchSetDataManager();
        picks.batchSetClick(BatchSetDataManager.Batch_SET_TYPE_IMAGE);

        WallpaperData first = WallpaperTestEnv.firstFree(20000);
        MelnodexList<BaseData> hot = WallpaperListManager.getInstance().getWallpaperList(20000);
        WallpaperData second = null;
        for (int i = 0; i < hot.getListSize() && second == null; i++) {
            WallpaperData data = (WallpaperData) hot.getListData(i);
            if (!data.original && data != first) {
                second = data;
            }
        }
        assertNotNull(second);
        downloaded(first);
        downloaded(second);
        picks.addOrRemove(first);
        picks.addOrRemove(second);

        bottomView.findViewById(R.id.set_wallpaper_ll).performClick();
        trySetUpWithoutPlugin(activity);
        assertNotNull(confirmPicker(activity));

        BaseAutoChangeList autoChange = (BaseAutoChangeList) WallpaperListManager.getInstance().getWallpaperList(999999982);
        assertTrue(autoChange.indexOf(first) >= 0);
        assertTrue(autoChange.indexOf(second) >= 0);
        assertEquals(second.localPath, LiveWallpaperModule.readSimpleLiveWallpaperParams().getString("key_params_path"));
        assertEquals(0, picks.size());
    }

    @Test
    public void lockedOriginalIsNotPickedAndNothingIsSet() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BatchSetBottomView bottomView = new BatchSetBottomView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bottomView);
        BatchSetDataManager picks = bottomView.getBatchSetDataManager();
        picks.batchSetClick(BatchSetDataManager.Batch_SET_TYPE_IMAGE);
        WallpaperTestEnv.firstFree(20000);
        MelnodexList<BaseData> hot = WallpaperListManager.getInstance().getWallpaperList(20000);
        WallpaperData original = null;
        for (int i = 0; i < hot.getListSize() && original == null; i++) {
            WallpaperData data = (WallpaperData) hot.getListData(i);
            if (data.original) {
                original = data;
            }
        }
        assertNotNull(original);

        picks.addOrRemove(original);
        assertEquals("a locked original is not picked", 0, picks.size());
        bottomView.findViewById(R.id.set_wallpaper_ll).performClick();

        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
