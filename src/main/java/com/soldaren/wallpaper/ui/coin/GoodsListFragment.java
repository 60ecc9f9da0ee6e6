/*
 * Shows the coin-center goods as one VirtualLayout list. Each row that has goods becomes a
 * one-item title section followed by a grid of the row's goods, and a single bottom section comes
 * after all rows. Rows come from GoodsListViewModel; whenever they change, the fragment refreshes
 * the list and publishes one tab per non-empty row to the activity-scoped CoinCenterViewModel.
 * Scrolling and tab selection stay in step through the same position arithmetic: initAllTypeView
 * records each title's adapter position, the scroll listener reports the row whose title reaches
 * the top, and scrollType recomputes a title position from a row id. Bus events refresh the
 * pendant grid's in-use and new markers.
 */
package com.soldaren.wallpaper.ui.coin;

import androidx.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.common.ui.base.BaseVLListFragment;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.RVScrollHelper;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.GoodsListData;
import com.soldaren.wallpaper.ui.coin.adapter.GoodsListAdAdapter;
import com.soldaren.wallpaper.ui.coin.adapter.GoodsListPendantAdapter;
import com.soldaren.wallpaper.ui.coin.adapter.GoodsListTitleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表
 */
@SuppressWarnings("rawtypes")
public class GoodsListFragment extends BaseVLListFragment<GoodsListViewModel> implements Observer {
  private static final String TAG = GoodsListFragment.class.getSimpleName();

  /**
   * Pixel values are converted from dp once, at class load: 12dp side padding for every grid and
   * 14dp between columns for both goods and pendant grids.
   */
  public static final int LAYOUT_HELP_LEFT_RIGHT_PADDING =
      (int) DensityUtils.dp2px(12.0F);

  public static final int LAYOUT_HELP_H_GAP =
      (int) DensityUtils.dp2px(14.0F);

  public static final int LAYOUT_HELP_WIDGET_H_GAP =
      (int) DensityUtils.dp2px(14.0F);

  /**
   * View type ids handed to the section adapters: typeGoods for ordinary grids, typeWidget for the
   * pendant grid and typeBottom for the trailing section.
   */
  public interface viewType {
    int typeTitle = 1;
    int typeGoods = 2;
    int typeWidget = 3;
    int typeBottom = 4;
  }

  /**
   * Columns per grid row: ordinary goods rows use 2 and the head-pendant row uses 3.
   */
  public interface column {
    int goodsColumn = 2;
    int widgetColumn = 3;
  }

  private RVScrollHelper scrollHelper;

  /**
   * Adapter of the head-pendant grid, targeted by update(). It stays null until initAllTypeView
   * builds one, and if several rows are head pendants it holds the last one built.
   */
  private GoodsListPendantAdapter pendantAdapter = null;

  /**
   * Maps the adapter position of each row's title to that row's id; the scroll listener reads it
   * to decide which tab to select.
   */
  private final HashMap<Integer, Integer> goodsPositionMap = new HashMap<>();

  public static GoodsListFragment newInstance() {
    return new GoodsListFragment();
  }

  @Override protected int getLayoutId() {
    return R.layout.common_base_vlayout_list;
  }

  @Override protected boolean isCanRefresh() {
    return true;
  }

  @Override protected boolean isLazyLoadData() {
    return false;
  }

  @Override protected void initAllTypeView() {
    ArrayList<GoodsListData> goodsRowList = mViewModel.getGoodsListLiveData().getValue();
    if (ListUtils.isEmpty(goodsRowList)) {
      return;
    }
    // Running position of the next title. Example: rows with 4 and 6 goods give titles at 0 and 5
    // (goods at 1-4 and 6-11), and the bottom section lands at 12.
    int position = 0;
    for (GoodsListData tr : goodsRowList) {
      // Rows that are null or have no goods get no sections and take no positions, so scrollType
      // and the tab list built in observeLiveData must apply the same filter.
      if (tr == null || ListUtils.isEmpty(tr.getGoodsDataList())) {
        continue;
      }
      if (tr.isHeadPendant()) {
        addGoodsAdapter(tr, column.widgetColumn, LAYOUT_HELP_WIDGET_H_GAP, viewType.typeWidget);
      } else {
        addGoodsAdapter(tr, column.goodsColumn, LAYOUT_HELP_H_GAP, viewType.typeGoods);
      }
      //offset是title的位置
      goodsPositionMap.put(position++, tr.getId());
      int offset = tr.getGoodsDataList().size();
      //下移offset个列表
      position += offset;
    }
    // Added after the loop, so it always follows the last grid.
    addBottomAdapter();
  }

  @Override protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    // Used by scrollType to move the list, and released in onDestroyView.
    scrollHelper = new RVScrollHelper(mRecyclerView, mLayoutManager);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (mLayoutManager == null) {
          return;
        }
        int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
        if (firstPosition < 0) {
          return;
        }
        // Only a change of the first visible item is handled, so scrolling within the same item
        // sets nothing.
        if (lastFirstVisiblePosition == firstPosition) {
          return;
        }
        lastFirstVisiblePosition = firstPosition;
        // Only titles are keys, so the selected tab changes when a row's title becomes the first
        // visible item; a goods item at the top leaves the tab as it is.
        if (goodsPositionMap.containsKey(firstPosition)) {
          final int goodsId = goodsPositionMap.get(firstPosition);
          if (mActivity instanceof FragmentActivity) {
            // The CoinCenterViewModel is scoped to the activity, so the tab strip outside this
            // fragment observes the same instance.
            CoinCenterViewModel coinCenterViewModel =
                ViewModelProviders.of((FragmentActivity) mActivity).get(CoinCenterViewModel.class);
            coinCenterViewModel.getSelectTabLiveData().setValue(goodsId);
          }
        }
      }
    });
    // Each event registered here is unregistered in onDestroyView, and update() handles all three.
    EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);
    EventManager.getInstance().registerEvent("event_coin_goods_buy_success", this);
    EventManager.getInstance().registerEvent("event_goods_list_new_click", this);
  }

  @Override protected void loadData() {
    // The first load passes false so the view model shows its loading view; refreshData passes
    // true and skips it.
    mViewModel.getServiceData(false);
  }

  @Override protected void observeLiveData() {
    super.observeLiveData();

    mViewModel.getGoodsListLiveData().observe(this, goodsRowList -> {
      if (goodsRowList != null) {
        notifyDataSetChanged();
      }

      //给上面的标题设置数据
      if (mActivity instanceof FragmentActivity) {
        // Tabs are built from the same non-empty rows, in the same order, as the list sections, so
        // a tab id passed back to scrollType matches a title; a null or empty list sends an empty
        // tab list.
        List<SimpleTabData> tabDataList = new ArrayList<>();
        if (!ListUtils.isEmpty(goodsRowList)) {
          for (GoodsListData tr : goodsRowList) {
            if (tr == null || ListUtils.isEmpty(tr.getGoodsDataList())) {
              continue;
            }
            tabDataList.add(new SimpleTabData(tr.getId(), tr.getName()));
          }
        }

        CoinCenterViewModel coinCenterViewModel =
            ViewModelProviders.of((FragmentActivity) mActivity).get(CoinCenterViewModel.class);
        coinCenterViewModel.getTabLiveData().setValue(tabDataList);
      }
    });
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    if (scrollHelper != null) {
      scrollHelper.removeScrollListener();
      scrollHelper = null;
    }
    EventManager.getInstance().unregisterEvent("event_avatar_pendant_change", this);
    EventManager.getInstance().unregisterEvent("event_coin_goods_buy_success", this);
    EventManager.getInstance().unregisterEvent("event_goods_list_new_click", this);
  }

  /**
   * Last first-visible position seen by the scroll listener; it starts at -1 so the first valid
   * position always passes the change check.
   */
  private int lastFirstVisiblePosition = -1;

  @Override protected void refreshData() {
    mViewModel.getServiceData(true);
  }

  /**
   * 滚动到对应id的tab
   */
  public void scrollType(int id, boolean isSmooth) {
    ArrayList<GoodsListData> goodsRowList = mViewModel.getGoodsListLiveData().getValue();
    if (goodsRowList == null) {
      return;
    }
    // Adds 1 for each preceding row's title plus that row's goods count, and stops at the matching
    // row. Example: with rows of 4 and 6 goods, the second row's id gives 5. An id that matches no
    // row leaves the position just past the last grid, at the bottom section.
    int position = 0;
    for (GoodsListData tr : goodsRowList) {
      // A null or empty row is skipped, as initAllTypeView skips such a row.
      if (tr == null) {
        continue;
      }
      if (ListUtils.isEmpty(tr.getGoodsDataList())) {
        continue;
      }
      if (tr.getId() == id) {
        break;
      }
      //offset是title的位置
      int offset = 1;
      //下移offset个列表
      position += offset;
      offset = tr.getGoodsDataList().size();
      position += offset;
    }
    // Nothing moves before initView or after onDestroyView, while the helper is null.
    if (scrollHelper != null) {
      scrollHelper.moveToPosition(position, isSmooth);
    }
  }

  @Override public void update(Observable o, EventInfo eventInfo) {
    if(eventInfo == null) {
      return;
    }
    // Event names are compared ignoring case. Both of these events only refresh the pendant grid's
    // in-use state and leave ordinary goods grids untouched.
    if("event_avatar_pendant_change".equalsIgnoreCase(eventInfo.getEventName())
          || "event_coin_goods_buy_success".equalsIgnoreCase(eventInfo.getEventName())) {
      if(pendantAdapter != null) {
        pendantAdapter.updateUsingView();
      }
    } else if("event_goods_list_new_click".equalsIgnoreCase(eventInfo.getEventName())) {
      //更新商品的new状态
      if(eventInfo.getBundle() == null) {
        return;
      }
      if(pendantAdapter == null) {
        return;
      }
      if(mViewModel == null) {
        return;
      }
      // The clicked goods id travels in the event bundle. GoodsClickHelper.updateNew applies it to
      // the current row list before the pendant grid redraws its new badges.
      String clickId = eventInfo.getBundle().getString("event_goods_list_new_click_id");
      ArrayList<GoodsListData> goodsList = mViewModel.getGoodsListLiveData().getValue();
      GoodsClickHelper.updateNew(goodsList, clickId);
      pendantAdapter.updateNewView();
    }
  }

  private void addGoodsAdapter(GoodsListData goodsRow, int column, int layoutHelpHGap,
      int viewType) {
    if (goodsRow == null || ListUtils.isEmpty(goodsRow.getGoodsDataList())) {
      return;
    }
    final ArrayList goodsList = goodsRow.getGoodsDataList();
    // The title adapter is added before the grid, which matches the title-then-goods order the
    // position arithmetic assumes.
    addTitleAdapter(goodsRow);
    //新建GridLayoutHelper实例
    GridLayoutHelper helper = new GridLayoutHelper(column);
    //设置所有item的内边距
    helper.setPadding(LAYOUT_HELP_LEFT_RIGHT_PADDING, 0, LAYOUT_HELP_LEFT_RIGHT_PADDING, 0);
    //设置主方向上每两个item之间的间距
    helper.setHGap(layoutHelpHGap);
    //设置副方向上每两个item之间的间距
    helper.setVGap(0);
    //设置是否自动扩展宽度或者高度，使充满一行或者一列
    helper.setAutoExpand(false);
    //设置该布局对应的范围的背景色
    helper.setBgColor(Color.WHITE);
    // Both adapters get the row's full goods count as their item count and wrap the same list.
    if (goodsRow.isHeadPendant()) {
      pendantAdapter =
          new GoodsListPendantAdapter(mActivity, helper, goodsList.size(), viewType,
              new AdapterListData<>(goodsList));
      mAdapters.add(pendantAdapter);
    } else {
      mAdapters.add(
          new GoodsListAdAdapter(mActivity, helper, goodsList.size(), viewType,
              new AdapterListData<>(goodsList)));
    }
  }

  private void addTitleAdapter(GoodsListData goodsRow) {
    //title的item数量是1
    int itemCount = 1;
    GoodsListTitleAdapter titleAdapter =
        new GoodsListTitleAdapter(mActivity, goodsRow, itemCount);
    mAdapters.add(titleAdapter);
  }

  private void addBottomAdapter() {
    //bottom的item数量是1
    int itemCount = 1;
    LayoutHelper helper = new LinearLayoutHelper();
    mAdapters.add(
        new VLayoutDelegateAdapter(mActivity, helper, R.layout.wallpaperdd_view_coin_goods_type_bottom,
            itemCount, viewType.typeBottom) {
        });
  }
}
