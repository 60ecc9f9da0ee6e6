/*
 * Shows one DDList in a RecyclerView and switches between loading, failed, content and a
 * cailing-not-open panel as the list's state changes. The list and its RingListRvAdapter come from
 * setListAndAdapter or setRingList, or are built in onCreateView from the arguments when launched
 * from wallpaper. bindListData joins them, and viewCreated decides whether a setter binds at once
 * or leaves it to onCreateView, so callers may set them before or after the view exists. Observers
 * attached in onCreateView and detached in onDestroyView turn play-status, ring, cailing,
 * list-data and user-info messages into adapter refreshes or panel switches. retrieveData and
 * reloadData answer later through onDataUpdate, whose reason code picks the next scene.
 */
package com.soldaren.ui.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IListChangeBatchObserver;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.core.observers.ISyncWpUserInfoObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.home.ChangeAreaDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SetRingTone;

public class DDListRvFragment extends BaseFragment implements BottomFragmentSwitchInter {
    private static final String TAG = DDListRvFragment.class.getSimpleName();
    private RelativeLayout contentView;
    private RelativeLayout failedView;
    private RelativeLayout cailingNotOpenView;
    private RelativeLayout loadingView;
    /**
     * Created in onCreateView but installed only when the RecyclerView has no layout manager yet.
     */
    private FixLinearLayoutManager layoutManager = null;

    private DDList list;
    private RingListRvAdapter adapter;
    /**
     * True from the end of onCreateView until onDestroyView. The setters read it to choose between
     * binding immediately and storing the list and adapter for onCreateView to bind.
     */
    private boolean viewCreated;
    /**
     * Read from the "list_id" argument; here it appears only in the onDestroyView log line.
     */
    private String listId;

    private RecyclerView recyclerView;
    private OnDDListItemClickListener itemClickListener;

    private boolean supportArea;
    /**
     * Read from the "support_area"/"support_batch" arguments; a true supportBatch makes
     * onCreateView show the change-batch button.
     */
    private boolean supportBatch;
    private Button changeAreaButton;
    private Button changeBatchButton;
    /**
     * Must be set before onCreateView to reach the adapter built for the wallpaper "select" path.
     * Setting it later does not update an adapter that already exists.
     */
    private DDListFragmentConfig.OnSelectClickListener selectClickListener;

    /**
     * Starts as LIST_FAILED, so a reason-0 data update that arrives before any show(LIST_LOADING)
     * only refreshes the adapter and does not switch panels.
     */
    private SCENE scene = SCENE.LIST_FAILED;

    /**
     * Both flags are written only by the cailing observer's onStatusChange for "cmcc_cailing".
     * cailingNotOpen makes LIST_FAILED show the not-open panel. cailingWaitOpen picks that panel's
     * text and makes its button re-fetch instead of opening the member dialog.
     */
    private boolean cailingNotOpen;
    private boolean cailingWaitOpen;

    /**
     * Artist and collect lists are left out of play-highlight updates. list must be non-null;
     * every caller checks it first.
     */
    private boolean isNormalList() {
        ListType.LIST_TYPE listType = list.getListType();
        return !listType.equals(ListType.LIST_TYPE.list_artist) && !listType.equals(ListType.LIST_TYPE.list_collect);
    }


    private IPlayStatusObserver mPlayStatusObserver = new IPlayStatusObserver() {
        @Override
        public void onCancelPlay(String fromId, int position) {
            // Unlike onSetPlay, this does not compare list IDs, so any normal list that is shown
            // clears its in-play state and moves its highlight.
            if (list != null && adapter != null) {
                if (isNormalList()) {
                    adapter.setInPlay(false);
                    // The old position is read before setCurPos overwrites it, so both rows can be
                    // redrawn. Example: current 3, cancel at 7 notifies rows 3 and 7.
                    int lastPlayPos = adapter.getCurPos();
                    adapter.setCurPos(position);

                    // The range checks skip -1 (no previous row) and positions from a longer list,
                    // so out-of-range rows are never notified.
                    if (lastPlayPos >= 0 && lastPlayPos < list.size()) {
                        adapter.notifyItemChanged(lastPlayPos);
                    }
                    if (position >= 0 && position < list.size()) {
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        }

        /**
         * 只有当前列表是播放来源列表时，才刷新上一个和当前播放位置
         *
         * @param listid
         * @param position
         */
        @Override
        public void onSetPlay(String listid, int position) {
            if (adapter == null || list == null) {
                return;
            }
            if (!isNormalList()) {
                return;
            }
            String fromId = list.getListId();
            // Only the list the player took its song from moves the highlight. For any other ID
            // only the in-play flag is cleared; curPos keeps its value.
            if (fromId != null && fromId.equals(listid)) {
                adapter.setInPlay(true);
                int lastPlayPos = adapter.getCurPos();
                adapter.setCurPos(position);

                if (lastPlayPos >= 0 && lastPlayPos < list.size()) {
                    adapter.notifyItemChanged(lastPlayPos);
                }
                if (position >= 0 && position < list.size()) {
                    adapter.notifyItemChanged(position);
                }
            } else {
                adapter.setInPlay(false);
            }
        }

        @Override
        public void onStatusChange(String listid, int position, int status) {
            if (list != null && adapter != null) {
                if (!isNormalList()) {
                    return;
                }
                String fromId = list.getListId();
                if (fromId != null && fromId.equals(listid)) {
                    DDLog.d(TAG, "onStatusChange, listid:" + listid + ", status:" + status + " , index - " + position);
                    // A status change for a position outside this list's current size is ignored.
                    if (position >= 0 && position < list.size()) {
                        adapter.notifyPlayStatus(position);
                    }
                }
            }
        }
    };

    private IRingChangeObserver ringChangeObserver = new IRingChangeObserver() {
        @Override
        public void onRingtoneChanged(int bizType, RingData ringData) {
            // Only changes of type SET_TYPE_CAILING matter, and only for the three fixed cailing
            // list IDs. All rows are redrawn because the row showing the default selection is not
            // tracked here.
            if (bizType == SetRingTone.SET_TYPE_CAILING) {
                // 默认彩铃发生变化，刷新选择状态
                if (list != null && (list.getListId().equals("cmcc_cailing")
                        || list.getListId().equals("ctcc_cailing")
                        || list.getListId().equals("cucc_cailing"))) {
                    DDLog.d(TAG, "default cailing change, refresh list");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private ICailingObserver cailingObserver = new ICailingObserver() {
        // 删除彩铃后重新获取全部列表
        @Override
        public void onDeleteCailing(CommonUtils.ServiceType serviceType) {
            // Runs for any bound list, whatever its ID. The loading panel is shown first, so the
            // reason-0 update after reloadData meets scene LIST_LOADING and switches to content.
            if (list != null) {
                DDLog.d(TAG, "onDeleteCailing");
                show(SCENE.LIST_LOADING);
                list.reloadData();
            }
        }

        @Override
        public void onOrderCailing() {
            // Only the "cmcc_cailing" and "ctcc_cailing" lists reload after an order; other lists
            // keep their data.
            if (list != null && (list.getListId().equals("cmcc_cailing") ||
                    list.getListId().equals("ctcc_cailing"))) {
                DDLog.d(TAG, "onOrderCailing");
                show(SCENE.LIST_LOADING);
                list.reloadData();
            }
        }

        // 彩铃状态发生变化的时候，如果当前列表是移动彩铃列表，则立即更新显示
        @Override
        public void onStatusChange(boolean showWaitOpen) {
            if (list != null) {
                if (list.getListId().equals("cmcc_cailing")) {
                    DDLog.d(TAG, "on Cailing Status change:" + showWaitOpen);
                    // true: clear the not-open flag, mark wait-open and fetch again. false: set
                    // not-open and show the failed scene, which then shows the not-open panel. The
                    // false branch leaves cailingWaitOpen as it was, so the panel text depends on
                    // earlier calls.
                    if (showWaitOpen) {
                        DDLog.d(TAG, "cailing is wait to open");
                        cailingNotOpen = false;
                        cailingWaitOpen = true;
                        show(SCENE.LIST_LOADING);
                        list.retrieveData();
                    } else {
                        cailingNotOpen = true;
                        show(SCENE.LIST_FAILED);
                    }
                }
            }
        }
    };

    private IDataObserver dataObserver = new IDataObserver() {
        @Override
        public void onDataUpdate(DDList l, int reason) {
            // Updates for other lists return here. l must be non-null, because getListId is called
            // on it before anything else.
            if (list != null && l.getListId().equals(list.getListId())) {
                DDLog.d(TAG, "onDataUpdate in, id:" + list.getListId());
            } else {
                return;
            }

            if (!l.getListId().equals(list.getListId())) {
                DDLog.d(TAG, "onDataUpdate: the list update is not current list.");
                return;
            }

            // Any reason code other than 0, 1 and 2 is ignored without a panel change.
            switch (reason) {
                case 0:
                    // Content replaces only the loading panel. A failed or not-open panel that is
                    // showing stays up while the rows still refresh behind it.
                    if (scene == SCENE.LIST_LOADING) {
                        DDLog.d(TAG, "show content now! listid:" + l.getListId());
                        show(SCENE.LIST_CONTENT);
                    }
                    if (adapter != null) {
                        // hasMoreData is copied before notifying, so the footer is redrawn with
                        // the current load-more state.
                        adapter.setHasMoreData(list.hasMoreData());
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    DDLog.d(TAG, "show failed now. listid:" + l.getListId());
                    show(SCENE.LIST_FAILED);
                    break;
                case 2:
                    DDLog.d(TAG, "more data ready. notify the adapter to update. listid:" + l.getListId());
                    DDLog.d(TAG, "FooterState: set failed onDataUpdate.");
                    if (adapter != null) {
                        // Reason 2 marks the load-more footer as failed and keeps the panel as it
                        // is.
                        adapter.loadMoreFail();
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private ISyncWpUserInfoObserver mSyncWpUserInfoObserver = new ISyncWpUserInfoObserver() {
        @Override
        public void onSyncWpUserInfo() {
            if (adapter != null) {
                adapter.notifyUpdateStatus();
            }
        }
    };

    /**
     * Needs recyclerView and adapter to be non-null, so it is called only when viewCreated is
     * true. An empty list shows loading and starts a fetch. A non-empty list shows content at
     * once. A null list clears the adapter and leaves the panels alone.
     */
    private void bindListData() {
        recyclerView.setAdapter(adapter);
        adapter.setHasMoreData(list != null && list.hasMoreData());
        adapter.setOnLoadMoreListener(new RingListRvAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (list != null) {
                    if (list.hasMoreData()) {
                        // The isRetrieving guard stops repeated scroll-end callbacks from starting
                        // overlapping fetches. Their result comes back through onDataUpdate with
                        // reason 0 or 2.
                        if (!list.isRetrieving()) list.retrieveData();
                    } else {
                        // 没有更多数据了
                        adapter.setHasMoreData(false);
                    }
                }
            }
        });
        if (list != null) {
            adapter.setList(list);

            if (list.size() == 0) {
                DDLog.d(TAG, "loadListData: show loading panel, id:" + list.getListId());
                show(SCENE.LIST_LOADING);
                // If a fetch is already running, loading stays visible until that fetch's
                // onDataUpdate arrives.
                if (!list.isRetrieving()) {
                    list.retrieveData();
                }
            } else {
                DDLog.d(TAG, "setRingList: Show list content, id:" + list.getListId());
                show(SCENE.LIST_CONTENT);
            }
        } else {
            adapter.setList(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty string, not null, when no list is bound.
     */
    public String getCurListId() {
        if (list != null)
            return list.getListId();
        else
            return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DDLog.d(TAG, "oncrateview in");
        View view = inflater.inflate(R.layout.ring_list_rv_panel, container, false);
        contentView = (RelativeLayout) view.findViewById(R.id.content_view);
        failedView = (RelativeLayout) view.findViewById(R.id.failed_view);
        cailingNotOpenView = (RelativeLayout) view.findViewById(R.id.cailing_not_open_view);
        // Panels start with loading visible and not-open gone. The scene field is not updated
        // until show is called.
        cailingNotOpenView.setVisibility(View.GONE);

        loadingView = (RelativeLayout) view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);

        // In the wait-open state the button only re-fetches the list. Otherwise it opens the
        // member dialog for ServiceType.cm.
        cailingNotOpenView.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cailingWaitOpen) {
                    if (list != null) {
                        DDLog.d(TAG, "重新获取彩铃库");
                        show(SCENE.LIST_LOADING);
                        list.retrieveData();
                    }
                } else {
                    MemberOpenDialog dialog = new MemberOpenDialog(getActivity(), R.style.MelnoDexDialog, CommonUtils.ServiceType.cm,
                            new MemberOpenDialog.MemberOpenCallback() {
                                @Override
                                public void onMemberOpen(CailingState cailingState) {
                                    cailingState.equals(CailingState.open);
                                }
                            });
                    dialog.show();
                }
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new FixLinearLayoutManager(mActivity);
        // A layout manager that the layout already set is kept, and the one created above is then
        // not used.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(layoutManager);
        }

        // Tapping the failed panel retries: loading is shown and the next data update decides the
        // scene.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null) {
                    show(SCENE.LIST_LOADING);
                    list.retrieveData();
                }
            }
        });

        // 必须初始化的参数，才在这里处理。否则必须从外面进行初始化设定。
        Bundle bundle = getArguments();
        // Arguments are read on every onCreateView, so a recreated view picks up the same flags
        // again.
        if (bundle != null) {
            supportArea = bundle.getBoolean("support_area", false);
            supportBatch = bundle.getBoolean("support_batch", false);
            listId = bundle.getString("list_id");

            String from = bundle.getString("ringdd_from");
            // 处理来自壁纸的界面
            if (!TextUtils.isEmpty(from) && from.equals("wallpaper") && list == null && adapter == null) {
                String listtype = bundle.getString("ringdd_listtype");
                String key = bundle.getString("ringdd_key");
                boolean is_cailing_search = bundle.getBoolean("ringdd_is_cailing_search", false);
                if (!TextUtils.isEmpty(listtype)) {
                    SetRingTone.getInstance(getActivity().getApplicationContext());
                    setOnItemClickListener(new ListClickListener.RingClickListenter(getActivity()));
                    setAdapter(new RingListRvAdapter(getActivity(), true));
                    if (listtype.equals("search")) {
                        setAdapter(new RingListRvAdapter(getActivity(), true, false));
                        setRingList(new RingList(ListType.LIST_TYPE.list_ring_search, key, from,
                                is_cailing_search ? RingList.SearchType.cailing : RingList.SearchType.ring));
                    } else if (listtype.equals("select")) {
                        // The local adapter shadows the field. It gets selectClickListener as it
                        // stands now, which is null unless setOnSelectClickListener ran first.
                        RingListRvAdapter adapter= new RingListRvAdapter(getActivity(), true, true);
                        adapter.setOnSelectClickListener(selectClickListener);
                        setAdapter(adapter);
                        setRingList(new RingList(ListType.LIST_TYPE.list_ring_search, key, from,
                                RingList.SearchType.ring));
                    } else if(listtype.equals("list")) {
                        setAdapter(new RingListRvAdapter(getActivity(), true, false));
                        setRingList(new RingList(ListType.LIST_TYPE.list_ring_recommon,key,false,""));
                    }
                }
            }
        }

        // setSupportChangeBatch needs contentView, which was found above.
        if (supportBatch) {
            setSupportChangeBatch();
        }

        // Each attach is paired with a detach of the same ID and observer in onDestroyView.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_SYNC_WP_USERINFO, mSyncWpUserInfoObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAY_STATUS, mPlayStatusObserver);

        // Set before bindListData so that setters called from now on bind straight away.
        viewCreated = true;
        if (list != null && adapter != null) {
            DDLog.d(TAG, "onCreateVew, loadListData");
            bindListData();
        }

        // Applies the stored listener to whichever adapter exists now, because the listener may
        // have been set before the adapter was created or replaced.
        setOnItemClickListener(itemClickListener);


        DDLog.d(TAG, "oncrateview out");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DDLog.i(TAG, "onDestroyView, id:" + (TextUtils.isEmpty(listId) ? "no id" : listId));

        // Cleared first so that setters called after this only store their values. The later
        // nulling of views makes show and the posted runnable return without effect.
        viewCreated = false;
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_SYNC_WP_USERINFO, mSyncWpUserInfoObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CAILING, cailingObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_DATA, dataObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAY_STATUS, mPlayStatusObserver);

        // The bound list and adapter are dropped here. An owner that reuses this fragment must
        // call setListAndAdapter or setRingList again.
        adapter = null;
        list = null;
        recyclerView = null;
        layoutManager = null;

        contentView = null;
        failedView = null;
        cailingNotOpenView = null;
        loadingView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    @Override
    public void reClick() {
        // A repeated tap on the bottom tab scrolls the list back to the top.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Only stores the adapter. It is not bound and gets no click listener until bindListData and
     * setOnItemClickListener run.
     */
    public void setAdapter(RingListRvAdapter adapter) {
        this.adapter = null;
        this.adapter = adapter;
    }

    public void setListAndAdapter(DDList list, RingListRvAdapter adapter) {
        // Identity check: if the same list instance is passed, the call returns early and a
        // different adapter passed with it is not installed.
        if (list == this.list) {
            DDLog.d(TAG, "same list, just return, list id:" + list.getListId());
            return;
        }

        this.list = null;
        this.list = list;
        // The click listener resolves positions against the list it is given, so it must follow
        // every list change.
        if (itemClickListener != null)
            itemClickListener.setList(list);

        if (this.adapter != null) {
            this.adapter = null;
        }
        this.adapter = adapter;

        if (viewCreated) {
            DDLog.d(TAG, "setListAndAdapter, initsuccess, loadlistdata");
            bindListData();
        }
    }

    public void setOnItemClickListener(final OnDDListItemClickListener listener) {
        itemClickListener = listener;

        if (adapter != null) {
            adapter.setOnItemClickListener(new RingListRvAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                    // The tap goes to the supplied listener, as a ListView row tap would. With none,
                    // the tapped position of the bound list is handed to the player service. If
                    // the service is not available, the click is only logged as an event.
                    if (listener != null) {
                        listener.onItemClick(null, view, position, viewHolder.getItemId());
                        return;
                    }
                    PlayerService service = PlayerServiceUtil.getInstance().getService();
                    if (service != null) {
                        // The whole bound list goes to the service with the tapped index, so the
                        // service plays from this list at that position.
                        service.setSong(list, position);
                    }
                    BaseUmengEvent.logClickListItem("铃声");
                }
            });
        }
    }

    public void setOnSelectClickListener(DDListFragmentConfig.OnSelectClickListener listener) {
        selectClickListener = listener;
    }

    /**
     * Needs an adapter first; without one the list is dropped after an error log.
     */
    public void setRingList(DDList list) {
        if (adapter == null) {
            DDLog.e(TAG, "mAdapter is null");
            return;
        }
        // Same identity early return as setListAndAdapter, so passing the same instance again does
        // not rebind or refetch.
        if (list == this.list) {
            DDLog.d(TAG, "same list, just return, list id:" + list.getListId());
            return;
        }
        this.list = null;
        this.list = list;
        if (itemClickListener != null) {
            itemClickListener.setList(list);
        }
        if (viewCreated) {
            bindListData();
        }
    }

    /**
     * Needs contentView, so it can be used only after onCreateView. The dialog reads the list ID
     * at click time, so a list must be bound then.
     */
    public void setSupportChangeArea() {
        changeAreaButton = (Button) contentView.findViewById(R.id.changeArea);
        changeAreaButton.setVisibility(View.VISIBLE);
        changeAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeAreaDialog dialog = new ChangeAreaDialog(getActivity(), R.style.MelnoDexDialog, DDListRvFragment.this.list.getListId());
                dialog.show();
            }
        });

    }

    /**
     * A click records an event and then notifies change-batch observers synchronously with the
     * type and ID of the list bound at click time.
     */
    public void setSupportChangeBatch() {
        changeBatchButton = (Button) contentView.findViewById(R.id.changeBatch);
        changeBatchButton.setVisibility(View.VISIBLE);
        changeBatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.onEvent(App.getContext(), "HOT_LIST_CHANGE_BATCH");
                MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CHANGE_BATCH, new MessageManager.Caller<IListChangeBatchObserver>() {
                    @Override
                    public void call() {
                        ob.onChangeBatch(list.getListType(), list.getListId());
                    }
                });

            }
        });
    }

    /**
     * Switches the panels so that only one of loading, failed and content is visible. It returns
     * without recording the scene when the views are gone, for example after onDestroyView. The
     * cailing-not-open panel is hidden too; only the LIST_FAILED branch shows it.
     */
    public void show(SCENE scene) {
        if (contentView == null || failedView == null || loadingView == null) {
            return;
        }

        contentView.setVisibility(View.INVISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        if (cailingNotOpenView != null) {
            cailingNotOpenView.setVisibility(View.GONE);
        }

        switch (scene) {
            case LIST_CONTENT:
                // Content is made visible in a posted runnable that runs after the RecyclerView's
                // pending work. The null check covers a view destroyed before the runnable runs.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contentView != null) contentView.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case LIST_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case LIST_FAILED:
                // The not-open panel replaces the generic failed panel only while cailingNotOpen
                // is set.
                if (cailingNotOpen && cailingNotOpenView != null) {
                    cailingNotOpenView.setVisibility(View.VISIBLE);

                    TextView hint = (TextView) cailingNotOpenView.findViewById(R.id.hint);
                    TextView tips = (TextView) cailingNotOpenView.findViewById(R.id.open_tips);
                    TextView costHint = (TextView) cailingNotOpenView.findViewById(R.id.cost_hint);

                    // The wait-open text has no cost hint. The not-open text shows it.
                    if (cailingWaitOpen) {
                        hint.setText("正在为您开通彩铃业务，\n请稍候点击“查询彩铃”获取当前彩铃");
                        tips.setText("查询彩铃");
                        costHint.setVisibility(View.INVISIBLE);
                    } else {
                        hint.setText("尊敬的移动用户,\n您目前尚未开通彩铃功能,无法使用彩铃。");
                        tips.setText("立即开通");
                        costHint.setVisibility(View.VISIBLE);
                    }
                } else if (failedView != null) {
                    failedView.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Reached only when the views exist, so scene always names the last panel actually shown.
        this.scene = scene;
    }

    public enum SCENE {
        LIST_CONTENT, LIST_LOADING, LIST_FAILED,
    }
}
