package com.soldaren.common.ui.base;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.soldaren.wallpaper.ui.vip.view.VipSuccessView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
