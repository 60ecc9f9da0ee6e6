package com.soldaren.wallpaper.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: the personal-recommendation switch on the privacy screen flips, is stored, and shows
 * the stored state when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicySettingActivityTest {

    @Test
    public void recommendSwitchIsPersisted() throws Exception {
        WallpaperTestEnv.install();
        boolean before = AppDepend.Ins.provideDataManager().getPersonalRecommendEnable();

        View toggle = recommendSwitch(Robolectric.buildActivity(PolicySettingActivity.class).setup().get());
        assertEquals(before, toggle.isSelected());
        toggle.performClick();

        assertEquals(!before, toggle.isSelected());
        assertEquals(!before, AppDepend.Ins.provideDataManager().getPersonalRecommendEnable());
        View reopened = recommendSwitch(Robolectric.buildActivity(PolicySettingActivity.class).setup().get());
        assertEquals(!before, reopened.isSelected());
    }

    private static View recommendSwitch(PolicySettingActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.setting_name_tv);
            if (name != null && name.getText().toString().contains("推荐")) {
                return row.findViewById(R.id.switch_btn);
            }
        }
        assertNotNull("the recommendation row is listed", null);
        return null;
    }
}
