package com.soldaren.common.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.wallpaper.ui.vip.view.VipSuccessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseViewTest {

    @Test
    public void showOnAHiddenViewCallsTheShowListener() {
        BaseView view = new VipSuccessView(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);
        AtomicInteger shown = new AtomicInteger();
        view.setOnShowListener(shown::incrementAndGet);
        view.show();
        view.show(); // already showing: nothing happens
        assertEquals(1, shown.get());
    }

    @Test
    public void aDialogBuilderWithAContentViewShowsItAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView content = new TextView(activity);
        DDAlertDialog.Builder builder = new DDAlertDialog.Builder(activity).setContentView(content);
        builder.show().dismiss();
        DDAlertDialog again = builder.show();
        assertNotNull(again);
        assertTrue(again.isShowing());
    }
}
