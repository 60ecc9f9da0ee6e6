/*
 * Displays a horizontal row of three reusable tag chips that are built once when the view is
 * created. setTags fills the chips by position, hides chips that have no matching tag and clears
 * their stored id and name. Tapping a visible chip whose id is positive logs an analytics event
 * and opens the circles group screen for that tag.
 */
package com.soldaren.wallpaper.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UploadTagData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PostTagsView extends LinearLayout {
    private final List<TagHolder> tagHolders = new ArrayList<>();

    public PostTagsView(Context context) {
        this(context, null);
    }

    public PostTagsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostTagsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTagViews();
    }

    private void initTagViews() {
        setOrientation(HORIZONTAL);

        // The constructor only reaches this once, but the clearing keeps a repeat call from
        // stacking extra chips.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (tagHolders.size() > 0) {
            tagHolders.clear();
        }

        // The chip count is fixed at three, and setTags loops over the holders, so any tags past
        // the third are ignored.
        for (int i = 0; i < 3; i++) {
            View itemView = View.inflate(getContext(), R.layout.wallpaperdd_item_upload_tag, null);
            LayoutParams  params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // There is a 10dp gap between chips and none before the first.
                params.leftMargin = (int) DensityUtils.dp2px(10);
            }
            addView(itemView, params);

            // Each chip stays hidden until setTags gives it data.
            itemView.setVisibility(GONE);
            TagHolder holder = new TagHolder(itemView);
            tagHolders.add(holder);
        }
    }

    private static class TagHolder {
        public View itemView;
        public ImageView logoView;
        public TextView nameView;
        public int tagId;
        public String tagName;

        public TagHolder(View itemView) {
            this.itemView = itemView;
            logoView = itemView.findViewById(R.id.circles_logo_iv);
            nameView = itemView.findViewById(R.id.tag_name_tv);
            this.itemView.setOnClickListener(this::onTagClick);
        }

        private void onTagClick(View view) {
            // Rapid repeat taps are ignored.
            if (CommonUtils.isFastClick()) {
                return;
            }

            // A tagId of 0 or below does nothing, which covers cleared chips and tags with
            // non-positive ids.
            if (tagId > 0 && itemView != null) {
                // The view's context may not be an Activity itself, so the Activity is resolved
                // from it before routing.
                Activity activity = ActivityUtils.getActivityByContext(itemView.getContext());
                if (activity != null) {
                    UmengEvent.logPostListCirclesTagClick(tagId, tagName);

                    CirclesData circlesData = new CirclesData();
                    circlesData.setId(tagId);
                    circlesData.setName(tagName);
                    RouterManger.circlesGroup(activity, circlesData);
                }
            }
        }
    }

    public void setTags(List<UploadTagData> tags) {
        for (int i = 0; i < tagHolders.size(); i++) {
            TagHolder tagHolder = tagHolders.get(i);
            if (tagHolder == null) {
                continue;
            }

            // A null list, a shorter list or a null entry hides the chip and resets its id, so a
            // stale tap does nothing. For example, with two tags, chips 0 and 1 show and chip 2 is
            // hidden.
            if (tags == null || i >= tags.size() || tags.get(i) == null) {
                if (tagHolder.itemView.getVisibility() != GONE) {
                    tagHolder.itemView.setVisibility(GONE);
                }
                tagHolder.tagId = 0;
                tagHolder.tagName = null;
                continue;
            }

            UploadTagData tag = tags.get(i);
            tagHolder.tagId = tag.getId();
            tagHolder.tagName = tag.getName();
            tagHolder.nameView.setText(tag.getName());
            // Only positive ids get the selected style and the logo, matching the ids that
            // onTagClick acts on.
            tagHolder.nameView.setSelected(tag.getId() > 0);
            tagHolder.logoView.setVisibility(tag.getId() > 0 ? VISIBLE : GONE);

            // Visibility is changed only when it differs, which skips redundant layout calls.
            if (tagHolder.itemView.getVisibility() != VISIBLE) {
                tagHolder.itemView.setVisibility(VISIBLE);
            }
        }
    }
}
