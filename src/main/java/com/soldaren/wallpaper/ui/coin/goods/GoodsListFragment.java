/*
 * Shows a paged two-column staggered list of coin-store goods. Its data source and click analytics
 * depend on a list type passed in through fragment arguments. newInstance stores the type and an
 * optional user id, and getList turns them into the GoodsMixList that the base list class loads.
 * initViews sets up the grid, the spacing, a scroll-to-top button and event subscriptions, and
 * onDestroyView removes those subscriptions. Item clicks open a skin or free-ad detail screen or a
 * pendant dialog; login, logout and purchase events reload the list, while skin, pendant and
 * new-tag events only redraw it through the adapter.
 */
package com.soldaren.wallpaper.ui.coin.goods;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.FixStaggeredGridLayoutManager;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.GoodsMixList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsClickHelper;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantShowDialog;
import com.soldaren.wallpaper.ui.coin.skin.SkinDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：商品混合列表界面
 */
@StatisticsPage("商品混合列表")
public class GoodsListFragment extends BaseListFragment<GoodsMixList, GoodsListAdapter> implements Observer, BottomFragmentSwitchInter {

    /**
     * List types: each one picks the data GoodsMixList loads and the click event onItemClick logs.
     * In GoodsMixItemDecoration, types 1 and 2 get a background behind the first row, and types 3
     * and 4 get extra top spacing instead.
     */
    public static final int LIST_TYPE_COIN_CENTER = 1;
    public static final int LIST_TYPE_ORIGINAL = 2;
    public static final int LIST_TYPE_ORIGINAL_USER = 3;
    public static final int LIST_TYPE_VIP = 4;

    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_LIST_TYPE = "key_list_type";

    /**
     * Stays -1 until getList copies the argument in. initViews passes it to
     * GoodsMixItemDecoration, so the decoration sees the real type only if the base class calls
     * getList before initViews.
     */
    private int listType = -1;

    /**
     * Optional host callback, fired after the scroll-top button jumps the list to position 0; it
     * is dropped in onDestroyView.
     */
    private OnScrollTopListener scrollTopListener;
    private ImageView scrollTopView;

    // 挂件商品列表集合，用于在挂件弹窗中切换挂件
    private List<GoodsData> pendantList;

    public static GoodsListFragment newInstance(int listType) {
        return newInstance(listType, -1);
    }

    /**
     * userId is stored for every type but getList reads it back only for LIST_TYPE_ORIGINAL_USER;
     * the one-argument overload passes -1.
     */
    public static GoodsListFragment newInstance(int listType, int userId) {
        GoodsListFragment fragment = new GoodsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putInt(KEY_LIST_TYPE, listType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_goods_list_v2;
    }

    @Override
    protected boolean isLazyLoadData() {
        return true;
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
    protected void initViews() {
        super.initViews();

        // 添加回顶部动画
        addScrollTopAnimation();

        // 设置瀑布流布局
        setLayoutManager(new FixStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // 添加自定义分隔条目
        addItemDecoration(new GoodsMixItemDecoration(mActivity, listType));

        mListRv.setBackgroundColor(ColorUtils.parseColor("#F1F2F3", Color.TRANSPARENT));

        // The button is looked up after the scroll listener is added, which works because the
        // listener only touches it once scrolling happens.
        scrollTopView = mView.findViewById(R.id.scroll_top_iv);
        scrollTopView.setOnClickListener(this::onScrollTopClick);

        // Each name registered here has a matching unregisterEvent in onDestroyView; keep the two
        // lists in step when adding an event.
        EventManager.getInstance().registerEvent("event_login_success", this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_theme_skin_change", this);
        EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);

        EventManager.getInstance().registerEvent("event_coin_goods_buy_success", this);

        EventManager.getInstance().registerEvent("event_goods_list_new_click", this);
    }

    /**
     * Jumps straight to the top without smooth scrolling, then notifies the host listener if one
     * is set.
     */
    private void onScrollTopClick(View v) {
        if (mListRv != null) {
            mListRv.scrollToPosition(0);
        }
        if (scrollTopListener != null) {
            scrollTopListener.onScroll();
        }
    }

    /**
     * 回顶部动画
     */
    private void addScrollTopAnimation() {
        if (mListRv == null) {
            return;
        }

        mListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private AnimatorSet showAnimator;
            private AnimatorSet hideAnimator;
            // Reused buffer for the first visible position of each span, sized from the span count
            // on the first scroll.
            private int[] firstPositions;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // mLayoutManager is read on each scroll rather than captured here, so the check
                // uses whatever manager is current at scroll time.
                if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                    if (firstPositions == null) {
                        firstPositions = new int[((StaggeredGridLayoutManager) mLayoutManager).getSpanCount()];
                    }
                    ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(firstPositions);

                    // Only the first span decides. Once its first visible item is past index 0 the
                    // button shows, otherwise it hides; for example, positions {4, 5} show it and
                    // {0, 1} hide it.
                    if (firstPositions[0] > 0) {
                        // onScrolled fires many times during a fling. These guards keep it from
                        // restarting a running animation or showing a button that is already
                        // visible.
                        if (scrollTopView.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        if (showAnimator != null && showAnimator.isRunning()) {
                            return;
                        }
                        if (hideAnimator != null && hideAnimator.isRunning()) {
                            return;
                        }

                        // Both axes grow from 0 to full size together over 300 ms. Visibility
                        // becomes VISIBLE only when the set ends, so until then the guards still
                        // see the old state.
                        ObjectAnimator scaleXA = ObjectAnimator.ofFloat(scrollTopView, "scaleX", 0.0f, 1.0f);
                        scaleXA.setDuration(300);

                        ObjectAnimator scaleYA = ObjectAnimator.ofFloat(scrollTopView, "scaleY", 0.0f, 1.0f);
                        scaleYA.setDuration(300);

                        showAnimator = new AnimatorSet();
                        showAnimator.playTogether(scaleYA, scaleXA);
                        showAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (scrollTopView != null) {
                                    scrollTopView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        showAnimator.start();
                    } else {
                        // Hiding mirrors showing: it starts only from a visible button with no
                        // animation running, and the button becomes GONE only when the animation
                        // ends.
                        if (scrollTopView.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        if (showAnimator != null && showAnimator.isRunning()) {
                            return;
                        }
                        if (hideAnimator != null && hideAnimator.isRunning()) {
                            return;
                        }

                        ObjectAnimator scaleXA = ObjectAnimator.ofFloat(scrollTopView, "scaleX", 1.0f, 0.0f);
                        scaleXA.setDuration(300);

                        ObjectAnimator scaleYA = ObjectAnimator.ofFloat(scrollTopView, "scaleY", 1.0f, 0.0f);
                        scaleYA.setDuration(300);

                        hideAnimator = new AnimatorSet();
                        hideAnimator.playTogether(scaleYA, scaleXA);
                        hideAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (scrollTopView != null) {
                                    scrollTopView.setVisibility(View.GONE);
                                }
                            }
                        });
                        hideAnimator.start();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The animator end callbacks check scrollTopView for null, so nulling it here makes them
        // do nothing once the view is gone.
        scrollTopView = null;
        scrollTopListener = null;

        // The cached pendant list is dropped so that the next view rebuilds it from current data.
        if (pendantList != null) {
            pendantList.clear();
            pendantList = null;
        }

        EventManager.getInstance().unregisterEvent("event_login_success", this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_theme_skin_change", this);
        EventManager.getInstance().unregisterEvent("event_avatar_pendant_change", this);

        EventManager.getInstance().unregisterEvent("event_coin_goods_buy_success", this);

        EventManager.getInstance().unregisterEvent("event_goods_list_new_click", this);
    }

    @Override
    protected GoodsMixList getList() {
        // Without arguments, null is returned. With arguments, the type is also copied into
        // listType, which click logging and the decoration use.
        Bundle arguments = getArguments();
        if (arguments != null) {
            listType = arguments.getInt(KEY_LIST_TYPE);
            GoodsMixList mixList = new GoodsMixList(listType);
            // Only the per-author list filters by user id.
            if (LIST_TYPE_ORIGINAL_USER == listType) {
                mixList.setUserId(arguments.getInt(KEY_USER_ID));
            }
            return mixList;
        }
        return null;
    }

    @Override
    protected GoodsListAdapter getAdapter() {
        // The adapter wraps the same mList instance that onItemClick and update read from.
        GoodsListAdapter adapter = new GoodsListAdapter(mActivity, mList);
        return adapter;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // No native-ad adapter is supplied for this list.
        return null;
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);

        if (mList == null) {
            return;
        }

        GoodsData goodsData = mList.getListData(position);
        // A null item ends the click with no navigation, no logging and no change to the new flag.
        if (goodsData == null) {
            return;
        }

        // Goods that are not skin, pendant or free-ad open nothing, but they are still logged and
        // still lose their new flag below.
        if (goodsData.isSkinGoods()) {
            // 皮肤商品预览跳转
            SkinDetailActivity.start(mActivity, goodsData);
        } else if (goodsData.isPendantGoods()) {
            // 挂件商品预览弹窗
            showPendantDialog(goodsData.getId());
        } else if (goodsData.isFreeAdGoods()) {
            // 免广告商品详情跳转
            FreeAdDetailActivity.start(mActivity, goodsData);
        }

        // The analytics event is chosen by listType, so a fragment whose type stayed at -1 logs
        // nothing.
        if (LIST_TYPE_COIN_CENTER == listType) {
            UmengEvent.logCoinCenterListClick(goodsData.getName());
        } else if (LIST_TYPE_ORIGINAL == listType) {
            UmengEvent.logOriginalGoodsListClick(goodsData.getName());
        } else if (LIST_TYPE_ORIGINAL_USER == listType) {
            UmengEvent.logOriginalUserGoodsListClick(goodsData.getName());
        } else if (LIST_TYPE_VIP == listType) {
            UmengEvent.logVipGoodsListClick(goodsData.getName());
        }

        // Clears the new flag on the item in memory and hands the id to GoodsClickHelper so the
        // click is recorded.
        if (goodsData.isNew()) {
            goodsData.setNew(false);
            GoodsClickHelper.setClick(goodsData.getId());
        }
    }

    @Override
    protected void onSuccessRetrieveData(boolean loadDataResult) {
        super.onSuccessRetrieveData(loadDataResult);

        // Fresh data makes the cached pendant list stale, so the next pendant click rebuilds it
        // from the reloaded list.
        if (pendantList != null) {
            pendantList = null;
        }
    }

    @Override
    public void reClick() {
        // 回到顶部并刷新数据
        scrollToTopRefresh();
    }

    /**
     * Nothing to do when the bottom tab shows or hides this fragment.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * 重置刷新时间后刷新列表
     */
    private void refreshAfterLogout() {
        // 刷新时间置为0
        mLastRefreshTime = 0;
        // 刷新
        onRefresh();
    }

    // 展示挂件弹窗，定位到当前点击的挂件
    private void showPendantDialog(String goodsId) {
        // 获取当前列表集合
        if (mList == null) {
            return;
        }

        // Built once from every pendant item in list order and reused until new data arrives or
        // the view is destroyed, so dialog paging follows list order.
        if (pendantList == null) {
            pendantList = new ArrayList<>();

            // 获取所有挂件商品对象
            for (int i = 0; i < mList.getListSize(); i++) {
                GoodsData goodsData = mList.getListData(i);
                if (goodsData == null) {
                    continue;
                }

                if (goodsData.isPendantGoods()) {
                    pendantList.add(goodsData);
                }
            }
        }

        // curIndex stays -1 if the id is not found, and it is passed on unchanged. Example: the
        // list [skin, pendant A, free-ad, pendant B] gives pendantList [A, B], and clicking B
        // gives curIndex 1.
        int curIndex = -1;
        for (int i = 0; i < pendantList.size(); i++) {
            GoodsData goodsData = pendantList.get(i);
            if (goodsData == null) {
                continue;
            }

            if (StringUtils.equals(goodsData.getId(), goodsId)) {
                curIndex = i;
                break;
            }
        }
        // mActivity is cast to FragmentActivity, so the host activity must be one.
        PendantShowDialog.show((FragmentActivity) mActivity, curIndex, pendantList);
    }

    public void setScrollTopListener(OnScrollTopListener scrollTopListener) {
        this.scrollTopListener = scrollTopListener;
    }

    @Override
    public void update(Observable observable, EventInfo info) {
        // All event names below are compared ignoring case.
        if (info == null) {
            return;
        }

        // Only a logout operation reloads the list; other user status changes are ignored.
        if ("event_user_status_changed".equalsIgnoreCase(info.getEventName())) {
            // 用户状态变化
            Bundle bundle = info.getBundle();
            if (bundle == null) {
                return;
            }

            String operation = bundle.getString("key_user_status_changed");
            if ("oper_logout".equalsIgnoreCase(operation)) {
                // 登出
                refreshAfterLogout();
            }
        } else if ("event_login_success".equalsIgnoreCase(info.getEventName()) ||
                "event_coin_goods_buy_success".equalsIgnoreCase(info.getEventName())) {
            // 登录成功
            // 购买成功
            refreshAfterLogout();
        } else if ("event_theme_skin_change".equalsIgnoreCase(info.getEventName()) ||
                "event_avatar_pendant_change".equalsIgnoreCase(info.getEventName())) {
            // 主题皮肤变更
            // 头像挂件变更
            // 刷新列表UI
            if (mAdapter != null) {
                // Skin and pendant changes only redraw the existing items; no data is reloaded.
                mAdapter.updateViewStatus();
            }
        } else if ("event_goods_list_new_click".equalsIgnoreCase(info.getEventName())) {
            // 其它界面点击了商品，商品列表更新new的本地状态
            if (info.getBundle() == null) {
                return;
            }

            // The new tag is updated by id in the shared list data, then the adapter redraws. The
            // redraw runs even when mList is null.
            if (mList != null) {
                String id = info.getBundle().getString("event_goods_list_new_click_id");
                GoodsClickHelper.updateNewTag(mList.getData(), id);
            }
            if (mAdapter != null) {
                // 适配器更新
                mAdapter.updateViewStatus();
            }
        }
    }

    /**
     * Implemented by the host to react after the scroll-top button is pressed.
     */
    public interface OnScrollTopListener {
        void onScroll();
    }
}
