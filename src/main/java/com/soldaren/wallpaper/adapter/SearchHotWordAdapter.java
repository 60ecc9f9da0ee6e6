/*
 * Backs a RecyclerView of search hotwords in which adapter position 0 is a single header row and
 * every later position is one hotword. The header is built by hand: item views go into horizontal
 * LinearLayouts, and a new row starts when the next item would exceed the width of the
 * RecyclerView saved in onAttachedToRecyclerView. With SEARCH_HOTWORD_TOP_MAX_COUNT at 0, the
 * header holds no hotwords and each list entry maps to the adapter position one past its index.
 * Clicks on either kind of item report the list index and keyword to one shared listener.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchHotwordList;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 搜索热词adapter
 * <p>
 * 共有两种类型的view:
 * * 负责展示置顶热词的view
 * * 负责展示非置顶热词的view
 * 负责展示置顶热词的view只会被绘制一次
 * <p>
 * ITEM_VIEW_TYPE_TOP:
 * <p>
 * 列表的第一项，展示在搜索热词界面的顶部。
 * <p>
 * ITEM_VIEW_TYPE_BOTTOM:
 * <p>
 * 展示普通的非置顶的热词数据
 */

public class SearchHotWordAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final static String LOG_TAG = "SearchHotWordAdapter";
    private static final String TOP_TAG = "top";

    private Context context;
    private RecyclerView recyclerView;
    private SearchHotwordList hotwordList;

    public static final int ITEM_VIEW_TYPE_TOP = 1;
    public static final int ITEM_VIEW_TYPE_BOTTOM = 2;

    // 置顶热词的最大个数，为0时所有热词都在普通热搜列表里展示
    public static final int SEARCH_HOTWORD_TOP_MAX_COUNT = 0;

    public interface OnHotwordClickListener {
        void onHotwordClick(int position, String keyword);
    }

    private OnHotwordClickListener hotwordClickListener;

    /**
     * The list is held by reference and queried on each count and bind call.
     */
    public SearchHotWordAdapter(@NonNull Context context, @NonNull SearchHotwordList searchHotwordList) {
        this.context = context;
        this.hotwordList = searchHotwordList;
    }

    @Override
    public int getItemCount() {
        // With the top count at 0, the middle branch cannot hold for any non-negative size. A list
        // of 5 yields 5 - 0 + 1 = 6 positions: the header plus five hotwords.
        if (hotwordList.getListSize() == 0) { // 搜索热词列表为空
            return 0;
        } else if (hotwordList.getListSize() < SEARCH_HOTWORD_TOP_MAX_COUNT) { // 热词列表数据均为置顶数据
            return 1;
        } else {
            // 非置顶数据个数+1（置顶的只有一个view，所以+1）
            return hotwordList.getListSize() - SEARCH_HOTWORD_TOP_MAX_COUNT + 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager already set when the adapter attaches gets this lookup.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) != ITEM_VIEW_TYPE_TOP) {      // 底部普通item占用一个位置
                        return 1;
                    } else { // top单个占满整行
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    }
                }
            });
        }
    }

    /**
     * 设置监听回调
     */
    public void setOnHotwordClickListener(OnHotwordClickListener hotwordClickListener) {
        this.hotwordClickListener = hotwordClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_TOP) { // 置顶热词view
            fillTopRow(holder, position);
        } else if (getItemViewType(position) == ITEM_VIEW_TYPE_BOTTOM) { // 普通热词view
            // Turns the adapter position into a list index by skipping the header. With the top
            // count 0, position 1 binds index 0 and position 6 binds index 5.
            bindBottomItem(holder, SEARCH_HOTWORD_TOP_MAX_COUNT - 1 + position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_VIEW_TYPE_TOP:
                viewHolder = ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_searchhotword_top);
                break;
            case ITEM_VIEW_TYPE_BOTTOM:
            default:
                viewHolder = ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_searchhotword_bottom);
                break;
        }
        return viewHolder;
    }

    /**
     * 置顶热词数据的绘制。
     */
    private void fillTopRow(ViewHolder holder, int position) {
        LinearLayout topLL = holder.getView(R.id.top_ll);
        // The tag marks a header view that was already filled. Rebinding the same holder returns
        // here, so the header is not rebuilt from the current list.
        if (topLL.getTag() != null && topLL.getTag().toString().equalsIgnoreCase(TOP_TAG)) {
            return;
        } else {
            topLL.setTag(TOP_TAG);
        }
        topLL.removeAllViews();

        // 设置一层容纳的热词个数、行与行之间、列与列之间的margin
        LinearLayout firstRowLL = new LinearLayout(context);
        firstRowLL.setOrientation(LinearLayout.HORIZONTAL);
        firstRowLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topLL.addView(firstRowLL);
        int rowVMargin = CommonUtils.dip2px(9);
        int itemHMargin = CommonUtils.dip2px(9);
        LinearLayout curRowLL = firstRowLL;

        // With the top count 0, firstCount is 0, the loop adds no items, and the header keeps one
        // empty row.
        int firstCount = Math.min(hotwordList.getListSize(), SEARCH_HOTWORD_TOP_MAX_COUNT);// 最多容纳SEARCH_HOTWORD_TOP_MAX_COUNT个
        boolean isFirstItem = true;
        for (int i = 0; i < firstCount; i ++) {
            View itemView = createHotwordItemView(i, curRowLL);
            // The first item of a row is never tested. An item wider than the RecyclerView
            // therefore gets a row to itself instead of opening empty rows.
            if (!isFirstItem && wouldOverflow(curRowLL, itemView, itemHMargin)) { // 准备进行换行了
                LinearLayout newRowLL = new LinearLayout(context);
                newRowLL.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = rowVMargin;
                newRowLL.setLayoutParams(layoutParams);
                topLL.addView(newRowLL);

                curRowLL = newRowLL;
                isFirstItem = true;
            }

            if (!isFirstItem) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Items after the first in a row are spaced by itemHMargin, the same amount that
                // wouldOverflow adds when testing the fit.
                params.leftMargin = itemHMargin;
            }
            curRowLL.addView(itemView);
            isFirstItem = false;
        }
    }

    /**
     * 判断一个item放入father之后是否会超过RecyclerView的宽
     *
     * @return 是否会超过
     */
    private boolean wouldOverflow(LinearLayout father, View item, int hMargin) {
        // Example in pixels: a row measured at 300, an item at 100 and a margin of 27 give 427.
        // That exceeds a RecyclerView 400 wide, so the item starts a new row.
        CommonUtils.advanceMeasureView(father);
        CommonUtils.advanceMeasureView(item);
        return father.getMeasuredWidth() + item.getMeasuredWidth() + hMargin > recyclerView.getMeasuredWidth();
    }

    /**
     * 生成一个item view用于展示
     */
    private View createHotwordItemView(final int position, ViewGroup father) {
        final String keyword = hotwordList.getKeyword(position);
        View view = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_item_searchhotword_top_item, father, false);
        ((TextView) view.findViewById(R.id.keyword_tv)).setText(keyword);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null keyword suppresses the callback. The position is the list index captured
                // when this item view was created.
                if (hotwordClickListener != null && keyword != null) {
                    hotwordClickListener.onHotwordClick(position, keyword);
                }
            }
        });
        return view;
    }

    /**
     * 普通热词数据的绘制
     */
    private void bindBottomItem(ViewHolder holder, final int position) {
        final String keyword = hotwordList.getKeyword(position);
        // A new listener replaces the old one on each bind, so a recycled holder reports its
        // current list index.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotwordClickListener != null && keyword != null) {
                    hotwordClickListener.onHotwordClick(position, keyword);
                }
            }
        });
        holder.setText(R.id.keyword_tv, keyword);
        // Shows the 1-based rank across the whole list; with the top count 0, index 2 displays 3.
        holder.setText(R.id.position_tv, String.valueOf(SEARCH_HOTWORD_TOP_MAX_COUNT + position + 1));
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. When the list is empty, getItemCount returns 0 and no
        // position is bound.
        return position == 0 ? ITEM_VIEW_TYPE_TOP : ITEM_VIEW_TYPE_BOTTOM;
    }
}
