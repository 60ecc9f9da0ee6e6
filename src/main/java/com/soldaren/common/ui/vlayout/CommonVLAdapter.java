/*
 * Lets a vlayout DelegateAdapter section show up to mShowCount list items with native ad rows
 * placed among them by an IAdapterNativeAd. Outer positions, which include ads, become list
 * indices by subtracting frontAdNum, and list indices become outer positions by adding
 * frontAdNumForListPos. The outer count is cached in mItemCount, and updateItemCount recomputes it
 * when data, show count or ad provider change, and also through an observer registered on attach
 * that reacts to every notify. For a GridLayoutHelper, a span-size lookup gives full-line ads the
 * whole row. Click callbacks get list indices, and those need the DelegateAdapter passed to
 * setOnItemClickListener.
 */
package com.soldaren.common.ui.vlayout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.soldaren.common.R;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.ViewHolder;

import java.util.List;

/**
 * 用于 VLayoutDelegateAdapter 的列表Adapter，支持自动在列表中插入广告，以及支持点击事件；
 */
public abstract class CommonVLAdapter<T> extends DelegateAdapter.Adapter<ViewHolder> {
    private static final String TAG = "CommonVLAdapter";

    protected Activity mActivity;
    private final int ITEM_TYPE_ITEM;               // 列表条目的type
    private final int ITEM_TYPE_AD;                 // 广告条目的type
    /**
     * Layout used for every non-ad view type unless getRealLayoutId is overridden.
     */
    private final int mLayoutId;
    private LayoutHelper mLayoutHelper;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Only used to turn a global layout position into an offset within this section. While it is
     * null, getRealPosition returns 0.
     */
    private DelegateAdapter mDelegateAdapter;

    protected AdapterData<T> mData;
    private IAdapterNativeAd mAdapterNativeAd;
    private CommonVLAdapter<T>.DataChangeObserver mCommonAdapterDataObserver;

    private int mSpanCount = 1;     // 默认条数或列数
    /**
     * Cached outer row count: visible list items plus ad rows. getItemCount returns it without
     * recomputing.
     */
    private int mItemCount = 0;
    private int mShowCount = 0;     // 在外层目前可以展示的最大条数，数据可能是分页来的，全部数据的条数可能大于显示的条数。

    /**
     *
     * @param activity              执行Activity
     * @param layoutHelper          布局
     * @param layoutId              列表条目的布局ID
     * @param showCount             目前可以展示的条数，因为数据会分页显示，所以可以展示的条数可能小于列表的条数。
     * @param viewTypeItem          列表条目的viewType
     * @param adapterData           列表数据
     */
    public CommonVLAdapter(Activity activity,
                    LayoutHelper layoutHelper,
                    int layoutId,
                    int showCount,
                    int viewTypeItem,
                    @NonNull AdapterData<T> adapterData) {
        mActivity = activity;
        mLayoutHelper = layoutHelper;
        mLayoutId = layoutId;
        mShowCount = showCount;
        ITEM_TYPE_ITEM = viewTypeItem;
        mData = adapterData;

        ITEM_TYPE_AD = this.hashCode();    // 广告条目的type取采用this.hashCode()来防止和列表type重复

        // At this point no ad provider is set, so the count is just min(showCount, listSize).
        updateItemCount();      // 计算外层ItemCount

        // 计算列数或行数
        if (mLayoutHelper instanceof GridLayoutHelper) {
            // The column count is passed to the ad provider so it can place ads by row.
            mSpanCount = ((GridLayoutHelper) mLayoutHelper).getSpanCount();

            ((GridLayoutHelper) mLayoutHelper).setSpanSizeLookup(new GridLayoutHelper.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Converts the position the lookup receives into this adapter's own position
                    // before asking for the view type, so ad rows are found relative to the
                    // section start.
                    int viewType = getItemViewType(position - getStartPosition());
                    if (viewType == ITEM_TYPE_AD && isFullLineStyle()) {
                        // 全行样式的广告，才能使用横跨全屏的spanSize
                        return mSpanCount;
                    }
                    return 1;
                }
            });
        }
    }

    private int getAdCount() {
        if (mAdapterNativeAd == null) {
            return 0;
        }
        // Ads are counted against the visible items only, not against the full paged list.
        int showCount = Math.min(mShowCount, getListSize());
        return mAdapterNativeAd.getAdCount(showCount, mSpanCount);
    }

    private void updateItemCount() {
        int showCount = Math.min(mShowCount, getListSize());
        // For example, showCount 10, a list of 7 and a provider reporting 2 ads give 7 + 2 = 9
        // outer rows.
        mItemCount = showCount + getAdCount();
    }

    /**
     * Subclasses override this to use payloads; by default it ignores them and calls the
     * three-argument convert.
     */
    protected void convert(ViewHolder holder, T data, int position, List<Object> payloads) {
        convert(holder, data, position);
    }

    protected abstract void convert(ViewHolder holder, T data, int position);

    /**
     * Takes an outer position, ads included, and returns how many ad rows come before it; 0 when
     * there is no ad provider.
     */
    public int frontAdNum(int position) {
        if (mAdapterNativeAd == null) {
            return 0;
        }

        return mAdapterNativeAd.frontAdNum(position, mSpanCount);
    }

    /**
     * The same count as frontAdNum, but keyed by a list index instead of an outer position.
     */
    public int frontAdNumForListPos(int listPosition) {
        if (mAdapterNativeAd == null) {
            return 0;
        }

        return mAdapterNativeAd.frontAdNumForListPos(listPosition, mSpanCount);
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdpos(position)) {
            return ITEM_TYPE_AD;
        } else {
            // Maps the outer position to a list index. For example, if one ad row comes before
            // outer position 5, list index 4 is used.
            position = position - frontAdNum(position);
            return getRealItemViewType(position);
        }
    }

    public T getListData(int position) {
        // Indices at or beyond the list size return null instead of reaching mData.
        if (mData == null || position >= getListSize()) {
            return null;
        }
        return mData.getListData(position);
    }

    public int getListSize() {
        return mData == null ? 0 : mData.getListSize();
    }

    /**
     * 子类继承该方法实现布局切换，可根据 position 直接控制切换类型，或者获取 data 后再根据 data 信息切换
     *
     * @param position listPosition
     * @return type
     */
    protected int getRealItemViewType(int position) {
        return ITEM_TYPE_ITEM;
    }

    /**
     * 根据viewType返回布局ID, 默认返回 mLayoutId
     *
     * @param viewType viewType
     * @return layoutId
     */
    protected int getRealLayoutId(int viewType) {
        return mLayoutId;
    }

    public int getRealPosition(ViewHolder holder) {
        if (holder != null && mDelegateAdapter != null) {
            // findOffsetPosition turns the holder's global layout position into an offset within
            // this section, and ad rows before it are then subtracted.
            int itemStartPosition = mDelegateAdapter.findOffsetPosition(holder.getLayoutPosition());
            return itemStartPosition - frontAdNum(itemStartPosition);
        }

        return 0;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public boolean isAdpos(int position) {
        return mAdapterNativeAd != null && mAdapterNativeAd.isAdPos(position, mSpanCount);
    }

    public boolean isFullLineStyle() {
        return mAdapterNativeAd != null && mAdapterNativeAd.getAdStyle() == EAdStyle.FULLLINE;
    }

    public boolean isPicBlockStyle() {
        return mAdapterNativeAd != null && mAdapterNativeAd.getAdStyle() == EAdStyle.PICBLOCK;
    }

    public void notifyDataItemChanged(int dataIndex) {
        // Each notify wrapper adds the ads before a list index to reach the outer position. For
        // example, index 4 with one ad before it notifies position 5.
        notifyItemChanged(dataIndex + frontAdNumForListPos(dataIndex));
    }

    public void notifyDataItemInserted(int dataIndex) {
        notifyItemInserted(dataIndex + frontAdNumForListPos(dataIndex));
    }

    /**
     * 刷新从 dataIndex 对应的位置开始，数量为 rangeCount 的条目范围（rangeCount 按外层条目计算，含广告条目）
     * @param dataIndex     列表索引
     * @param rangeCount    数量
     */
    public void notifyDataItemRangeChanged(int dataIndex, int rangeCount) {
        notifyItemRangeChanged(dataIndex + frontAdNumForListPos(dataIndex), rangeCount);
    }

    /**
     * 刷新从 dataIndex 开始，数量为 rangeCount 的数据范围
     *
     * @param dataIndex  索引
     * @param rangeCount 数量
     */
    public void notifyDataItemRangeChanged(int dataIndex, int rangeCount, Object payload) {
        notifyItemRangeChanged(dataIndex + frontAdNumForListPos(dataIndex), rangeCount, payload);
    }

    public void notifyDataItemChanged(int dataIndex, Object payload) {
        notifyItemChanged(dataIndex + frontAdNumForListPos(dataIndex), payload);
    }

    public void notifyDataItemRemoved(int dataIndex) {
        // The removal is notified only when the mapped position is below the cached count. An
        // emptied list then also gets a full refresh.
        dataIndex = dataIndex + frontAdNumForListPos(dataIndex);
        if (dataIndex < getItemCount()) {
            notifyItemRemoved(dataIndex);

            if (getListSize() == 0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (mCommonAdapterDataObserver == null) {
            mCommonAdapterDataObserver = new DataChangeObserver();
            // Registered once on this adapter itself, so every notify call, from here or from
            // callers, recomputes mItemCount.
            registerAdapterDataObserver(mCommonAdapterDataObserver);
        }
        // Recomputes the count on attach in case data or the ad provider changed while the adapter
        // was detached.
        updateItemCount();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mCommonAdapterDataObserver != null) {
            unregisterAdapterDataObserver(mCommonAdapterDataObserver);
            // Cleared so that a later attach registers a new observer.
            mCommonAdapterDataObserver = null;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (viewType == ITEM_TYPE_AD) {
            // Ad rows use the shared ad container layout and get no click listener, so ad taps
            // never reach OnItemClickListener.
            viewHolder = ViewHolder.createViewHolder(parent.getContext(), parent, R.layout.common_item_ad_container);
        } else {
            int layoutId = getRealLayoutId(viewType);
            // Non-positive layout ids from getRealLayoutId are rejected here.
            if (layoutId <= 0) {
                throw new IllegalArgumentException("layoutId can not be null");
            }
            viewHolder = ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);
            setListener(viewHolder);
        }

        return viewHolder;
    }

    /**
     * Left empty because binding happens in the payload overload, which RecyclerView calls instead
     * of this one.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @Nullable List<Object> payloads) {
        DDLog.d(TAG, "onBindViewHolder: position = " + position);
        if (getItemViewType(position) == ITEM_TYPE_AD) {
            ViewGroup adContainer = (ViewGroup)holder.getView(R.id.ad_container_fl);
            // 设置广告布局参数
            if (isPicBlockStyle()) {
                // For the picture-block style, the container is forced to the full parent width,
                // and a layout params object is created if none exists yet.
                ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                adContainer.setLayoutParams(lp);
            }

            // 绘制图文流信息流广告
            mAdapterNativeAd.convert(mActivity, adContainer, position);
        } else {
            position = position - frontAdNum(position);
            convert(holder, getListData(position), position, payloads);
        }
    }

    public void setAdapterNativeAd(IAdapterNativeAd adapterNativeAd) {
        mAdapterNativeAd = adapterNativeAd;
        // Only the cached count changes here; callers must notify for the view to pick up the new
        // ad rows.
        updateItemCount();
    }

    /**
     * 设置新的列表数据并刷新
     */
    public void setList(@Nullable AdapterData<T> data) {

        mData = data;
        updateItemCount();

        // The full refresh also reaches the observer, which recomputes the count again.
        notifyDataSetChanged();
    }

    /**
     * 为条目View设置点击事件
     *
     * @param holder holder
     */
    protected void setListener(final ViewHolder holder) {
        // 为每个 item 设置点击事件
        holder.getConvertView().setOnClickListener(v -> dispatchItemClick(holder, v));

        holder.getConvertView().setOnLongClickListener(v -> dispatchItemLongClick(holder, v));
    }

    private void dispatchItemClick(ViewHolder holder, View view) {
        if (mOnItemClickListener != null) {
            // The listener receives the list index, with ad rows excluded.
            mOnItemClickListener.onItemClick(view, holder, getRealPosition(holder));
        }
    }

    private boolean dispatchItemLongClick(ViewHolder holder, View view) {
        if (mOnItemClickListener != null) {
            return mOnItemClickListener.onItemLongClick(view, holder, getRealPosition(holder));
        }
        // Returning false leaves the long click unconsumed when no listener is set.
        return false;
    }

    /**
     * Pass the same DelegateAdapter this adapter is added to, or click positions fall back to 0.
     */
    public void setOnItemClickListener(DelegateAdapter delegateAdapter, OnItemClickListener listener) {
        mDelegateAdapter = delegateAdapter;
        mOnItemClickListener = listener;
    }

    public void setShowCount(int showCount) {
        mShowCount = showCount;
        // As with setAdapterNativeAd, no notify is issued here.
        updateItemCount();
    }

    public interface OnItemClickListener {
         void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

         boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Keeps mItemCount in step with every kind of change notification without subclasses calling
     * updateItemCount themselves.
     */
    private class DataChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            updateItemCount();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateItemCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateItemCount();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            updateItemCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateItemCount();
        }
    }
}
