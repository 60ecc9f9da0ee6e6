/*
 * Shows a titled, horizontally scrolling row of circles. The rows are loaded through a CirclesList
 * whose ID, title and statistics event name come from subclasses. The constructor inflates the
 * layout, wires the RecyclerView and click handlers, then starts a load. Each successful result
 * goes through the list listener into setData, which shows the row and fills the adapter, or hides
 * the whole content when the list is empty. Subclasses that opt in receive follow-state events
 * while attached to a window, and update reloads the list when a follow change may alter what it
 * shows.
 */
package com.soldaren.wallpaper.ui.circles.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.SimpleDDListListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CirclesList;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.CirclesActivity;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesListNewAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 包含标题的圈子列表基类
 */
public abstract class BaseCirclesView extends FrameLayout implements Observer {

    private RecyclerView recyclerView;
    private View bottomDivider;
    /**
     * Created once in initViews and handed the same CirclesList object on every successful load.
     */
    private CirclesListNewAdapter adapter;
    /**
     * Created by the first loadCircles call and reused afterwards, so its single listener is
     * attached only once and update can inspect its current items.
     */
    private CirclesList circlesList = null;

    public BaseCirclesView(Context context) {
        this(context, null);
    }

    public BaseCirclesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCirclesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A list header made in code (PostListFragment, RecommendUserFragment) spans the list's width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflating into this view makes the layout root child 0, which initViews and setData hide
        // and show as the whole content.
        View.inflate(context, R.layout.wallpaperdd_view_circles_home_layout, this);
        // initViews must run before bindListeners, which sets a listener on the adapter that
        // initViews creates.
        initViews();
        bindListeners();
        // Subclass overrides are called here from the superclass constructor, before any subclass
        // fields are set, so they must return values that do not depend on those fields.
        loadCircles(false);   // true force refresh
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration and removal both check isRegisterCirclesEvent, so a subclass must return
        // the same value each time for the two calls to stay paired.
        if (isRegisterCirclesEvent()) {
            EventManager.getInstance().registerEvent("event_circles_follow_state_change", this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isRegisterCirclesEvent()) {
            EventManager.getInstance().unregisterEvent("event_circles_follow_state_change", this);
        }
    }

    //刷新数据
    public void refreshData() {
        loadCircles(true);
    }

    public void showDivider() {
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the CirclesList on first use and then asks it for data; the result is delivered
     * through the listener rather than returned.
     */
    private void loadCircles(boolean forceRefresh) {
        if (circlesList == null) {
            circlesList = new CirclesList(getCirclesListId());
            circlesList.addListener(new SimpleDDListListener() {
                @Override
                protected void onSuccess(MelnodexList list, boolean isCache) {
                    // isCache is not checked, so a cached result fills the row the same way as a
                    // fresh one.
                    super.onSuccess(list, isCache);
                    if (list instanceof CirclesList) {
                        setData((CirclesList) list);
                    }
                }
            });
        }

        //关注圈子列表（999999959）总是强制刷新
        if (forceRefresh || getCirclesListId() == 999999959) {
            circlesList.forceRetrieveData();
        } else {
            circlesList.retrieveData();
        }
    }

    private void initViews() {
        //标题名称
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(getTitleName());
        //分隔线
        bottomDivider = findViewById(R.id.bottom_divider);
        //列表
        recyclerView = findViewById(R.id.circles_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so this inner row does not pass nested scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new LinearItemDecoration((int) DensityUtils.dp2px(8),
                (int) DensityUtils.dp2px(12), (int) DensityUtils.dp2px(12)));
        // The adapter starts with no list data; setData supplies a CirclesList after a successful
        // load.
        adapter = new CirclesListNewAdapter(ActivityUtils.getActivityByContext(getContext()),
                new AdapterListData<>(null));
        adapter.fixedWidth();
        recyclerView.setAdapter(adapter);

        // The content starts hidden so an empty title and row are not shown before the first load
        // succeeds.
        View contentView = getChildAt(0);
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                Activity activity = ActivityUtils.getActivityByContext(getContext());
                if (activity == null || adapter == null) {
                    return;
                }

                // Each list item is cast to CirclesData; a null item is skipped without logging or
                // navigation.
                CirclesData data = (CirclesData) adapter.getListData(position);
                if (data != null) {
                    StatisticsHelper.onEvent(BaseApplication.getContext(), getLogEventName(), "list_click");
                    RouterManger.circlesGroup(activity, data);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        findViewById(R.id.more_view).setOnClickListener(view -> onAllClick(view));
    }

    /**
     * Logs all_click under the subclass's event name and opens CirclesActivity; nothing happens
     * without a host Activity or when the tap comes too fast.
     */
    private void onAllClick(View view) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        Activity activity = ActivityUtils.getActivityByContext(getContext());
        if (activity != null) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), getLogEventName(), "all_click");
            CirclesActivity.start(activity, false);
        }
    }

    /**
     * Only a non-null list with at least one item shows the content; otherwise the whole layout
     * root is hidden, title included.
     */
    private void setData(CirclesList circlesList) {
        if (circlesList != null && circlesList.getListSize() > 0) {
            //有圈子列表数据
            View contentView = getChildAt(0);
            if (contentView != null && contentView.getVisibility() != VISIBLE) {
                contentView.setVisibility(VISIBLE);
            }

            if (recyclerView != null) {
                // Scrolling back to the first item before swapping data keeps a refreshed row from
                // opening partway along.
                recyclerView.scrollToPosition(0);
            }

            if (adapter != null) {
                adapter.setList(circlesList);
            }
        } else {
            //列表为空，隐藏UI
            View contentView = getChildAt(0);
            if (contentView != null && contentView.getVisibility() != GONE) {
                contentView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        if ("event_circles_follow_state_change".equalsIgnoreCase(eventInfo.getEventName())) {
            Bundle bundle = eventInfo.getBundle();
            if (bundle == null) {
                return;
            }

            if (adapter == null || circlesList == null) {
                return;
            }

            // Bundle.getInt gives 0 for a missing key, so an event without a state matches neither
            // branch and changes nothing.
            int state = bundle.getInt("key_follow_change_state");
            int changeCirclesId = eventInfo.getBundle().getInt("key_follow_change_circle_id");
            // State 2 reloads when the list has fewer than 4 items, or when the changed circle is
            // among the current items; with 6 items and an ID not in them, nothing is reloaded.
            if (state == 2) {
                if (circlesList != null && circlesList.getListSize() >= 4) {
                    //判断当前列表是否有该圈子
                    for (int i = 0; i < circlesList.getListSize(); i++) {
                        CirclesData circlesData = circlesList.getListData(i);
                        if (circlesData != null && circlesData.getId() == changeCirclesId) {
                            loadCircles(false);
                            break;
                        }
                    }
                } else {
                    //圈子不足4个，重新拉取数据
                    loadCircles(false);
                }
            } else if (state == 1) {
                // State 1 reloads only while the list holds fewer than 4 items; a list of 4 or
                // more is left as it is.
                if (circlesList == null || circlesList.getListSize() < 4) {
                    //当前为空列表或者圈子不足4个，直接重新拉取
                    loadCircles(false);
                }
            }
        }
    }

    //返回true时注册圈子关注状态变化事件
    protected abstract boolean isRegisterCirclesEvent();

    //获取统计事件名
    protected abstract String getLogEventName();

    //获取展示的标题名称
    protected abstract String getTitleName();

    //获取圈子列表类型
    protected abstract int getCirclesListId();
}
