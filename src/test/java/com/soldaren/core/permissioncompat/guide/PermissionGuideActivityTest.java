package com.soldaren.core.permissioncompat.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;

import com.soldaren.core.permissioncompat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The build's whole chain: AAR classes (AppCompat), the app's theme, generated R and resources.ap_. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {

    @Test
    public void showStartsTheGuideWithItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionGuideActivity.show(app, new GuideUiConfig());
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();

        PermissionGuideActivity activity =
                Robolectric.buildActivity(PermissionGuideActivity.class, started).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.permission_guide_view) instanceof GuideView);
    }

    @Test
    public void showWithARectAndATypeStaysOpen() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionGuideActivity.show(app, new Rect(0, 0, 100, 50), 1);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();

        PermissionGuideActivity activity =
                Robolectric.buildActivity(PermissionGuideActivity.class, started).setup().get();

        assertFalse(activity.isFinishing());
    }
}
