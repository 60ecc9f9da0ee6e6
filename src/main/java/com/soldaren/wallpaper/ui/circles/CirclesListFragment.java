/*
 * Shows one category's circles as a two-column grid with refresh and load-more, using the category
 * id that newInstance puts in the arguments. Two reserved ids change the behaviour: 99999999 is
 * the followed-circles list and 99999998 the created-circles list. Both reserved lists load
 * lazily. The followed list gets its own empty text and reacts to follow changes, and the created
 * list force-refreshes when a group is created. Taps go to an optional OnCirclesClickListener, or
 * else log analytics and open the group page.
 */
package com.soldaren.wallpaper.ui.circles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CirclesList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesListNewAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

public class CirclesListFragment extends BaseListFragment<CirclesList, CirclesListNewAdapter> implements Observer {
    private OnCirclesClickListener clickListener = null;
    private static final String ARG_CLASS_ID = "key_cate_class_id";
    private static final String ARG_CLASS_NAME = "key_cate_class_name";
    /**
     * Set only inside getList, so any code reading it before getList runs sees 0.
     */
    private int cateClassId;

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected void initListViews() {
        super.initListViews();
        // 99999999：我关注的圈子列表
        if (cateClassId == 99999999) {
            // Replaces the empty text only for the followed list; the null check covers an empty
            // view without that TextView.
            TextView emptyTv = this.mEmptyView.findViewById(R.id.nodata_prompt_tv);
            if (emptyTv != null) {
                emptyTv.setText("您还没有关注圈子哦~");
            }
        }
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isLazyLoadData() {
        // True only for the two reserved lists; ordinary categories return false.
        return cateClassId == 99999999
                || cateClassId == 99999998;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected CirclesList getList() {
        final Bundle args = getArguments();
        // Without arguments, no list is returned and cateClassId keeps its default of 0.
        if (args == null) {
            return null;
        }
        this.cateClassId = args.getInt(ARG_CLASS_ID);
        // The manager supplies the list matching this category id.
        return WallpaperListManager.getInstance().getCirclesList(cateClassId);
    }

    @Override
    protected CirclesListNewAdapter getAdapter() {
        return new CirclesListNewAdapter(mActivity, mList);
    }

    @Override
    protected void initViews() {
        super.initViews();
        int gap = (int) DensityUtils.dp2px(8);
        int gapPadding = (int) DensityUtils.dp2px(12);
        mListRv.setPadding(gapPadding, 0, gapPadding, 0);
        mListRv.setLayoutManager(new FixGridLayoutManager(mActivity, 2));
        // Unlike the follow list, this decoration also receives an extra 10dp value in front of
        // the 8dp gaps.
        mListRv.addItemDecoration(new CommonAdapterGridItemDecoration(
                DensityUtils.dp2px(10), gap, gap));
        // Both registrations are removed in onDestroyView, so events arrive only while the view
        // exists.
        EventManager.getInstance().registerEvent("event_group_create_success", this);
        EventManager.getInstance().registerEvent("event_circles_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_group_create_success", this);
        EventManager.getInstance().unregisterEvent("event_circles_follow_state_change", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        // Ignores the tap when CommonUtils.isFastClick returns true, after the base handler has
        // run.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Only positions inside the current list size are handled, and null entries are skipped.
        if (mList != null && mList.getListSize() > position) {
            final CirclesData data = mList.getListData(position);
            if (data != null) {
                if (this.clickListener != null) {
                    this.clickListener.onClick(data);
                } else {
                    // The log label includes the circle's name, so each circle is counted under
                    // its own label.
                    BaseUmengEvent.logClickListItem("话题列表_" + data.getName());
                    UmengEvent.logCirclesTagListClick(data.getId(), data.getName());
                    RouterManger.circlesGroup(mActivity, data);
                }
            }
        }
    }

    public void setOnCirclesClickListener(OnCirclesClickListener l) {
        this.clickListener = l;
    }

    /**
     * The name goes into the arguments, but this class only ever reads the id back.
     */
    public static CirclesListFragment newInstance(int cateClassId, String cateClassName) {
        CirclesListFragment fragment = new CirclesListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLASS_ID, cateClassId);
        args.putString(ARG_CLASS_NAME, cateClassName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets a host receive the tapped circle instead of having the fragment navigate to it.
     */
    public interface OnCirclesClickListener {
        void onClick(CirclesData data);
    }

    /**
     * 如果是取消关注，则从列表中将他删除
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void update(Observable observable, EventInfo arg) {
        if ("event_group_create_success".equalsIgnoreCase(arg.getEventName())) {
            // 99999998：我创建的圈子列表
            if (cateClassId == 99999998) {
                // 强制刷新一下
                mLastRefreshTime = -1;
                // Only the created-circles list reacts to group creation; other lists ignore the
                // event.
                onRefresh();
            }
        } else if ("event_circles_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
            // 获取bundle
            Bundle bundle = arg.getBundle();
            if (arg.getBundle() == null) {
                return;
            }
            // Without an adapter or a list there is nothing to edit, so the event is dropped.
            if (mAdapter == null || mList == null) {
                return;
            }
            if (cateClassId != 99999999) {
                // 只处理我关注的这个列表
                return;
            }
            // State 2 means unfollow and 1 means follow; any other value, including the 0 returned
            // for a missing key, does nothing.
            final int state = bundle.getInt("key_follow_change_state");
            final int circleId = arg.getBundle().getInt("key_follow_change_circle_id");
            // 2：取消关注，1：关注
            if (state == 2) {
                // Linear scan by id. break stops after the first removal, because remove shifts
                // the later items down by one index.
                for (int i = 0; i < mList.getListSize(); i++) {
                    final CirclesData data = mList.getListData(i);
                    if (data == null) {
                        continue;
                    }
                    if (data.getId() == circleId) {
                        if (mList.getData() != null) {
                            // Edits the list object the adapter was built with, so the notify
                            // below is enough to redraw the grid.
                            mList.getData().remove(i);
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
                if (mList.getListSize() == 0) {
                    // Once the last followed circle is removed, the base class's empty-list
                    // handling takes over, showing the followed-list text set in initListViews.
                    onSuccessRetrieveDataForListEmpty();
                }
            } else if (state == 1) {
                // Only the state and id are read from the event, so a new follow is shown through
                // a refresh instead of a local insert.
                onRefresh();
            }
        }
    }
}
