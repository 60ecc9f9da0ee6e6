/*
 * Configures the base circles row for the followed-circles list. It listens for follow-state
 * events while attached, and its list ID is the one that BaseCirclesView always force-refreshes.
 */
package com.soldaren.wallpaper.ui.circles.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class CirclesFollowView extends BaseCirclesView {

    public CirclesFollowView(Context context) {
        super(context);
    }

    public CirclesFollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclesFollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isRegisterCirclesEvent() {
        return true;
    }

    @Override
    protected String getLogEventName() {
        return "EVENT_DYNAMIC_FOLLOW_CIRCLES_LIST_CLICK";
    }

    @Override
    protected String getTitleName() {
        return "已关注圈子";
    }

    @Override
    protected int getCirclesListId() {
        // Must stay equal to the value checked in loadCircles, or this list loses its forced
        // refresh.
        return 999999959;
    }

}
