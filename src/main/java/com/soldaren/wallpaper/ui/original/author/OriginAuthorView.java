/*
 * Shows a horizontal strip of popular authors at the top of the original list, plus a more link
 * that opens OriginAuthorActivity. initView sets up the RecyclerView and its spacing, and
 * setAuthorData later installs a fresh OriginAuthorAdapter over the given list, or hides the whole
 * view when there is nothing to show. Tapping an item opens that author's detail page and logs the
 * click, guarded against rapid repeat taps and a destroyed activity.
 */
package com.soldaren.wallpaper.ui.original.author;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseView;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.original.adapter.OriginAuthorAdapter;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * 原创列表顶部的人气作者
 */
public class OriginAuthorView extends BaseView {
    public static final int AUTHOR_LIST_MARRING = (int)DensityUtils.dp2px(12.0F);
    public static final int AUTHOR_SPACING = (int)DensityUtils.dp2px(20.0F);
    // 一屏约显示 4.95 个作者
    private static final int AUTHOR_ITEM_WIDTH = (int)((ScreenUtils.getScreenWidth() - AUTHOR_LIST_MARRING - AUTHOR_SPACING *3) / 4.95);

    private RecyclerView recyclerView;
    /**
     * Kept so the click listener can look up the tapped author; it is replaced on every
     * setAuthorData call.
     */
    private List<UserData> authors = null;

    public OriginAuthorView(Context context) {
        super(context);
    }

    public OriginAuthorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OriginAuthorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_view_origin_top_author_layout;
    }

    private void onMoreClick(View view) {
        Activity activity = getActivity();
        // Returns early if the hosting activity is already destroyed, so neither the event nor the
        // launch happens.
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        StatisticsHelper.onEvent(activity, "EVENT_ORIGIN_LIST_AUTHOR_MORE_CLICK");
        OriginAuthorActivity.start(activity);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.more_view).setOnClickListener(this::onMoreClick);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("人气作者");

        recyclerView = findViewById(R.id.list_rv);
        Activity activity = getActivity();
        FixLinearLayoutManager layoutManager =
                new FixLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration uses the same spacing and margin that AUTHOR_ITEM_WIDTH is derived from,
        // so changing one without the other breaks the 4.95-items fit.
        recyclerView.addItemDecoration(new LinearItemDecoration(AUTHOR_SPACING, AUTHOR_LIST_MARRING, AUTHOR_LIST_MARRING));
    }

    public void setAuthorData(List<UserData> data) {
        // recyclerView is set only in initView, so data that arrives before it runs hides the
        // view, just as a null or empty list does.
        if (recyclerView == null || data == null || data.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        authors = data;
        BaseQuickAdapter adapter = new OriginAuthorAdapter(authors, AUTHOR_ITEM_WIDTH);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Guards the lookup, so an out-of-range position returns instead of throwing.
                if (authors == null || position >= authors.size()) {
                    return;
                }
                UserData userData = authors.get(position);
                if (userData == null) {
                    return;
                }

                Activity activity = getActivity();
                if (ActivityUtils.isDestroy(activity)) {
                    return;
                }

                UserDetailActivity.start(activity, userData);
                UmengEvent.logOriginalListClick(
                        "author",
                        userData.getSuid());
            }
        });
    }
}
