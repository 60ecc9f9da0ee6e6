/*
 * Shows the first circle of a list on the wallpaper detail screen: covert fills the tag text, the
 * stacked author images and the member count, or hides the content row when there is nothing to
 * show. circlesData holds the circle last bound; it decides whether a new list needs re-binding
 * and is what a tap on the row opens. The row starts hidden until covert receives a usable entry.
 */
package com.soldaren.wallpaper.ui.detail.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.widget.ImageStackLayout;

import java.util.List;

public class WpDetailCirclesView extends FrameLayout {

    private TextView tagView;
    private TextView numView;
    private LinearLayout contentLayout;
    private ImageStackLayout imageStackLayout;

    private CirclesData circlesData;

    public WpDetailCirclesView(@NonNull Context context) {
        this(context, null);
    }

    public WpDetailCirclesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WpDetailCirclesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.wallpaperdd_view_wp_detail_circles, this);

        initViews();
    }

    private void initViews() {
        tagView = findViewById(R.id.circles_tag_tv);
        numView = findViewById(R.id.circles_num_tv);
        contentLayout = findViewById(R.id.circles_content_ll);
        imageStackLayout = findViewById(R.id.circles_image_stack_layout);
        setViewVisible(contentLayout, false);

        contentLayout.setOnClickListener(v -> onContentClick(v));
    }

    private void onContentClick(View v) {
        openCircles();
    }

    private void openCircles() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The activity is resolved from the view's context, and the tap does nothing when it is
        // missing or destroyed or when no circle is bound; otherwise the click is logged with the
        // circle's name and routing starts.
        Activity activity = ActivityUtils.getActivityByContext(getContext());
        if (activity != null) {
            if (!ActivityUtils.isDestroy(activity)) {
                if (circlesData != null) {
                    UmengEvent.logWpDetailCirclesClick(circlesData.getName());
                    RouterManger.circlesGroup(activity, circlesData);
                }
            }
        }
    }

    /**
     * Visibility is written only when it differs from the current state; hiding uses GONE, so the
     * row takes no space.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            if (isVisible) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    public void covert(List<CirclesData> list) {
        // All four child views must exist, otherwise the call changes nothing.
        if (tagView == null || numView == null || contentLayout == null || imageStackLayout == null) {
            return;
        }

        // A null or empty list, or a null first entry, clears circlesData and hides the row, so
        // the next usable list is bound from scratch.
        if (list == null || list.size() == 0 || list.get(0) == null) {
            circlesData = null;
            setViewVisible(contentLayout, false);
            return;
        }

        setViewVisible(contentLayout, true);
        CirclesData newCirclesData = list.get(0);
        // A circle with the same id as the bound one returns early without updating text or
        // images; for example, binding circle 3 and then circle 3 with a new member count keeps
        // the old count on screen.
        if (circlesData != null && newCirclesData.getId() == circlesData.getId()) {
            return;
        }

        circlesData = list.get(0);

        tagView.setText(circlesData.getName());
        imageStackLayout.setData(circlesData.getAuthorUrlList());
        // The member count goes through ConvertUtils.convertToWCount and is followed by 人.
        numView.setText(String.format("%s人", ConvertUtils.convertToWCount(circlesData.getMemberCount())));
    }

}
