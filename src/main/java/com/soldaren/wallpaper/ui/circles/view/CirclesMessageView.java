/*
 * Configures the base circles row as a hot-circles list that ignores follow-state events, so its
 * content loads only on construction and on refreshData.
 */
package com.soldaren.wallpaper.ui.circles.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class CirclesMessageView extends BaseCirclesView {

    public CirclesMessageView(Context context) {
        super(context);
    }

    public CirclesMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclesMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isRegisterCirclesEvent() {
        return false;
    }

    @Override
    protected String getLogEventName() {
        // Same title and list ID as CirclesPostView; only this statistics event name tells the two
        // apart in logged clicks.
        return "EVENT_MESSAGE_HOT_CIRCLES_LIST_CLICK";
    }

    @Override
    protected String getTitleName() {
        return "热门圈子";
    }

    @Override
    protected int getCirclesListId() {
        return 999999964;
    }

}
