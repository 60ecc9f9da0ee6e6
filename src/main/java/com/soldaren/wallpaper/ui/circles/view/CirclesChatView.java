/*
 * Shows a collapsible three-column grid of function entries for one circle, built by initData from
 * the circle's update, hot and topic covers. The whole content stays hidden until initData runs.
 * After that, tapping an entry logs its name and opens CirclesPageActivity with the circle and the
 * entry's type. The expand header toggles the grid and its dividers, and logs the label that was
 * showing before the tap.
 */
package com.soldaren.wallpaper.ui.circles.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.CirclesPageActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CirclesChatView extends FrameLayout {

    private TextView expendTextView;
    private ImageView expendImageView;
    private RecyclerView listRecyclerView;
    private FunctionAdapter functionAdapter;
    private View leftDivider;
    private View rightDivider;
    private List<FunctionItem> functionItems;
    private CirclesData circlesData;
    /**
     * Starts true, so the first tap on the header collapses the grid.
     */
    private boolean expand = true;

    public CirclesChatView(@NonNull Context context) {
        this(context, null);
    }

    public CirclesChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclesChatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.wallpaperdd_view_circles_group_layout, this);
        initViews();
        bindListeners();
    }

    private void toggleExpend() {
        // The logged status is taken before the flip, so collapsing from the expanded state logs
        // 收起.
        String status = expand ? "收起" : "展开";
        UmengEvent.logCirclesChatExpendBtnClick(status);
        expand = !expand;
        listRecyclerView.setVisibility(expand ? VISIBLE : GONE);
        expendTextView.setText(expand ? "收起" : "展开");
        // Dividers become INVISIBLE rather than GONE, so they keep their space in the layout while
        // collapsed.
        leftDivider.setVisibility(expand ? VISIBLE : INVISIBLE);
        rightDivider.setVisibility(expand ? VISIBLE : INVISIBLE);
        expendImageView.setImageResource(expand ? R.drawable.common_icon_more_unexpend_black : R.drawable.common_icon_more_expend_black);
    }

    private void bindListeners() {
        functionAdapter.setOnItemClickListener((adapter, view, position) -> onFunctionItemClick(adapter, view, position));
        findViewById(R.id.expend_ll).setOnClickListener(v -> onExpendClick(v));
    }

    private void initViews() {
        expendTextView = findViewById(R.id.expend_tv);
        expendImageView = findViewById(R.id.expend_iv);
        listRecyclerView = findViewById(R.id.list_rv);
        leftDivider = findViewById(R.id.left_divider_view);
        rightDivider = findViewById(R.id.right_divider_view);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setNestedScrollingEnabled(false);
        listRecyclerView.setLayoutManager(new FixGridLayoutManager(getContext(), 3));
        listRecyclerView.addItemDecoration(new GridItemDecoration((int) DensityUtils.dp2px(8), 0));
        // functionItems is still null here, so the adapter starts empty until initData supplies
        // the list.
        functionAdapter = new FunctionAdapter(functionItems);
        listRecyclerView.setAdapter(functionAdapter);
        // The root stays hidden until initData has data to show.
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(GONE);
        }
    }

    private void onFunctionItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks before initData, or at positions outside the list, are ignored.
        if (circlesData == null || functionItems == null || position >= functionItems.size()) {
            return;
        }

        // Positions index the same list handed to the adapter, so they stay aligned even when
        // covers are skipped.
        FunctionItem functionItem = functionItems.get(position);
        Activity activity = ActivityUtils.getActivityByContext(getContext());
        if (activity != null && functionItem != null) {
            UmengEvent.logCirclesChatFunctionClick(functionItem.name);
            CirclesPageActivity.start(activity, circlesData, functionItem.type);
        }
    }

    private void onExpendClick(View view) {
        toggleExpend();
    }

    /**
     * circlesData must not be null, since its covers are read directly. A missing cover is
     * skipped, so positions shift: with no hot cover, position 1 holds the topic entry with type
     * 1003. Each call builds a new list, so repeated calls do not add duplicate entries.
     */
    public void initData(CirclesData circlesData) {
        this.circlesData = circlesData;
        functionItems = new ArrayList<>();
        CirclesData.CoverData coverData = circlesData.getUpdateCover();
        if (coverData != null) {
            functionItems.add(new FunctionItem(coverData.getName(), coverData.getIcon(), 1001));
        }

        coverData = circlesData.getHotCover();
        if (coverData != null) {
            functionItems.add(new FunctionItem(coverData.getName(), coverData.getIcon(), 1002));
        }

        coverData = circlesData.getTopicCover();
        if (coverData != null) {
            functionItems.add(new FunctionItem(coverData.getName(), coverData.getIcon(), 1003));
        }
        functionAdapter.setNewData(functionItems);

        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(VISIBLE);
        }
    }

    /**
     * Binds each FunctionItem's name and icon; a null item shows an empty name and passes an empty
     * icon string to the image loader.
     */
    private static class FunctionAdapter extends BaseQuickAdapter<FunctionItem, BaseViewHolder> {

        public FunctionAdapter(@Nullable List<FunctionItem> data) {
            super(R.layout.wallpaperdd_item_circles_group_top, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FunctionItem item) {
            //功能名称
            helper.setText(R.id.name_tv, item != null ? item.name : "");
            //功能图标
            GlideImageLoader.bindImage(BaseApplication.getContext(),
                    item != null ? item.icon : "", (ImageView) helper.getView(R.id.pic_iv), CommonUtils.getListRadius());
        }
    }

    /**
     * Holds one grid entry; its type value is passed unchanged to CirclesPageActivity.start.
     */
    private static class FunctionItem {
        public String name = "";
        public String icon = "";
        public int type = 0;

        public FunctionItem(String name, String icon, int type) {
            this.name = name;
            this.icon = icon;
            this.type = type;
        }
    }
}
