/*
 * Provides a vlayout section with a fixed number of rows that all share one view type and one
 * layout, inflated from the activity. Binding does nothing, so the rows show the layout's static
 * content unless a subclass overrides onBindViewHolder. setItemCount changes the count without
 * notifying.
 */
package com.soldaren.common.ui.vlayout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;

public class VLayoutDelegateAdapter extends DelegateAdapter.Adapter<ViewHolder> {
    protected Activity mActivity;

    /**
     * The -1 defaults are always replaced by the constructor arguments.
     */
    private int mCount = -1;
    private int mLayoutId = -1;
    private int mViewTypeItem = -1;

    private LayoutHelper mLayoutHelper;


    protected VLayoutDelegateAdapter(Activity activity, LayoutHelper layoutHelper, int layoutId, int count, int viewTypeItem) {
        mActivity = activity;
        mCount = count;
        mLayoutHelper = layoutHelper;
        mLayoutId = layoutId;
        mViewTypeItem = viewTypeItem;
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypeItem;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    /**
     * Callers must issue a notify themselves for the new count to show.
     */
    public void setItemCount(int count) {
        mCount = count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == mViewTypeItem) {
            return new ViewHolder(mActivity, LayoutInflater.from(mActivity).inflate(mLayoutId, parent, false));
        }
        // getItemViewType always returns mViewTypeItem, so only the branch above is reached for
        // this adapter's own rows.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }
}
