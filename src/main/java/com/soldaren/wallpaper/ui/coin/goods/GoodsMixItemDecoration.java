/*
 * Spaces the items of a two-column goods grid and, for coin-center and original lists, paints a
 * background behind the top half of the first two items. getItemOffsets gives each item a wide
 * outer margin and a narrow inner margin according to its column. For per-author and VIP lists it
 * also adds top spacing to the first row. onDraw paints the drawable, which the constructor loads
 * only for the other list types.
 */
package com.soldaren.wallpaper.ui.coin.goods;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;

public class GoodsMixItemDecoration extends RecyclerView.ItemDecoration {

    // 2列布局，外侧边距大，内侧边距小
    private final int leftSpace = (int) DensityUtils.dp2px(12);
    /**
     * With two columns, the gap between them is 5 + 5 = 10 dp, while each outer edge gets 12 dp.
     */
    private final int rightSpace = (int) DensityUtils.dp2px(5);
    private final int bottomSpace = (int) DensityUtils.dp2px(12);
    private final int topSpace = (int) DensityUtils.dp2px(10);

    // 顶部背景
    private Drawable topBgDrawable = null;

    private int listType = -1;

    public GoodsMixItemDecoration(Context context, int listType) {
        this.listType = listType;

        if (!isSpecialListType()) {
            // 原创作者和会员列表不显示顶部背景
            topBgDrawable = ContextCompat.getDrawable(context, R.drawable.wallpaperdd_goods_recommend_list_top_bg_shape);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (adapter == null || layoutManager == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        // 获取view的类型
        int viewType = adapter.getItemViewType(position);
        if (viewType == 2147483644) {
            // 该类型视图不设置间距
            return;
        }

        // If the layout manager is not staggered, spanCount stays 0, so no item gets top spacing.
        // spanIndex also stays 0, so every item gets left-column margins.
        int spanCount = 0;
        int spanIndex = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // 当前view在瀑布流中的那一列
            spanIndex = layoutParams.getSpanIndex();
        }

        int top = 0;
        // position < spanCount selects the first row: with 2 spans, that is positions 0 and 1.
        if (position < spanCount && isSpecialListType()) {
            // 第一行的顶部间距（原创作者和会员列表才有）
            top = topSpace;
        }
        if (spanIndex == 0) {
            // 左列
            outRect.set(leftSpace, top, rightSpace, bottomSpace);
        } else {
            // 右列
            outRect.set(rightSpace, top, leftSpace, bottomSpace);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Null for per-author and VIP lists, so nothing is drawn there.
        if (topBgDrawable == null) {
            return;
        }

        // Both checks below use return rather than continue, so the whole loop stops at the first
        // child that fails either one.
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The last adapter item is the load-more row, which gets no background.
            if (position >= state.getItemCount() - 1) {
                return;
            }
            if (position >= 2) {
                // 只绘制第一和第二个item的背景
                return;
            }

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int l, t, r, b;
            // Left and right are pushed out by leftSpace, 12 dp, beyond the child and its margins,
            // so the background also covers the outer margin area.
            l = child.getLeft() - layoutParams.leftMargin - leftSpace;
            r = child.getRight() + layoutParams.rightMargin + leftSpace;
            t = child.getTop() - layoutParams.topMargin;// 从child顶部开始
            b = t + child.getHeight() / 2;// 到child高度的一半
            topBgDrawable.setBounds(l, t, r, b);
            topBgDrawable.draw(c);
        }
    }

    /**
     * Per-author and VIP lists count as the special types.
     */
    private boolean isSpecialListType() {
        return GoodsListFragment.LIST_TYPE_ORIGINAL_USER == listType || GoodsListFragment.LIST_TYPE_VIP == listType;
    }
}
