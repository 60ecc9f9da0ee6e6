/*
 * Adapts an AdapterData list to a RecyclerView. Rows are laid out as header views, then data items
 * with native-ad rows placed among them, then footer views, then one load-more row; when the list
 * is empty and an empty view is configured, one empty row is added. The row count is cached in
 * mItemCount and recomputed by updateItemCount on attach, setList, loadMoreComplete and, through
 * an observer registered on the adapter itself, on each notify call, so the data must change
 * before the matching notify. Adapter positions and data indices are converted by subtracting or
 * adding the header count and the ads counted by IAdapterNativeAd. Binding the load-more row,
 * clicking it, or starting a drag at the list end calls the OnLoadMoreListener; callers answer
 * with loadMoreComplete, loadMoreFail or setHasMoreData.
 */
package com.soldaren.common.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldaren.common.R;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ViewUtils;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private static final String TAG = "CommonAdapter";
    /**
     * Built-in view types sit just below Integer.MAX_VALUE, which leaves lower values for the
     * types a subclass returns from getRealItemViewType. Header keys count up from
     * ITEM_TYPE_HEADER and footer keys count up from ITEM_TYPE_FOOTER, so the two ranges stay
     * apart while each holds fewer than about 20000 views.
     */
    public static final int ITEM_TYPE_ITEM = Integer.MAX_VALUE - 1;
    public static final int ITEM_TYPE_AD = Integer.MAX_VALUE - 2;
    public static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 3;
    public static final int ITEM_TYPE_EMPTY = Integer.MAX_VALUE - 4;
    public static final int ITEM_TYPE_HEADER = Integer.MAX_VALUE - 20000;
    public static final int ITEM_TYPE_FOOTER = Integer.MAX_VALUE - 40000;

    protected Activity mActivity;
    private int mEmptyLayoutId;
    private View mEmptyView;
    /**
     * May be null after setList(null); getListData and getListSize treat null as an empty list.
     */
    public AdapterData<T> mData;
    private int mLayoutId;

    private IAdapterNativeAd mAdapterNativeAd;

    /**
     * Read from the layout manager on attach, or set to 1 for any other manager, and passed to
     * every ad-position query, so ad placement depends on it.
     */
    private int mSpanCount = 1;
    /**
     * True from the moment a load is requested until loadMoreComplete, loadMoreFail, setList or
     * any notify call clears it; it stops a rebound load-more row from requesting again.
     */
    private boolean isLoading = false;
    private LoadMoreView mLoadMoreView;

    /**
     * Cached row count returned by getItemCount; it is stale until updateItemCount runs.
     */
    private int mItemCount = 0;
    private boolean mHasMoreData = false;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;

    private RecyclerView mRecyclerView;

    private CommonAdapter<T>.CommonAdapterDataObserver mCommonAdapterDataObserver;
    private LoadMoreScrollListener mLoadMoreScrollListener;
    /**
     * Header and footer views keyed by their view type, so a type identifies exactly one View.
     */
    private SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> mFootViews = new SparseArrayCompat<>();
    /**
     * Height of a measured data item, reused for picture-block ad containers; 0 until a data item
     * is measured in that style.
     */
    private int mPicblockItemHeight;

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener{
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Leaves mLayoutId at 0, so a subclass must override getRealLayoutId or onCreateViewHolder
     * throws for data rows.
     */
    public CommonAdapter(Activity activity, @NonNull AdapterData<T> data) {
        this(activity, data, 0);
    }

    public CommonAdapter(Activity activity, @NonNull AdapterData<T> data, int layoutId) {
        mActivity = activity;
        mData = data;
        mLayoutId = layoutId;
    }

    /**
     * The key is the insertion index plus ITEM_TYPE_FOOTER; for example, the third footer gets
     * ITEM_TYPE_FOOTER + 2. Nothing is recounted or notified here, so the row appears only after
     * the next recount (attach, setList or a notify call).
     */
    public void addFootView(View view) {
        mFootViews.put(mFootViews.size() + ITEM_TYPE_FOOTER, view);
    }

    /**
     * Keys follow the same scheme from ITEM_TYPE_HEADER and, as with footers, the row appears only
     * after the next recount.
     */
    public void addHeaderView(View view) {
        mHeaderViews.put(mHeaderViews.size() + ITEM_TYPE_HEADER, view);
    }

    /**
     * Payload-aware bind; by default the payloads are ignored and the full convert runs. Override
     * it to apply partial updates.
     */
    protected void convert(ViewHolder holder, T item, int position, List<Object> payloads) {
        convert(holder, item, position);
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Takes a list position (adapter position minus headers, with ads counted) and returns how
     * many ads come before it, so subtracting the result gives the data index. With no ad source
     * it returns 0 and positions map one-to-one.
     */
    public int frontAdNum(int listPos) {
        if (mAdapterNativeAd == null) {
            return 0;
        }

        return mAdapterNativeAd.frontAdNum(listPos, mSpanCount);
    }

    /**
     * The reverse of frontAdNum: takes a data index and returns the ads before it, so adding the
     * result gives the list position.
     */
    public int frontAdNumForListPos(int pos) {
        if (mAdapterNativeAd == null) {
            return 0;
        }

        return mAdapterNativeAd.frontAdNumForListPos(pos, mSpanCount);
    }

    /**
     * pos is the footer's insertion index, turned back into its key.
     */
    public View getFootView(int pos) {
        return mFootViews.get(pos + ITEM_TYPE_FOOTER);
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    public View getHeaderView(int pos) {
        return mHeaderViews.get(pos + ITEM_TYPE_HEADER);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Checks run in a fixed order: ad, load-more, header, footer, empty, then data. Example: 1
     * header, 10 items, no ads, 1 footer and load-more shown give 13 rows, where position 0 is the
     * header, 1 to 10 are items, 11 is the footer and 12 is load-more.
     */
    @Override
    public int getItemViewType(int position) {
        if(position >= getHeadersCount() && position < getItemCount() - getFootersCount() - getLoadMoreCount() &&
                isAdpos(position - getHeadersCount())) {
            return ITEM_TYPE_AD;
        }

        if (isShowLoadMore() && position == getLoadMorePosition()) {
            return ITEM_TYPE_LOAD_MORE;
        }

        if (isHeaderViewPos(position)) {
            // keyAt sorts keys ascending, so position 0 maps to the highest key, which is the most
            // recently added header; headers therefore show in reverse order of adding.
            return mHeaderViews.keyAt(getHeadersCount() - 1 - position);
        }

        if (isFooterViewPos(position)) {
            // The index is the offset from the first footer position; in the example above,
            // position 11 gives 11 - 13 + 1 + 1 = 0.
            return mFootViews.keyAt(position - getItemCount() + getLoadMoreCount() + getFootersCount());
        }

        // Header and footer rows are matched before this, so they still show around the empty row.
        if (isEmpty()) {
            return ITEM_TYPE_EMPTY;
        }

        //需要再减去广告条目
        return getRealItemViewType(position - getHeadersCount() - frontAdNum(position - getHeadersCount()));
    }

    public T getListData(int listPos) {
        if (mData != null) {
            return mData.getListData(listPos);
        }
        return null;
    }

    public int getListSize() {
        if (mData != null) {
            return mData.getListSize();
        }
        return 0;
    }

    /**
     * Receives the data index, with headers and ads already removed; the default gives a single
     * type for all data rows.
     */
    protected int getRealItemViewType(int position) {
        return ITEM_TYPE_ITEM;
    }

    /**
     * Must return a positive layout id for each data view type, or onCreateViewHolder throws.
     */
    protected int getRealLayoutId(int viewType) {
        return mLayoutId;
    }

    public int getSpanCount(){
        return mSpanCount;
    }

    /**
     * pos is a list position with ads counted, as in frontAdNum.
     */
    public boolean isAdpos(int pos) {
        if (mAdapterNativeAd == null) {
            return false;
        }
        return mAdapterNativeAd.isAdPos(pos, mSpanCount);
    }

    public boolean isFullLineStyle() {
        if (mAdapterNativeAd != null && mAdapterNativeAd.getAdStyle() == EAdStyle.FULLLINE) {
            return true;
        }
        return false;
    }

    public boolean isPicBlockStyle() {
        if (mAdapterNativeAd != null && mAdapterNativeAd.getAdStyle() == EAdStyle.PICBLOCK) {
            return true;
        }
        return false;
    }

    /**
     * Recounts after the caller has appended data and announces only the added rows. Example: 1
     * header, 10 items, 1 footer and load-more make 13 rows; after 5 items are appended the count
     * is 18, and the rows are inserted at 13 - 1 - 1 = 11 with a count of 5, which places them
     * before the footer.
     */
    public void loadMoreComplete() {
        isLoading = false;
        int oldLoadMoreCount = getLoadMoreCount();
        int oldCount = getItemCount();
        updateItemCount();
        if(getItemCount() > oldCount) {
            if(oldLoadMoreCount > 0) {
                // Restores the status that setHasMoreData(true) also sets, so the next bind of the
                // load-more row can request again.
                mLoadMoreView.setLoadMoreStatus(1);
            }
            notifyItemRangeInserted(oldCount - oldLoadMoreCount - getFootersCount(),
                    getItemCount() - oldCount);
        }
    }

    /**
     * Status 3 is only acted on by requestLoadMore and the drag listener; binding the row does not
     * retry, because it accepts only status 1 or 2.
     */
    public void loadMoreFail() {
        isLoading = false;
        if (mLoadMoreView != null) {
            mLoadMoreView.setLoadMoreStatus(3);
        }
    }

    /**
     * Adapter position = headers + data index + ads before it. For example, 2 headers, data index
     * 4 and one earlier ad give position 7.
     */
    public void notifyDataItemChanged(int listPos) {
        notifyItemChanged(getHeadersCount() + listPos + frontAdNumForListPos(listPos));
    }

    public void notifyDataItemInserted(int listPos) {
        notifyItemInserted(getHeadersCount() + listPos + frontAdNumForListPos(listPos));
    }

    public void notifyDataItemRangeChanged(int listPos, int count) {
        notifyItemRangeChanged(getHeadersCount() + listPos + frontAdNumForListPos(listPos), count);
    }

    /**
     * Call this after removing the item from the data. The observer recounts during
     * notifyItemRemoved, and getListSize must already be smaller for the empty check that follows.
     */
    public void notifyDataItemRemoved(int listPos) {
        int adPos = getHeadersCount() + listPos + frontAdNumForListPos(listPos);
        if (adPos < getItemCount()) {
            notifyItemRemoved(adPos);
            // 如果移除后，当前列表为空，则调用notifyDataSetChanged，这样可以更新空布局
            if (getListSize() == 0) {
                notifyDataSetChanged();
            }
        }
    }

    public void notifyDataItemChanged(int listPos, Object payload) {
        notifyItemChanged(getHeadersCount() + listPos + frontAdNumForListPos(listPos), payload);
    }

    public void notifyDataItemRangeChanged(int listPos, int count, Object payload) {
        notifyItemRangeChanged(getHeadersCount() + listPos + frontAdNumForListPos(listPos), count, payload);
    }

    /**
     * Span count, span lookup, observer and scroll listener are all set up here, so ad positions
     * and row counts are only correct once the adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);

            //设置自定以SpanSizeLookup
            mSpanCount = gridManager.getSpanCount();
            // A grid gives the full row to full-line ads, the load-more row, headers, footers and
            // the empty row; every other row takes one span.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reuses getItemViewType, so the spans follow the same type precedence.
                    int type = getItemViewType(position);

                    if (type == ITEM_TYPE_AD && isFullLineStyle()) {
                        return mSpanCount;
                    }
                    if (type == ITEM_TYPE_LOAD_MORE) {
                        return mSpanCount;
                    }
                    //header 与 footer 占用整行
                    if (mHeaderViews.get(type) != null) {
                        return mSpanCount;
                    }
                    if (mFootViews.get(type) != null) {
                        return mSpanCount;
                    }
                    // 空布局也占一整行
                    if (isEmpty()) {
                        return mSpanCount;
                    }
                    return 1;
                }
            });
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid has no span lookup; full-width rows are set per holder in
            // onViewAttachedToWindow and in the ad bind instead.
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            mSpanCount = manager.getSpanCount();
        } else {
            mSpanCount = 1;
        }

        // The observer is registered only once and is nulled on detach, so a later attach
        // registers it again.
        if (mCommonAdapterDataObserver == null) {
            mCommonAdapterDataObserver = new CommonAdapterDataObserver();
            registerAdapterDataObserver(mCommonAdapterDataObserver);
        }

        if (mLoadMoreScrollListener == null) {
            mLoadMoreScrollListener = new LoadMoreScrollListener();
        }
        // Added on every attach and removed on detach, so repeated attach and detach cycles do not
        // stack listeners.
        mRecyclerView.addOnScrollListener(mLoadMoreScrollListener);
        // The count is recomputed here because until attach mItemCount is still 0 unless setList
        // has run.
        updateItemCount();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(mLoadMoreScrollListener);
        if (mCommonAdapterDataObserver != null) {
            unregisterAdapterDataObserver(mCommonAdapterDataObserver);
            mCommonAdapterDataObserver = null;
        }
    }

    /**
     * The holder is chosen by view type. Header and footer holders wrap the stored View itself, so
     * each such type yields one View.
     */
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == ITEM_TYPE_AD) {
            holder = ViewHolder.createViewHolder(parent.getContext(), parent, R.layout.common_item_ad_container);
        } else if (viewType == ITEM_TYPE_LOAD_MORE) {
            holder = ViewHolder.createViewHolder(parent.getContext(),
                    mLoadMoreView.createView(parent.getContext(), parent));
            // A tap on the load-more row only acts in the failure status; see requestLoadMore.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLoadMore(v);
                }
            });
        } else if (mHeaderViews.get(viewType) != null) {
            holder = ViewHolder.createViewHolder(parent.getContext(), mHeaderViews.get(viewType));
        } else if (mFootViews.get(viewType) != null) {
            holder = ViewHolder.createViewHolder(parent.getContext(), mFootViews.get(viewType));
        } else if (isEmpty()) {
            // A supplied View takes priority over an empty layout id.
            if(mEmptyView != null) {
                holder = ViewHolder.createViewHolder(parent.getContext(), mEmptyView);
            } else {
                holder = ViewHolder.createViewHolder(parent.getContext(), parent, mEmptyLayoutId);
            }
        } else {
            int layoutId = getRealLayoutId(viewType);
            if (layoutId <= 0) {
                throw new IllegalArgumentException("layoutId can not be null");
            }
            holder = ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);
            // Click listeners are attached only to data rows, not to ads, headers, footers or the
            // empty row.
            setListener(holder);
        }

        return holder;
    }

    /**
     * Left empty because all binding goes through the payload overload below, which RecyclerView
     * calls.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @Nullable List<Object> payloads) {
        DDLog.d(TAG, "onBindViewHolder: position = " + position);
        int itemViewType = getItemViewType(position);

        if(itemViewType == ITEM_TYPE_AD) {
            // The ad layout must contain a view with id ad_container_fl, which receives the ad.
            ViewGroup viewGroup = (ViewGroup) holder.getView(R.id.ad_container_fl);
            if (isFullLineStyle()) {
                setFullSpan(holder);
            } else if (isPicBlockStyle()) {
                // Picture-block ads take the full cell width and, outside a staggered grid, the
                // measured height of a data item so they line up with their neighbours.
                ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (mRecyclerView == null || !(mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
                    params.height = mPicblockItemHeight;
                } else { // 瀑布流要把高度设置为WRAP_CONTENT
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                viewGroup.setLayoutParams(params);
            }
            // The ad source receives the adapter position, not a data index.
            mAdapterNativeAd.convert(mActivity, viewGroup, position);
        } else if(itemViewType == ITEM_TYPE_LOAD_MORE) {
            // Binding the load-more row starts a load when none is in progress and the status is 1
            // or 2; isLoading keeps rebinding from sending duplicate requests.
            if(!isLoading && (mLoadMoreView.getLoadMoreStatus() == 2
                    || mLoadMoreView.getLoadMoreStatus() == 1)) {
                if (mHasMoreData) {
                    isLoading = true;
                    mLoadMoreView.setLoadMoreStatus(2);
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMoreRequested();
                    }
                } else {
                    // When there is no more data, the status is set to 4 and no request is made.
                    mLoadMoreView.setLoadMoreStatus(4);
                }
            }
        } else if(isHeaderViewPos(position)) {
            return;
        } else if(isFooterViewPos(position)) {
            return;
        } else if(isEmpty()) {
            return;
        } else {
            //需要再减去广告条目
            int listPos = position - getHeadersCount();
            // Example: with 1 header and one earlier ad, position 7 gives listPos 6 and actualPos
            // 5.
            int actualPos = listPos - frontAdNum(listPos);
            convert(holder, getListData(actualPos), actualPos, payloads);

            // The height is measured once, from the first data item bound while the ad style is
            // picture-block.
            if (mPicblockItemHeight <= 0) {
                if (mAdapterNativeAd != null && mAdapterNativeAd.getAdStyle() == EAdStyle.PICBLOCK) {
                    ViewUtils.advanceMeasureView(holder.getConvertView());
                    mPicblockItemHeight = holder.getConvertView().getMeasuredHeight();
                }
            }
        }
    }

    /**
     * Gives full width in a staggered grid to the load-more row, headers, footers and the empty
     * row; setFullSpan does nothing for other layout params.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (getItemViewType(position) == ITEM_TYPE_LOAD_MORE) {
            setFullSpan(holder);
        } else if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            setFullSpan(holder);
        } else if (isEmpty()) {
            setFullSpan(holder);
        }
    }

    /**
     * Only a load that failed (status 3) is retried here; any other status ignores the tap.
     */
    private void requestLoadMore(View v) {
        if (mLoadMoreView.getLoadMoreStatus() == 3) {
            isLoading = true;
            mLoadMoreView.setLoadMoreStatus(2);
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    /**
     * 获取广告条目数
     *
     * @return 当前列表广告的条目数
     */
    private int getAdCount() {
        // Delegates to the ad source, passing the data size and span count.
        if (mAdapterNativeAd == null) {
            return 0;
        }
        return mAdapterNativeAd.getAdCount(getListSize(), mSpanCount);
    }

    private int getLoadMoreCount() {
        return isShowLoadMore() ? 1 : 0;
    }

    /**
     * The load-more row is always the last row, after the footers.
     */
    private int getLoadMorePosition() {
        return getItemCount() - 1;
    }

    /**
     * Counts as empty only when an empty View or layout id is set and the list has no items.
     */
    private boolean isEmpty() {
        return (mEmptyView != null || mEmptyLayoutId != 0) && getListSize() == 0;
    }

    /**
     * Footers fill the range just before the load-more row, or end the list when that row is
     * hidden.
     */
    private boolean isFooterViewPos(int position) {
        return position >= getItemCount() - getLoadMoreCount() - getFootersCount() && position < getItemCount() - getLoadMoreCount();
    }

    /**
     * 列表是否填满了一页
     * @return false 列表未填满一页
     */
    private boolean isFullPage() {
        if (mRecyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (mData == null) {
                return false;
            }

            int firstCompletelyPos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastCompletelyPos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (firstCompletelyPos > 0 || lastCompletelyPos < getItemCount() - 1) {
                return true;
            } else {
                return false;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            if (mData == null) {
                return false;
            }

            int[] firstCompletelyPosArray = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
            int[] lastCompletelyPosArray = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
            int firstCompletelyPos = firstCompletelyPosArray[0];
            int lastCompletelyPos = lastCompletelyPosArray[0];
            for (int i : firstCompletelyPosArray) {
                if (firstCompletelyPos > i) {
                    firstCompletelyPos = i;
                }
            }
            for (int i : lastCompletelyPosArray) {
                if (lastCompletelyPos < i) {
                    lastCompletelyPos = i;
                }
            }

            if (firstCompletelyPos > 0 || lastCompletelyPos < getItemCount() - 1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    /**
     * The load-more row needs a listener, a view and at least one item, so an empty list never
     * shows it and the first page must arrive through setList or a notify call.
     */
    private boolean isShowLoadMore() {
        return mOnLoadMoreListener != null && mLoadMoreView != null && getListSize() > 0;
    }

    /**
     * 瀑布流布局中让条目占满整行
     */
    private void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    private void updateItemCount() {
        // Example: 1 header, 10 items, 2 ads, 1 footer and load-more give 15; an empty list with 1
        // header and an empty view gives 2.
        mItemCount = getListSize() + getAdCount() + getLoadMoreCount() + getHeadersCount() + getFootersCount();

        if ((mEmptyView != null || mEmptyLayoutId != 0) && getListSize() == 0) {
            mItemCount++;
        }
    }

    /**
     * Clicks report the data index, worked out from the layout position at click time.
     */
    protected void setListener(final ViewHolder holder){
        holder.getConvertView().setOnClickListener(v -> onItemClicked(holder, v));
        holder.getConvertView().setOnLongClickListener(v -> onItemLongClicked(holder, v));
    }

    public void setEmptyView(View view) {
        mEmptyView = view;
    }

    public void setEmptyView(int layoutId) {
        mEmptyLayoutId = layoutId;
    }

    /**
     * Also sets the matching status directly, so the next bind of the load-more row either
     * requests (status 1) or does nothing (status 4).
     */
    public void setHasMoreData(boolean hasMore) {
        mHasMoreData = hasMore;
        if (mLoadMoreView != null) {
            if (hasMore) {
                mLoadMoreView.setLoadMoreStatus(1);
            } else {
                mLoadMoreView.setLoadMoreStatus(4);
            }
        }
    }

    /**
     * Replaces the data and, when load-more is enabled, re-arms it; mLoadMoreView is non-null here
     * as long as setOnLoadMoreListener created one and it was not later cleared. A null list is
     * allowed and counts as empty.
     */
    public void setList(@Nullable AdapterData<T> data) {
        mData = data;
        if (mOnLoadMoreListener != null) {
            mHasMoreData = true;
            isLoading = false;
            mLoadMoreView.setLoadMoreStatus(1);
        }

        updateItemCount();
        notifyDataSetChanged();
    }

    /**
     * Set this before or after setOnLoadMoreListener; once set, the listener does not replace it.
     */
    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Creates a SimpleLoadMoreView if no load-more view has been set yet.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
        if (mOnLoadMoreListener != null && mLoadMoreView == null) {
            mLoadMoreView = new SimpleLoadMoreView();
        }
    }

    /**
     * Ad rows change only at the next recount, such as setList or a notify call.
     */
    public void setWallpaperddNativeAd(IAdapterNativeAd nativeAd) {
        mAdapterNativeAd = nativeAd;
    }

    private void onItemClicked(ViewHolder holder, View view) {
        if(mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, holder, holder.getLayoutPosition() - getHeadersCount() - frontAdNum(holder.getLayoutPosition() - getHeadersCount()));
        }
    }

    private boolean onItemLongClicked(ViewHolder holder, View view) {
        if(mOnItemClickListener != null) {
            return mOnItemClickListener.onItemLongClick(view, holder, holder.getLayoutPosition() - getHeadersCount() - frontAdNum(holder.getLayoutPosition() - getHeadersCount()));
        }
        return false;
    }

    @Deprecated
    private void addAdScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int firstVisPos = -1;
            private int lastVisPos = -1;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) { // 只有线性管理器才把广告View和广告Holder绑定
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstPos != firstVisPos) {
                    if (firstVisPos > firstPos) { // 从上向下滑动
                        if (getItemViewType(firstPos) == ITEM_TYPE_AD) {
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(firstPos);
                            if (holder instanceof ViewHolder) {
                                onBindViewHolder((ViewHolder) holder, firstPos, null);
                            }
                        }
                    }
                    firstVisPos = firstPos;
                }

                if (lastPos != lastVisPos) {
                    if (lastVisPos < lastPos) { // 从下向上滑动
                        if (getItemViewType(lastPos) == ITEM_TYPE_AD) {
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(lastPos);
                            if (holder instanceof ViewHolder) {
                                onBindViewHolder((ViewHolder) holder, lastPos, null);
                            }
                        }
                    }
                    lastVisPos = lastPos;
                }
            }
        });
    }

    /**
     * 数据变化时重新计算条目数，并结束加载状态
     */
    private class CommonAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Every callback recounts rows and clears isLoading, so any notify call on this adapter
         * ends the loading state.
         */
        @Override
        public void onChanged() {
            super.onChanged();
            updateItemCount();
            isLoading = false;
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateItemCount();
            isLoading = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateItemCount();
            isLoading = false;
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            updateItemCount();
            isLoading = false;
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateItemCount();
            isLoading = false;
        }


    }

    /**
     *
     * 加载更多滚动监听
     *
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        /**
         * When a drag starts with the last row flush against the bottom padding and the last load
         * failed, the load is retried.
         */
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (recyclerView.getLayoutManager() == null) {
                    return;
                }
                View lastView = recyclerView.getLayoutManager().
                        getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastView == null) {
                    return;
                }
                int bottom = lastView.getBottom();
                int recyclerViewBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                int lastVisPos = recyclerView.getLayoutManager().getPosition(lastView);
                // The last laid-out child must be the final adapter position, which is the
                // load-more row while it is shown.
                if (bottom == recyclerViewBottom && lastVisPos == recyclerView.getLayoutManager().getItemCount() - 1
                        && mLoadMoreView != null && mLoadMoreView.getLoadMoreStatus() == 3) {
                    isLoading = true;
                    mLoadMoreView.setLoadMoreStatus(2);
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMoreRequested();
                    }
                }
            }
        }
    }
}
