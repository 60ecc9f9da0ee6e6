package com.soldaren.wallpaper.user.autochange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.BaseAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The auto-change picture list: a long press on a picture offers 删除, and once confirmed the
 * picture leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoChangeListFragmentTest {

    @Test
    public void longPressDeleteRemovesThePicture() throws Exception {
        BaseAutoChangeList autoChange = twoDownloadedPictures();
        BaseData second = autoChange.get(1);
        FragmentActivity activity = listShown();
        RecyclerView list = activity.findViewById(R.id.list_rv);
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AccountTestEnv.tap(menu.findViewById(R.id.delete_tv));
        AccountTestEnv.tap(AccountTestEnv.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));

        assertEquals(1, autoChange.size());
        assertEquals(second.getDataid(), autoChange.get(0).getDataid());
        assertTrue(activity.findViewById(R.id.list_rv).isShown());
    }

    @Test
    public void pickingFewerLocalPicturesKeepsThePickedOne() throws Exception {
        BaseAutoChangeList autoChange = twoDownloadedPictures();
        BaseData second = autoChange.get(1);
        FragmentActivity activity = listShown();
        RecyclerView list = activity.findViewById(R.id.list_rv);
        AccountTestEnv.tap(list.getChildAt(2).findViewById(R.id.pic_add_fl));
        AccountTestEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.go_local_tv));

        // The user unticks the first picture in the local picker and confirms.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<BaseData> picked = new ArrayList<>();
        picked.add(second);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key_select_datas", picked));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, autoChange.size());
        assertEquals(second.getDataid(), autoChange.get(0).getDataid());
    }

    /** The auto-change list holds the first two downloaded pictures of the hot list. */
    private static BaseAutoChangeList twoDownloadedPictures() throws Exception {
        WallpaperTestEnv.install();
        MelnodexList<BaseData> hot = WallpaperListManager.getInstance().getWallpaperList(20000);
        WallpaperTestEnv.firstFree(20000);
        BaseAutoChangeList autoChange = (BaseAutoChangeList) WallpaperListManager.getInstance().getWallpaperList(999999982);
        autoChange.removeAll();
        for (int i = 0; i < hot.getListSize() && autoChange.size() < 2; i++) {
            WallpaperData data = (WallpaperData) hot.getListData(i);
            WallpaperTestEnv.downloaded(data);
            autoChange.addData(data);
        }
        return autoChange;
    }

    private static FragmentActivity listShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AutoChangeListFragment.newInstance(false)).commitNow();
        AccountTestEnv.layOutTall(activity.findViewById(R.id.list_rv));
        return activity;
    }
}
