/*
 * Shows one promotion's task list. The fragment copies the promotion id from its arguments into
 * the view model and asks it to load tasks. Whenever the page state becomes 1003 it rebuilds the
 * list adapter, with a reward-grid header and a claim-all footer. Task buttons either claim one
 * achieved reward through the view model or pass the task's action to TaskHelper, and any action
 * from a signed-out user goes to login first. Sign-in, login and reward-success events reload the
 * list, as does returning to the screen after a task action. The scroll position saved before each
 * reload is reapplied to the new adapter.
 */
package com.soldaren.wallpaper.ui.promotions;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseStateFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.promotions.PromotionsTaskData;
import com.soldaren.wallpaper.ui.medal.MedalDialogManage;
import com.soldaren.wallpaper.utils.TaskHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

/**
 * 活动任务界面
 */
public class PromotionsTaskFragment extends BaseStateFragment<PromotionsViewModel> implements Observer {

    /**
     * Bundle key that newInstance writes and initView reads for the promotion id.
     */
    private static final String ARG_PROMOTIONS_ID = "key_promotions_id";
    private RecyclerView recyclerView;

    private PromotionsTaskAdapter taskAdapter;

    /**
     * Latest vertical scroll offset in pixels, updated on every scroll event.
     */
    private int scrollOffset;
    /**
     * Copy of scrollOffset taken in loadData, so the position survives the adapter being replaced;
     * a reload at offset 480 makes setupAdapter call scrollBy(0, 480) on the new list.
     */
    private int savedScrollOffset;
    /**
     * Set after a task action of any type but "1019" is handed off; onResume uses it to reload
     * once the user is back and logged in.
     */
    private boolean pendingReload;

    /**
     * Builds a fresh adapter over the view model's current task list on each call, so the header
     * grid and footer state match the latest load; taskActionListener must already be assigned in
     * initView.
     */
    private void setupAdapter() {
        // Skips the build while the list view or the view model is not yet available.
        if (recyclerView == null || mViewModel == null) {
            return;
        }
        taskAdapter = new PromotionsTaskAdapter(mViewModel.mPromotionsTaskList);
        PromotionsTaskView headView = new PromotionsTaskView(mActivity);
        headView.initData(mViewModel.mPromotionsTaskList);
        taskAdapter.addHeaderView(headView);

        View footView = View.inflate(mActivity, R.layout.wallpaperdd_view_reward_all_promotions_reward, null);
        TextView tvAction = footView.findViewById(R.id.action_tv);
        // The footer button shows as selected when at least one achieved task still has an
        // unclaimed reward, as counted at build time.
        tvAction.setSelected(mViewModel.hasGetTaskReward());

        tvAction.setOnClickListener(this::onGetAllRewardClick);

        taskAdapter.addFooterView(footView);
        taskAdapter.setOnTaskActionListener(taskActionListener);

        taskAdapter.setOnItemChildClickListener(this::onTaskChildClick);

        recyclerView.setAdapter(taskAdapter);
        // Reapplies the offset saved before the reload; an offset of 0 leaves the list at the top.
        recyclerView.scrollBy(0, savedScrollOffset);
    }

    /**
     * The click is logged before the login check, so taps from signed-out users are counted too;
     * the view model decides whether anything can be claimed.
     */
    private void onGetAllRewardClick(View view) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_PROMOTION_ALL_GET_CLICK");
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(mActivity);
            return;
        }
        mViewModel.getAllPromotionsTaskReward();
    }

    /**
     * Only the item's action button is handled. The order matters: a claimed task only shows a
     * toast, an achieved one claims its reward by id, and any other task runs its own action
     * through taskActionListener.
     */
    private void onTaskChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.action_tv) {
            // A null item at the clicked position is ignored.
            PromotionsTaskData taskData = taskAdapter.getItem(position);
            if (taskData == null) {
                return;
            }
            UmengEvent.logPromotionsTaskClick(taskData);
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                RouterManger.login(mActivity);
                return;
            }
            if (taskData.isGot()) {
                ToastUtils.showShort("奖励已领取");
            } else if (taskData.isAchieved()) {
                mViewModel.getOnePromotionsTaskReward(taskData.getId());
            } else if (taskActionListener != null) {
                taskActionListener.onAction(String.valueOf(taskData.getAction()), taskData.getActionContent());
            }
        }
    }

    /**
     * Medal list posted by the view model after a claim; a null or empty list shows no dialog.
     */
    private void showMedalDialogs(List<MedalData> medalDataList) {
        if (medalDataList != null && medalDataList.size() > 0) {
            MedalDialogManage.showMedalDialog(mActivity, medalDataList);
        }
    }

    public static PromotionsTaskFragment newInstance(int promotionsId) {
        PromotionsTaskFragment fragment = new PromotionsTaskFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROMOTIONS_ID, promotionsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_promotions;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without arguments the view model's id field is left unchanged.
        if (getArguments() != null) {
            mViewModel.mPromotionsId = getArguments().getInt(ARG_PROMOTIONS_ID, 0);
        }

        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reads the offset from the fragment's own field rather than from the callback
                // parameter; here both refer to the same list.
                scrollOffset = PromotionsTaskFragment.this.recyclerView.computeVerticalScrollOffset();
            }
        });

        // Requires login before dispatching; TaskHelper performs the action with false as its
        // final argument.
        taskActionListener = new OnTaskActionListener() {
            @Override
            public void onAction(String actionType, String actionContent) {
                if (!WallpaperLoginUtils.getInstance().isLogin()) {
                    RouterManger.login(mActivity);
                    return;
                }
                TaskHelper.handleTask(mActivity, actionType, actionContent, false);
                // Action type "1019" does not schedule a reload on resume.
                if (!StringUtils.equalsIgnoreCase(actionType, "1019")) {
                    pendingReload = true;
                }
            }
        };

        // These three registrations are removed in onDestroyView; update reloads for any of these
        // event names.
        EventManager.getInstance().registerEvent("event_user_sign_in", this);
        EventManager.getInstance().registerEvent("event_login_success", this);
        EventManager.getInstance().registerEvent("EVENT_PROMOTIONS_REWARD_SUCCESS", this);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        mViewModel.getMedalShowLiveData().observe(this, this::showMedalDialogs);
    }

    @Override
    protected void loadData() {
        // Saves the current offset before the request so setupAdapter can restore it on the
        // rebuilt list.
        savedScrollOffset = scrollOffset;
        mViewModel.loadPromotionsTasks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_user_sign_in", this);
        EventManager.getInstance().unregisterEvent("event_login_success", this);
        EventManager.getInstance().unregisterEvent("EVENT_PROMOTIONS_REWARD_SUCCESS", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one task action causes at most one reload; a
        // signed-out user keeps the flag until a later resume while logged in.
        if (pendingReload && WallpaperLoginUtils.getInstance().isLogin()) {
            pendingReload = false;
            loadData();
        }
    }

    @Override
    protected void setPageState(int pageState) {
        super.setPageState(pageState);
        // The list is built only in page state 1003; other states leave the current adapter as it
        // is.
        if (pageState == 1003) {
            setupAdapter();
        }
    }

    @Override
    public void update(Observable object, EventInfo data) {
        // Event names are compared without regard to case, and all other events are ignored.
        if ("event_user_sign_in".equalsIgnoreCase(data.getEventName())
                || "event_login_success".equalsIgnoreCase(data.getEventName())
                || "EVENT_PROMOTIONS_REWARD_SUCCESS".equalsIgnoreCase(data.getEventName())) {
            loadData();
        }
    }

    /**
     * Assigned in initView and passed to each new adapter; it is also called directly for tasks
     * that are neither claimed nor achieved.
     */
    private OnTaskActionListener taskActionListener;

    public interface OnTaskActionListener {
        void onAction(String action, String content);
    }
}
