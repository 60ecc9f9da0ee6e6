/*
 * Shows an adapter's rows as plain vertical children of a LinearLayout, with no scrolling and no
 * view reuse. setAdapter stores the adapter and calls notifyDataSetChanged, which builds one child
 * per position, so child i matches adapter position i until the next rebuild. The item-change
 * methods look up existing children by that index and pass them to the adapter's onItemChanged to
 * update in place. For that reason they need an adapter to be set first.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ListLinearLayout extends LinearLayout {
    private static final String TAG = ListLinearLayout.class.getName();
    private ListLinearLayoutAdapter adapter;

    public ListLinearLayout(Context context) {
        super(context);
        initView();
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ListLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    public ListLinearLayoutAdapter getAdapter() {
        return adapter;
    }

    /**
     * Removes every child and creates each row again with a null convertView, so nothing is
     * recycled; an empty data list leaves the layout empty.
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getView(i, null, this);
            addView(itemView);
        }
    }

    /**
     * An index with no child, such as one past the last row, is ignored rather than sent to the
     * adapter.
     */
    public void notifyItemChanged(int index) {
        View targetChild = getChildAt(index);
        if (targetChild == null) {
            return;
        }
        adapter.onItemChanged(index, targetChild);
    }

    // end is exclusive
    public void notifyItemRangeChanged(int start, int end) {
        // For start=2 and end=5, rows 2, 3 and 4 go to onItemChanged; positions without a child
        // are skipped.
        for (int i = start; i < end; i++) {
            View targetChild = getChildAt(i);
            if (targetChild == null) {
                continue;
            }
            adapter.onItemChanged(i, targetChild);
        }
    }

    public void setAdapter(ListLinearLayoutAdapter adapter) {
        this.adapter = adapter;
        if (adapter == null) {
            throw new RuntimeException(TAG + "adapter can not null!");
        }
        notifyDataSetChanged();
    }

    /**
     * 简易版的的简化版的ListAdapter
     */
    public static abstract class ListLinearLayoutAdapter<T> {
        protected Context mContext;
        protected List<T> mData;

        /**
         * Keeps the caller's list reference itself, so later edits to it show after
         * notifyDataSetChanged; a null list becomes an empty one, and a null context throws.
         */
        public ListLinearLayoutAdapter(Context context, List<T> dataList) {
            if (context == null) {
                throw new RuntimeException(TAG + " context can not null!");
            }
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            this.mContext = context;
            this.mData = dataList;
        }

        public int getCount() {
            return mData.size();
        }

        public T getItem(int position) {
            return mData.get(position);
        }

        public int getItemId(int position) {
            return position;
        }

        /**
         * Does nothing by default; override it to refresh an already built row view in place.
         */
        public void onItemChanged(int index, View root) {

        }

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }
}
