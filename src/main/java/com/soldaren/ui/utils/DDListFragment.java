/*
 * Shows one DDList in a ListView and switches between a content panel, a loading panel, a failed
 * panel and a cailing-not-open panel as that list's data changes. The list and adapter come from
 * setRingList or setListAndAdapter, or are built in onCreateView from the arguments when
 * ringdd_from is "wallpaper". loadListData binds them once the view exists, and viewCreated
 * records whether it does. Four observers are attached to MessageManager in onCreateView and
 * detached in onDestroyView; they react to data, play-status, ring-change and cailing events,
 * mostly by calling show() and notifying the adapter. Scrolling to the bottom and letting the list
 * come to rest asks the list for more data and updates the footer.
 */
package com.soldaren.ui.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IListChangeBatchObserver;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.home.ChangeAreaDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SetRingTone;

/**
 * 铃声列表数据的Fragment，只会显示一个铃声列表的数据，而且会负责维护铃声列表的更新。
 * 这个界面可以有两种显示状态，一种是加载等待状态，一种是正常状态。<br/>
 * 1. 当界面刚显示出来时，需要判断数据列表的长度。如果长度为0，则显示加载等待状态。如果长度大于0，则显示正常状态。<br/>
 * 2. 当前面若是无数据的情况，可以调用自己的函数retrieveData()，再显示加载等待状态。<br/>
 * 3. 当数据更新后，如果之前的数据长度为0，则从等待栏切换到正常状态。<br/>
 *
 */
public class DDListFragment extends BaseFragment {
  // 用来表示三种状态，列表内容，正在获取数据，获取失败
  public enum SCENE {LIST_CONTENT, LIST_LOADING, LIST_FAILED}

  // 列表底部用来显示状态的状态条的显示状态
  enum FOOTER_STATE {RETRIEVE, TOTAL, RETRIEVE_FAILED, INVISIBLE}

  private static final String LOG_TAG = DDListFragment.class.getSimpleName();
  private View headerView; // 列表的header
  private View footerView; // 列表的footerview
  private RelativeLayout contentView; // 显示列表内容的view
  private RelativeLayout loadingView; // 用来显示正在加载进度条的view
  private RelativeLayout failedView; // 用来显示加载失败view
  private RelativeLayout cailingNotOpenView; // 尚未开通彩铃的提示
  private ListView listView;  // 显示列表的listview
  private Button changeBatchButton; // 更换批次按钮
  private Button changeAreaButton; // 更换地区按钮
  private boolean supportBatch; // 该列表是否支持更换批次
  private boolean supportArea; // 该列表是否支持更换地区
  private DDList list; // 列表的数据对象
  /**
   * Filled only from the "list_id" argument and used only in the onDestroyView log. It is separate
   * from list.getListId().
   */
  private String listId;
  private BaseListAdapter adapter; // listview对应的adapter
  /**
   * True from the end of onCreateView until onDestroyView. The setters use it to decide whether to
   * bind at once or to leave binding to the next onCreateView.
   */
  private boolean viewCreated;  //标志ui是否创建
  /**
   * When true, show(LIST_FAILED) displays the cailing-not-open panel instead of the generic failed
   * panel.
   */
  private boolean cailingOff;
  /**
   * Chooses the text in the cailing-not-open panel. It also makes the order button query the list
   * again instead of opening the membership dialog.
   */
  private boolean cailingWaitingToOpen;
  private DDListFragmentConfig.OnSelectClickListener selectClickListener;
  /**
   * Starts as LIST_FAILED. dataObserver only switches to content on a successful update while this
   * is LIST_LOADING.
   */
  private SCENE scene = SCENE.LIST_FAILED; // 当前处于什么状态，正在加载还是显示列表内容
  private OnDDListItemClickListener itemClickListener;

  /**
   * Returns an empty string while no list has been set.
   */
  public String getCurListId() {
    return list != null ? list.getListId() : "";
  }

  /**
   * 判断当前列表是否是铃声列表，歌手列表和精选集列表不是
   * @return 是true，否则false
   */
  private boolean isRingListType() {
    // Callers must check list for null first. Every type except artist and collect counts as a
    // ring list.
    ListType.LIST_TYPE type = list.getListType();
    return !(type.equals(ListType.LIST_TYPE.list_artist) || type.equals(ListType.LIST_TYPE.list_collect));
  }

  private IPlayStatusObserver playStatusObserver = new IPlayStatusObserver() {
    @Override
    public void onSetPlay(String listId, int position) {
      if (adapter != null && list != null && isRingListType()) {
        // When another list starts playing, this adapter drops its playing highlight but keeps its
        // last position.
        if (listId.equals(list.getListId())) {
          adapter.setInPlay(true);
          adapter.setCurPos(position);
        } else {
          adapter.setInPlay(false);
        }
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onCancelPlay(String listId, int position) {
      if (list != null && adapter != null && isRingListType()) {
        // Cancelling clears the playing flag but still records the position that was cancelled.
        adapter.setInPlay(false);
        adapter.setCurPos(position);
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onStatusChange(String listId, int position, int status) {
      if (list != null && adapter != null && isRingListType()) {
        adapter.notifyDataSetChanged();
      }
    }
  };

  // 铃声被修改后的处理，如果修改的是彩铃，则判断当前显示的列表是否是彩铃列表。如果是，则刷新。
  private IRingChangeObserver ringChangeObserver = new IRingChangeObserver() {
    @Override
    public void onRingtoneChanged(int kind, RingData ringData) {
      if (kind == SetRingTone.SET_TYPE_CAILING && list != null) { // 16: 彩铃
        // Only the two default cailing lists need a refresh. Any other list ignores the change.
        if (list.getListId().equals("cmcc_cailing") || list.getListId().equals("ctcc_cailing")) {
          DDLog.d(LOG_TAG, "default cailing change, refresh list");
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
      }
    }
  };

  // 对彩铃订购、退订，以及变更彩铃状态时的处理
  private ICailingObserver cailingObserver = new ICailingObserver() {
    @Override
    public void onDeleteCailing(CommonUtils.ServiceType type) {
      // Any deletion reloads whichever list is shown, whatever its id, and puts up the loading
      // panel first.
      if (list != null) {
        DDLog.d(LOG_TAG, "onDeleteCailing");
        // 重新拉取当前列表的数据
        show(SCENE.LIST_LOADING);
        list.reloadData();
      }
    }

    @Override
    public void onOrderCailing() {
      if (list != null) {
        if (list.getListId().equals("cmcc_cailing") || list.getListId().equals("ctcc_cailing")) {
          DDLog.d(LOG_TAG, "onOrderCailing");
          show(SCENE.LIST_LOADING);
          list.reloadData();
        }
      }
    }

    @Override
    public void onStatusChange(boolean enabled) {
      if (list != null) {
        // Only the cmcc_cailing list reacts to a status change. The ctcc list does not.
        if (list.getListId().equals("cmcc_cailing")) {
          DDLog.d(LOG_TAG, "on Cailing Status change:" + enabled);
          if (enabled) {
            DDLog.d(LOG_TAG, "cailing is wait to open");
            // Enabling marks the service as waiting to open. If the following retrieval fails, the
            // panel then offers a query button instead of an order button.
            cailingOff = false;
            cailingWaitingToOpen = true;
            show(SCENE.LIST_LOADING);
            list.retrieveData();
          } else {
            // With cailingOff set, the LIST_FAILED scene shows the not-open panel rather than the
            // retry panel.
            cailingOff = true;
            show(SCENE.LIST_FAILED);
          }
        }
      }
    }
  };

  private IDataObserver dataObserver = new IDataObserver() {
    @Override
    public void onDataUpdate(DDList newList, int updateType) {
      // Ignores updates for other lists and any update that arrives before a list is set. newList
      // must not be null.
      if (list == null || !newList.getListId().equals(list.getListId())) {
        return;
      }

      DDLog.d(LOG_TAG, "onDataUpdate in, id:" + list.getListId());
      if (!newList.getListId().equals(list.getListId())) {
        DDLog.d(LOG_TAG, "onDataUpdate: the list update is not current list.");
        return;
      }

      // updateType values other than 0, 1 and 2 match no case and change nothing.
      switch (updateType) {
        case 0: // 数据获取成功
          // On success the panel only changes from LIST_LOADING. If the scene is LIST_FAILED, the
          // adapter is notified but the failed panel stays up.
          if (scene == SCENE.LIST_LOADING) {
            // 当前界面正在加载中，更换为内容显示界面
            DDLog.d(LOG_TAG, "show content now! listid:" + newList.getListId());
            show(SCENE.LIST_CONTENT);
          }
          adapter.notifyDataSetChanged();
          break;
        case 1: // 数据获取失败
          DDLog.d(LOG_TAG, "show failed now. listid:" + newList.getListId());
          show(SCENE.LIST_FAILED);
          break;
        case 2: // 更多数据
          DDLog.d(LOG_TAG, "more data ready. notify the adapter to update. listid:"
              + newList.getListId());
          DDLog.d(LOG_TAG, "FooterState: set failed onDataUpdate.");
          setFooterState(FOOTER_STATE.RETRIEVE_FAILED);
          adapter.notifyDataSetChanged();
          break;
      }
    }
  };

  /**
   * Needs listView and adapter to be set, so it runs only after onCreateView with an adapter
   * present. The adapter is attached again on each call, so a replaced adapter takes effect. An
   * empty list shows the loading panel, and dataObserver later switches it to content.
   */
  private void loadListData() {
    listView.setAdapter(adapter);
    if (list != null) {
      adapter.setList(list);
      if (list.size() == 0) {
        DDLog.d(LOG_TAG, "loadListData: show loading panel, id:" + list.getListId());
        show(SCENE.LIST_LOADING);
        // Skips a duplicate request while one is in flight. The pending request's update will
        // still switch the panel.
        if (!list.isRetrieving()) {
          list.retrieveData();
        }
      } else {
        DDLog.d(LOG_TAG, "setRingList: Show list content, id:" + list.getListId());
        show(SCENE.LIST_CONTENT);
      }
    } else {
      // With no list, the adapter is cleared but the visible panel is left as it was.
      adapter.setList(null);
      adapter.notifyDataSetChanged();
    }
  }

  private void setFooterState(FOOTER_STATE state) {
    // The footer is inflated in onCreateView, so calls made before that do nothing.
    if (footerView == null) {
      return;
    }
    ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.circleProgressBar);
    TextView textView = (TextView) footerView.findViewById(R.id.get_more_text);
    switch (state) {
      case RETRIEVE:
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.ringlist_retrieving);
        footerView.setVisibility(View.VISIBLE);
        break;
      case TOTAL:
        progressBar.setVisibility(View.INVISIBLE);
        // getCount includes the headers and the footer. With no header, the total is shown only
        // when there is more than the footer alone. With headers, there must be more than two
        // entries.
        int count = listView.getHeaderViewsCount();
        if (listView.getCount() > (count <= 0 ? 1 : 2)) {
          String str = App.getContext().getResources().getString(R.string.total);
          String unit = "首铃声";
          if (list.getListType().equals(ListType.LIST_TYPE.list_artist))
            unit = "个歌手";
          else if (list.getListType().equals(ListType.LIST_TYPE.list_collect))
            unit = "个精选集";
          // 去掉header和footer后的条目数
          String text = str + (listView.getCount() - (count > 0 ? count : 0) - 1) + unit;
          textView.setText(text);
        }
        // If the count is too small, the text keeps whatever it said before, but the footer is
        // still shown.
        footerView.setVisibility(View.VISIBLE);
        break;
      case RETRIEVE_FAILED:
        progressBar.setVisibility(View.INVISIBLE);
        textView.setText(R.string.ringlist_retrieve_error);
        footerView.setVisibility(View.VISIBLE);
        break;
      case INVISIBLE:
        footerView.setVisibility(View.INVISIBLE);
        break;
    }
  }

  /**
   * Paging works in two steps. onScroll only sets a flag when the last row is visible, and the
   * request is made once scrolling goes idle. A fling past the bottom therefore yields at most one
   * request.
   */
  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    boolean pendingLoad = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
      // Example: first 15, visible 5, total 20 gives 20 == 20 and 5 < 20, so the flag is set. When
      // every row fits on screen (visible == total), no flag is set and short lists never page.
      if (firstVisibleItem + visibleItemCount == totalItemCount
          && totalItemCount > 0 && visibleItemCount < totalItemCount) {
        DDLog.d(LOG_TAG, "first item:" + firstVisibleItem + "visible count:"
            + visibleItemCount + "total count:" + totalItemCount);
        pendingLoad = true;
      }
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int state) {
      DDLog.d(LOG_TAG, "scroll state:" + state);
      if (pendingLoad && state == SCROLL_STATE_IDLE) {
        if (list != null) {
          if (list.hasMoreData()) {
            if (!list.isRetrieving()) {
              list.retrieveData();
              // setFooterView to retrieving
              setFooterState(FOOTER_STATE.RETRIEVE);
            }
          } else {
            // With no more data, the footer shows the total when there is more than one item and
            // is hidden otherwise.
            if (list.size() > 1) {
              setFooterState(FOOTER_STATE.TOTAL);
            } else {
              setFooterState(FOOTER_STATE.INVISIBLE);
            }
          }
        }
        // Cleared whether or not a request started, so the next idle state needs a fresh arrival
        // at the bottom.
        pendingLoad = false;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    DDLog.d(LOG_TAG, "oncrateview in");
    View view = inflater.inflate(R.layout.ring_list_panel, container,
        false);
    contentView = (RelativeLayout) view.findViewById(R.id.content_view);
    failedView = (RelativeLayout) view.findViewById(R.id.failed_view);
    cailingNotOpenView = (RelativeLayout) view.findViewById(R.id.cailing_not_open_view);
    cailingNotOpenView.setVisibility(View.GONE);
    loadingView = (RelativeLayout) view.findViewById(R.id.loading_view);
    // The loading panel is visible from the start, until loadListData or an observer picks a
    // scene.
    loadingView.setVisibility(View.VISIBLE);

    // 彩铃订购按钮
    RelativeLayout btnCaiLingOrder = (RelativeLayout) cailingNotOpenView.findViewById(R.id.open);
    btnCaiLingOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // While cailing is waiting to open, this button asks for the cailing list again instead of
        // offering to open the service.
        if (cailingWaitingToOpen) { // 彩铃等待开通，可以重新刷新彩铃库
          if(list != null) {
            DDLog.d(LOG_TAG, "重新获取彩铃库");
            show(SCENE.LIST_LOADING);
            list.retrieveData();
          }
        } else {  // 彩铃未开通
          MemberOpenDialog dlg = new MemberOpenDialog(getActivity(),
              R.style.MelnoDexDialog, CommonUtils.ServiceType.cm, new MemberOpenDialog.MemberOpenCallback() {
            @Override
            public void onMemberOpen(CailingState state) {
              if (state.equals(CailingState.open)) {

              }
            }
          });
          dlg.show();
        }
      }
    });

    // 添加列表内容
    listView = (ListView) contentView.findViewById(R.id.list_view);

    // 从布局文件添加footer，加入后先设置为INVISIBLE
    footerView = inflater.inflate(R.layout.get_more_rings, null, false);
    // The footer is added here, before loadListData calls setAdapter. Older ListView versions
    // accept footers only before an adapter is set.
    if (footerView != null) {
      listView.addFooterView(footerView);
      footerView.setVisibility(View.INVISIBLE);
    }

    // A listener given before the view existed is applied here. Later ones are applied by
    // setOnItemClickListener.
    if (itemClickListener != null) { // 如果listener在本函数前被设置，则将其设置给listview
      listView.setOnItemClickListener(itemClickListener);
    }

    listView.setOnScrollListener(scrollListener);

    // Tapping the failed panel retries the retrieval with the loading panel shown.
    failedView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (list != null) {
          show(DDListFragment.SCENE.LIST_LOADING);
          list.retrieveData();
        }
      }
    });

    Bundle bundle = getArguments();
    if (bundle != null) {
      supportArea = bundle.getBoolean("support_area", false);
      supportBatch = bundle.getBoolean("support_batch", false);
      listId = bundle.getString("list_id");
      String from = bundle.getString("ringdd_from"); // 获取来源

      // 获取列表类型
      if (!TextUtils.isEmpty(from) && from.equals("wallpaper")) {
        if (list == null && adapter == null) {
          String listType = bundle.getString("ringdd_listtype");
          String listKey = bundle.getString("ringdd_key");
          boolean isCailingSearch = bundle.getBoolean("ringdd_is_cailing_search", false);
          if (!TextUtils.isEmpty(listType)) {
            // The returned instance is not kept.
            SetRingTone.getInstance(this.getActivity().getApplicationContext());
            setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
            // This default adapter is replaced in each branch below. For an unknown listType it
            // stays, but no list is set, so nothing is bound.
            setAdapter(new RingListAdapter(getActivity(), true));
            if (listType.equals("search")) {
              setAdapter(new RingListAdapter(getActivity(), true, false));
              // The ringdd_is_cailing_search flag picks between a cailing search and a ring
              // search.
              RingList.SearchType searchType = isCailingSearch ? RingList.SearchType.cailing : RingList.SearchType.ring;
              setRingList(new RingList(ListType.LIST_TYPE.list_ring_search, listKey,
                  from, searchType));
            } else if (listType.equals("select")) {
              // selectClickListener is read only here, so it must be set before onCreateView to
              // reach this adapter.
              RingListAdapter ringListAdapter = new RingListAdapter(getActivity(), true, true);
              ringListAdapter.setOnSelectClickListener(selectClickListener);
              setAdapter(ringListAdapter);
              setRingList(new RingList(ListType.LIST_TYPE.list_ring_search,
                  listKey, from, RingList.SearchType.ring));
            } else if (listType.equals("list")) {
              setAdapter(new RingListAdapter(getActivity(), true, false));
              setRingList(new RingList(ListType.LIST_TYPE.list_ring_recommon,
                  listKey, false, ""));
            }
          }
        }
      }
    }

    // Both button setters look up views inside contentView, so they can only run after inflation,
    // as here.
    if (supportBatch) {
      setSupportChangeBatch();
    }

    if (supportArea) {
      setSupportChangeArea();
    }

    // 开始监听相关消息
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);

    // Set before addHeaderView below, which adds to the ListView only when this flag is true.
    // Otherwise it would just store the header again.
    viewCreated = true;

    if (headerView != null) {
      addHeaderView(headerView);
    }

    // Binding comes after the observers are attached, so the update from a retrieval started
    // inside loadListData reaches dataObserver.
    if (list != null && adapter != null) {
      DDLog.d(LOG_TAG, "onCreateVew, loadListData");
      loadListData();
    }

    DDLog.d(LOG_TAG, "oncrateview out");
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    DDLog.i(LOG_TAG, "onDestroyView, id:" + (TextUtils.isEmpty(listId) ? "no id" : listId));

    // From here on the setters only store the list and adapter. Binding waits for the next
    // onCreateView.
    viewCreated = false;

    // Each detach matches one attach in onCreateView, so no observer outlives the view.
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * 设置对应的adapter，和setRingList不同，本函数不会完成对列表的初始化。
   * @param adapter adapter
   */
  public void setAdapter(BaseListAdapter adapter) {
    // Does not rebind the ListView. The new adapter is used the next time loadListData runs.
    this.adapter = null;
    this.adapter = adapter;
  }

  public void setListAndAdapter(DDList list, BaseListAdapter adapter) {

    // Passing the list that is already set returns early, and the adapter is not replaced either.
    if (list == this.list) {
      DDLog.d(LOG_TAG, "same list, just return, list id:" + list.getListId());
      return;
    }

    this.list = null;
    this.list = list;
    // Keeps the click listener working on the same list that is displayed.
    if (itemClickListener != null)
      itemClickListener.setList(list);
    if (this.adapter != null)
      this.adapter = null;
    this.adapter = adapter;

    // Before the view exists, onCreateView performs this binding instead.
    if (viewCreated) {
      DDLog.d(LOG_TAG, "setListAndAdapter, initsuccess, loadlistdata");
      loadListData();
    }
  }

  public void setOnItemClickListener(OnDDListItemClickListener listener) {
    itemClickListener = listener;
    // listView is null before onCreateView, which applies the stored listener itself.
    if (listView != null) {
      listView.setOnItemClickListener(itemClickListener);
    }
  }

  public void setOnSelectClickListener(DDListFragmentConfig.OnSelectClickListener listener) {
    selectClickListener = listener;
  }

  /**
   * 为当前的铃声列表设置对应的RingList
   *
   * @param list RingList对象
   */
  public void setRingList(DDList list) {
    // An adapter must be set first, otherwise the list is dropped with an error log. This is why
    // onCreateView calls setAdapter before setRingList.
    if (adapter == null) {
      DDLog.e(LOG_TAG, "mAdapter is null");
      return;
    }

    if (list == this.list) {
      DDLog.d(LOG_TAG, "same list, just return, list id:" + list.getListId());
      return;
    }

    this.list = null;
    this.list = list;
    if (itemClickListener != null)
      itemClickListener.setList(list);

    if (viewCreated) {
      loadListData();
    }
  }

  public void setSupportChangeArea() {
    // contentView must already be inflated. The click handler reads list when tapped, so a list
    // must be set by then.
    changeAreaButton = (Button) contentView.findViewById(R.id.changeArea);
    changeAreaButton.setVisibility(View.VISIBLE);
    changeAreaButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 更换地区
        ChangeAreaDialog dlg = new ChangeAreaDialog(getActivity(),
            R.style.MelnoDexDialog, list.getListId());
        dlg.show();
      }
    });
  }

  public void setSupportChangeBatch() {
    changeBatchButton = (Button) contentView.findViewById(R.id.changeBatch);
    changeBatchButton.setVisibility(View.VISIBLE);
    changeBatchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 换一批
        StatisticsHelper.onEvent(App.getContext(), "HOT_LIST_CHANGE_BATCH");
        // Broadcasts this list's type and id synchronously to every OBSERVER_CHANGE_BATCH
        // observer. This fragment does not attach to that message itself.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CHANGE_BATCH,
            new MessageManager.Caller<IListChangeBatchObserver>() {
              @Override
              public void call() {   //对所有订阅OBSERVER_CHANGE_BATCH消息的地方都收到换批次消息
                ob.onChangeBatch(list.getListType(), list.getListId());
              }
            });
      }
    });
  }

  public void addHeaderView(View header) {
    if (viewCreated) {
      // After creation a header is added only when none is present in the ListView yet, so later
      // calls are ignored while one is shown. Before creation the header is stored and added from
      // onCreateView.
      if (headerView == null || listView.getHeaderViewsCount() == 0) {
        headerView = header;
        listView.addHeaderView(header);
      }
    } else {
      headerView = header;
    }
  }

  /**
   * 根据不同的情况显示不同的界面
   *
   * @param scene 显示场景
   */
  public void show(SCENE scene) {
    // All four panels are hidden first so that only the chosen one ends up visible.
    contentView.setVisibility(View.INVISIBLE);
    failedView.setVisibility(View.INVISIBLE);
    loadingView.setVisibility(View.INVISIBLE);
    cailingNotOpenView.setVisibility(View.GONE);

    // Needs the panels from onCreateView, so every caller must run while the view exists.
    switch (scene) {
      case LIST_CONTENT:
        // 通过post延后显示列表内容
        listView.post(new Runnable() {
          @Override
          public void run() {
            contentView.setVisibility(View.VISIBLE);
          }
        });
        break;
      case LIST_LOADING:
        loadingView.setVisibility(View.VISIBLE);
        break;
      case LIST_FAILED:
        // Depends on the cailing observer's flags. Otherwise a failure shows the tap-to-retry
        // panel.
        if (cailingOff) {
          cailingNotOpenView.setVisibility(View.VISIBLE);
          TextView hint = (TextView) cailingNotOpenView.findViewById(R.id.hint);
          TextView openTips = (TextView) cailingNotOpenView.findViewById(R.id.open_tips);
          TextView costHint = (TextView) cailingNotOpenView.findViewById(R.id.cost_hint);
          // While waiting, the panel asks the user to query the cailing list and hides the cost
          // hint. Otherwise it offers to open the service and shows the cost.
          if (cailingWaitingToOpen) {
            hint.setText("正在为您开通彩铃业务，\n请稍候点击“查询彩铃”获取当前彩铃");
            openTips.setText("查询彩铃");
            costHint.setVisibility(View.INVISIBLE);
          } else {
            hint.setText("尊敬的移动用户,\n您目前尚未开通彩铃功能,无法使用彩铃。");
            openTips.setText("立即开通");
            costHint.setVisibility(View.VISIBLE);
          }
        } else {
          failedView.setVisibility(View.VISIBLE);
        }
        break;
    }

    // Recorded so that dataObserver can tell whether a successful update should leave the loading
    // panel.
    this.scene = scene;
  }

}
