package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list with the fast-scroll index bar; the sections come from the adapter (SectionIndexer).
 */
public class IndexListView extends ListView {
    public IndexListView(Context context) {
        super(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        super.setFastScrollEnabled(enabled);
        // the index stays visible while the list is long enough to scroll
        setFastScrollAlwaysVisible(enabled);
    }
}
