/*
 * Adapts a RingList to a RecyclerView: each ring becomes a row, and one extra footer row at the
 * end shows the load-more state. A ring row compares itself with the PlayerService's current list
 * id and ring rid. Only the matching row, and only while inPlay is true, shows the play-state
 * control and the action buttons. Binding rows copies the service's play index into the shared
 * curPos, which the row button listeners other than play and pause use to pick their ring. Callers
 * drive paging through setList, setHasMoreData and loadMoreFail, while footer binds, footer taps
 * and drags at the list end call OnLoadMoreListener; notifyUpdateStatus and notifyPlayStatus send
 * payloads that redraw only part of a row.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.settings.SharePopupWindow;
import com.soldaren.util.CailingSetHelper;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.KwToast;

import java.util.List;

/**
 * 基于 RecyclerView/Adapter 的 RingListAdapter 的实现
 */
public class RingListRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The two view types are distinct ints; getItemViewType returns VIEW_TYPE_LOAD_MORE only for
     * the last position, and onCreateViewHolder and bindRow branch on that.
     */
    private final static int VIEW_TYPE_ITEM = Integer.MAX_VALUE - 1;
    private final static int VIEW_TYPE_LOAD_MORE = Integer.MAX_VALUE - 3;
    private static final String TAG = "RingListAdapter";
    private Activity activity;
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set when a load-more request goes out and cleared only by setHasMoreData or loadMoreFail, so
     * rebinding the footer while a request is pending does not send a second one.
     */
    private boolean loadingMore;
    private RingList ringList;
    private boolean inPlay;  // 列表是否正在播放，只有该列表正在播放时才可以开启“暂停”按钮

    /**
     * Stays -1 until bindButtons or updatePlayStatus reads the play index from a non-null service,
     * or setCurPos sets it; the button listeners read ringList at this index, not at the tapped
     * row's position.
     */
    private int curPos = -1;

    private boolean hideButtons;    // 本模式下，正在播放的item不显示分享和收藏按钮
    private boolean favoriteMode;    // 为 true 时正在播放的item显示选择按钮，代替设置按钮

    private DDListFragmentConfig.OnSelectClickListener selectClickListener;
    private LoadMoreView loadMoreView;

    private CailingSetHelper cailingSetHelper;  // 设置彩铃时，用于为各个运营商设置彩铃

    /**
     * Only setHasMoreData changes this; while it is false, binding the footer sets status 4
     * instead of requesting a page.
     */
    private boolean hasMoreData = false;


    /**
     * Resolves the img src strings that bindSongInfo and updateName build from drawable resource
     * ids, giving each icon the cailing icon width and height so it sits inline with the name
     * text.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = 0;
            try {
                // A src that does not parse leaves id at 0 after the stack trace is printed.
                id = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            Resources resources = App.getContext().getResources();
            Drawable drawable = resources.getDrawable(id);
            drawable.setBounds(0, 0, (int) resources.getDimension(R.dimen.cailing_icon_width), (int) resources.getDimension(R.dimen.cailing_icon_height));
            return drawable;
        }
    };

    public RingListRvAdapter(Activity activity, boolean hideButtons) {
        // Delegates with favoriteList false, so the playing row shows the apply button rather than
        // the select button.
        this(activity, hideButtons, false);
    }

    public RingListRvAdapter(Activity activity, boolean hideButtons, boolean favoriteList) {
        this.activity = activity;
        this.hideButtons = hideButtons;
        this.favoriteMode = favoriteList;
        // The footer view exists from construction on, before any load-more listener is set.
        loadMoreView = new SimpleLoadMoreView();
    }

    private final LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The shared scroll listener is added once to each RecyclerView the adapter is attached to.
        recyclerView.removeOnScrollListener(loadMoreScrollListener);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Pairs with onAttachedToRecyclerView so a RecyclerView that drops this adapter stops
        // sending drag events to the retry logic.
        recyclerView.removeOnScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 实际绑定在带 payloads 的重载中完成
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position,
                                 @NonNull List<Object> payloads) {
        // Only the first payload is checked, case-insensitively: the update key redraws just the
        // name and its icons, the play key redraws just the play controls, and an empty payload
        // list, which means a full bind, goes to bindRow.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_UPDATE_STATUS_KEY)) {
            // The footer holder is not a RingViewHolder, so a payload that reaches the footer's
            // position is dropped.
            if (holder instanceof RingViewHolder) {
                ((RingViewHolder) holder).updateName(position);
            }
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_PLAY_STATUS_KEY)) {
            if (holder instanceof RingViewHolder) {
                ((RingViewHolder) holder).updatePlayStatus(position);
            }
        } else {
            bindRow(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 1, the footer alone; a list of 20 rings gives 21, with the footer at
        // position 20.
        return ringList == null ? 1 : ringList.size() + 1; // +1 为 loadMoreView 新增的
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 rings, positions 0 to 19 are rings and 20 is the footer; with no list, position
        // 0 is the footer.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_LOAD_MORE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Called after a page request ends; clearing loadingMore lets the next footer bind request
     * again, and the footer status becomes 1 or 4 to match the flag.
     */
    public void setHasMoreData(boolean hasMoreData) {
        loadingMore = false;
        this.hasMoreData = hasMoreData;
        if (loadMoreView != null) {
            if (hasMoreData) {
                loadMoreView.setLoadMoreStatus(1);
            } else {
                loadMoreView.setLoadMoreStatus(4);
            }
        }
    }

    /**
     * Status 3 is not retried by bindRow; a retry comes only from tapping the footer
     * (onLoadMoreClicked) or from a drag at the list end (LoadMoreScrollListener).
     */
    public void loadMoreFail() {
        loadingMore = false;
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreStatus(3);
        }
    }

    public int getCurPos() {
        return curPos;
    }

    public void setCurPos(int curPos) {
        // The next bindButtons or updatePlayStatus call with a non-null service overwrites this
        // value.
        this.curPos = curPos;
    }


    /**
     * Holds the views of one listitem_ring row: bindSongInfo fills the text, bindButtons sets the
     * play controls, action buttons and row click, and updateName and updatePlayStatus redraw a
     * single part for payload binds.
     */
    private class RingViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView artistView;
        private final TextView durationView;
        private final TextView playCountView;
        private final ProgressBar downloadProgress;
        private final TextView serialNumberView;
        private final ImageButton playButton;
        private final ImageButton pauseButton;
        private final ImageButton failedButton;
        private final Button actionButton0;
        private final Button actionButton1;
        private final Button actionButton2;
        private final Button actionButton3;
        private final Button actionButton4;

        public RingViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.item_song_name);
            artistView = itemView.findViewById(R.id.item_artist);
            durationView = itemView.findViewById(R.id.item_duration);
            playCountView = itemView.findViewById(R.id.item_playcnt);
            downloadProgress = itemView.findViewById(R.id.ringitem_download_progress);
            serialNumberView = itemView.findViewById(R.id.ringitem_serial_number);
            playButton = itemView.findViewById(R.id.ringitem_play);
            pauseButton = itemView.findViewById(R.id.ringitem_pause);
            failedButton = itemView.findViewById(R.id.ringitem_failed);
            actionButton0 = itemView.findViewById(R.id.ring_item_button0);
            actionButton1 = itemView.findViewById(R.id.ring_item_button1);
            actionButton2 = itemView.findViewById(R.id.ring_item_button2);
            actionButton3 = itemView.findViewById(R.id.ring_item_button3);
            actionButton4 = itemView.findViewById(R.id.ring_item_button4);
        }

        private void onItemClicked(int position, View view) {
            // Passes the row's itemView and the position captured when the row was bound, not the
            // clicked view.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(itemView, this, position);
            }
        }

        /**
         * Chooses between two layouts: an ordinary row shows its serial number and reports
         * whole-row clicks, while the row matching the player's current ring shows action buttons
         * and at most one play-state control.
         */
        public void bindButtons(int position) {
            // set onAction Click Listener
            playButton.setOnClickListener(playListener);
            pauseButton.setOnClickListener(pauseListener);
            failedButton.setOnClickListener(setSongListener);


            RingData data = ringList.get(position);
            PlayerService service = PlayerServiceUtil.getInstance().getService();
            String curListId = "";
            RingData curData = null;
            // With no service, curListId stays empty and curData stays null, so the row always
            // takes the ordinary branch below.
            if (service != null) {
                curListId = service.getCurrentListId();
                // curPos belongs to the adapter, not to the row, so binding any row rewrites it
                // from the service.
                curPos = service.getCurrentPlayIndex();
                curData = service.getCurrentRingData();
            }
            // 当前 item 不是本列表正在播放的铃声
            if (curListId == null || !curListId.equals(ringList.getListId()) || inPlay == false || curData == null
                    || TextUtils.isEmpty(data.rid) || !data.rid.equals(curData.rid)) {
                actionButton0.setVisibility(View.GONE);
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
                actionButton3.setVisibility(View.GONE);
                actionButton4.setVisibility(View.GONE);

                // Serial numbers are 1-based: position 0 shows 1.
                serialNumberView.setText(Integer.toString(position + 1));
                serialNumberView.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);
                // 点击整行时回调 OnItemClickListener
                itemView.setOnClickListener((view) -> onItemClicked(position, view));
            } else {    // current play list is the same as it
                // The share button is hidden when cid is non-empty and hasmedia is 0; in every
                // other case hideButtons decides.
                if (data.cid.equals("") == false && (data.cid.equals("") || data.hasmedia == 0)) {
                    actionButton0.setVisibility(View.GONE);
                } else {
                    actionButton0.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
                }
                actionButton1.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
                actionButton3.setVisibility(View.GONE);
                // favoriteMode swaps the apply button for the select button, so this row shows one
                // of the two.
                if (favoriteMode) {
                    actionButton4.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.GONE);
                } else {
                    actionButton4.setVisibility(View.GONE);
                    actionButton2.setVisibility(View.VISIBLE);
                }

                actionButton0.setOnClickListener(shareListener);
                // The like button's icon, text and listener are set again on each bind of the
                // playing row.
                actionButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_fav, 0, 0, 0);
                actionButton1.setText(R.string.like);
                actionButton1.setOnClickListener(collectListener);
                actionButton2.setOnClickListener(applyListener);
                actionButton3.setOnClickListener(cailingListener);
                actionButton4.setOnClickListener(selectListener);

                serialNumberView.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);
                // With no service the status defaults to 4, which shows the play button; a status
                // outside 0 to 5 matches no case and leaves all four controls invisible.
                int status = 4;
                if (null != service) {
                    status = service.getStatus();
                }

                // 0 显示进度条，1 显示暂停按钮，2/3/4 显示播放按钮，5 显示失败按钮
                switch (status) {
                    case 0:
                        downloadProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pauseButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        failedButton.setVisibility(View.VISIBLE);
                        break;
                }

                // 当前播放铃声的点击交由 playButton 等按钮处理
                itemView.setOnClickListener(null);
            }
        }

        public void bindSongInfo(int position) {
            RingData data = ringList.get(position);
            // Escaping applies only to the HTML branches below; the plain branch sets data.name as
            // it is.
            String name = data.name == null ? null : TextUtils.htmlEncode(data.name);
            boolean hasCailingUrl = canShowCailing(data);
            if (hasCailingUrl && data.isNew != 0) {
                // Each img src is a drawable resource id written as a decimal string; imageGetter
                // parses it back and sizes the icon to the cailing icon dimensions. The name is
                // HTML-escaped before it is joined into the HTML.
                Spanned spanned = Html.fromHtml(name + " <img src=\"" + R.drawable.icon_new + "\" align='center'/>" +
                                " <img src=\"" + R.drawable.icon_cailing_tips + "\" align='center'/>",
                        imageGetter, null);
                nameView.setText(spanned);
            } else if (hasCailingUrl) {
                Spanned spanned = Html.fromHtml(name + " <img src=\"" + R.drawable.icon_cailing_tips + "\" align='center'/>",
                        imageGetter, null);
                nameView.setText(spanned);
            } else if (data.isNew != 0) {
                Spanned spanned = Html.fromHtml(name + " <img src=\"" + R.drawable.icon_new + "\" align='center'/>",
                        imageGetter, null);
                nameView.setText(spanned);
            } else {
                nameView.setText(data.name);
            }

            artistView.setText(data.artist);

            // Duration is split into minutes and seconds: 125 gives 02:05, and minutes are not
            // capped at 59, so 3725 gives 62:05.
            int min = data.duration / 60;
            int sec = data.duration % 60;
            durationView.setText(String.format("%02d:%02d", min, sec));
            // A zero duration still formats as 00:00, but the view is hidden.
            if (data.duration == 0) {
                durationView.setVisibility(View.INVISIBLE);
            } else {
                durationView.setVisibility(View.VISIBLE);
            }

            String playcntStr;
            // Above one hundred million the count is shown in 亿 with one decimal, so 250000000
            // gives 2.5亿; above ten thousand it is divided by 10000 and shown in 万; exactly
            // 100000000 is not greater than the limit and takes the 万 branch.
            if (data.playcnt > 100000000) {
                playcntStr = "播放: " + String.format("%.1f", data.playcnt / 100000000.0) + "亿";
            } else if (data.playcnt > 10000) {
                playcntStr = "播放: " + data.playcnt / 10000 + "万";
            } else {
                playcntStr = "播放: " + data.playcnt;
            }
            playCountView.setText(playcntStr);
            // A count of 0 hides the label.
            if (data.playcnt == 0) {
                playCountView.setVisibility(View.INVISIBLE);
            } else {
                playCountView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Uses the same name and icon rules as bindSongInfo; a position outside the list returns
         * early, so a stale payload bind leaves the row unchanged.
         */
        public void updateName(int position) {
            if (position < 0 || position >= ringList.size()) {
                return;
            }
            RingData data = ringList.get(position);
            String name = data.name == null ? null : TextUtils.htmlEncode(data.name);
            boolean hasCailingUrl = canShowCailing(data);
            if (hasCailingUrl && data.isNew != 0) {
                Spanned spanned = Html.fromHtml(name + " <img src=\"" + R.drawable.icon_new + "\" align='center'/>" +
                                " <img src=\"" + R.drawable.icon_cailing_tips + "\" align='center'/>",
                        imageGetter, null);
                nameView.setText(spanned);
            } else if (hasCailingUrl) {
                Spanned spanned = Html.fromHtml(name + " <img src=\"" + R.drawable.icon_cailing_tips + "\" align='center'/>",
                        imageGetter, null);
                nameView.setText(spanned);
            } else if (data.isNew != 0) {
                Spanned spanned = Html.fromHtml(name + " <img src=\"" + R.drawable.icon_new + "\" align='center'/>",
                        imageGetter, null);
                nameView.setText(spanned);
            } else {
                nameView.setText(data.name);
            }
        }

        /**
         * Redraws only the serial number and the play-state control, using the same matching test
         * as bindButtons; action buttons and click listeners keep what the last full bind set.
         */
        public void updatePlayStatus(int position) {
            RingData data = ringList.get(position);
            if (data == null) {
                return;
            }
            PlayerService service = PlayerServiceUtil.getInstance().getService();
            String curListId = "";
            RingData curData = null;
            if (service != null) {
                curListId = service.getCurrentListId();
                // Like bindButtons, this rewrites the shared curPos from the service.
                curPos = service.getCurrentPlayIndex();
                curData = service.getCurrentRingData();
            }
            if (curListId == null || !curListId.equals(ringList.getListId())
                    || inPlay == false || curData == null
                    || TextUtils.isEmpty(data.rid) || !data.rid.equals(curData.rid)) {
                serialNumberView.setText(Integer.toString(position + 1));
                serialNumberView.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);
            } else {
                serialNumberView.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                failedButton.setVisibility(View.INVISIBLE);
                int status = 4;
                if (null != service) {
                    status = service.getStatus();
                }

                switch (status) {
                    case 0:
                        downloadProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                    case 3:
                    case 4:
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pauseButton.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        failedButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    // interface
    public interface OnItemClickListener {
        /**
         * Receives the row view, its holder and the position captured at bind time; the row
         * matching the player's current ring clears its click listener and does not report here.
         */
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnLoadMoreListener {
        /**
         * Called when the footer asks for the next page; loadingMore stays true until the
         * implementer calls setHasMoreData or loadMoreFail.
         */
        void onLoadMoreRequested();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        // Creates the footer view if none exists, so a new listener always has a footer to drive.
        if (listener != null && loadMoreView == null) {
            loadMoreView = new SimpleLoadMoreView();
        }
    }

    /**
     * Only a footer in status 3 reacts to a tap; it sets loadingMore and status 2 before calling
     * the listener, the same steps bindRow takes.
     */
    private void onLoadMoreClicked(View view) {
        // 加载失败后点击 load more view 时重新加载
        if (loadMoreView.getLoadMoreStatus() == 3) {
            loadingMore = true;
            loadMoreView.setLoadMoreStatus(2);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMoreRequested();
            }
        }
    }

    /**
     * Compares by reference, so passing the same RingList instance again does not refresh even if
     * its contents changed; an argument that is not a RingList makes the cast throw
     * ClassCastException.
     */
    public void setList(DDList newList) {
        if (ringList != newList) {
            ringList = null;
            ringList = (RingList) newList;
            PlayerService service = PlayerServiceUtil.getInstance().getService();
            // inPlay is true only if the service is playing now and its list id equals the new
            // list's id; otherwise it is false, and no row shows the playing layout until
            // setInPlay(true) and a rebind.
            if (service != null && service.isPlaying()) {
                String curListId = service.getCurrentListId();
                inPlay = curListId != null && curListId.equals(ringList.getListId());
            } else {
                inPlay = false;
            }
            // A full refresh rebinds every row and the footer, and binding the footer can send a
            // load-more request through bindRow.
            notifyDataSetChanged();
        }
    }

    public void notifyUpdateStatus() {
        // A null or empty list sends nothing.
        if (ringList == null || ringList.size() <= 0) {
            return;
        }

        // Covers positions 0 to size - 1, so the footer is not refreshed; each ring row gets the
        // update payload and redraws only its name.
        notifyItemRangeChanged(0, ringList.size(), PAYLOAD_UPDATE_STATUS_KEY);
    }

    public void notifyPlayStatus(int position) {
        // The position is passed on unchecked; the payload makes that row redraw only its play
        // controls.
        this.notifyItemChanged(position, PAYLOAD_PLAY_STATUS_KEY);
    }

    public void setOnSelectClickListener(DDListFragmentConfig.OnSelectClickListener listener) {
        this.selectClickListener = listener;
    }

    public void setInPlay(boolean inPlay)  // 列表是否正在播放
    {
        // Changing this does not refresh anything; rows pick up the new value when they are next
        // bound.
        this.inPlay = inPlay;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer holder comes from the shared ViewHolder helper and routes taps to
        // onLoadMoreClicked; ring rows are inflated from listitem_ring with no parent.
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            // load more view
            RecyclerView.ViewHolder holder = com.soldaren.common.ui.adapter.ViewHolder.createViewHolder(parent.getContext(),
                    loadMoreView.createView(parent.getContext(), parent));

            holder.itemView.setOnClickListener(view -> onLoadMoreClicked(view));
            return holder;
        } else {
            View rootView = View.inflate(activity, R.layout.listitem_ring, null);
            RingViewHolder viewHolder = new RingViewHolder(rootView);
            return viewHolder;
        }
    }

    /**
     * Binding the footer starts automatic paging: when no request is pending and the status is 1
     * or 2, it requests a page if hasMoreData is true, or sets status 4 if not.
     */
    private void bindRow(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            // For example, after setHasMoreData(true) the status is 1 and loadingMore is false, so
            // the first footer bind sets status 2, sets loadingMore and calls the listener; a
            // rebind before the reply finds loadingMore true and does nothing.
            if (loadingMore == false && (loadMoreView.getLoadMoreStatus() == 2
                    || loadMoreView.getLoadMoreStatus() == 1)) {   //2 loading, 1 has more, 3 errored, 4 no more
                if (hasMoreData) {
                    loadingMore = true;
                    loadMoreView.setLoadMoreStatus(2);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMoreRequested();
                    }
                } else {
                    loadMoreView.setLoadMoreStatus(4);
                }
            }
        } else if (viewType == VIEW_TYPE_ITEM) {
            // Positions at or past the end of ringList are ignored.
            if (position >= ringList.size()) {
                return;
            }
            if (holder instanceof RingViewHolder == false) {
                return;
            }
            RingViewHolder ringVh = (RingViewHolder) holder;
            // Song info is bound before the buttons; both read ringList at the same position.
            ringVh.bindSongInfo(position);
            ringVh.bindButtons(position);
        }
    }

    /**
     * With no service the tap is ignored; status 2 calls resume, and any other status calls play.
     */
    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerService service = PlayerServiceUtil.getInstance().getService();
            if (service == null) {
                return;
            }
            if (service.getStatus() == 2) {
                service.resume();
            } else {
                service.play();
            }
        }
    };

    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerService service = PlayerServiceUtil.getInstance().getService();
            if (service != null) {
                service.pause();
            }
        }
    };

    /**
     * Attached to the failed button: gives the whole list and curPos back to the service through
     * setSong.
     */
    private View.OnClickListener setSongListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerService service = PlayerServiceUtil.getInstance().getService();
            if (service != null) {
                service.setSong(ringList, curPos);
            }
        }
    };

    /**
     * The helper is created on the first tap and reused after that; it gets the ring at curPos and
     * the list id.
     */
    private View.OnClickListener cailingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DDLog.d(TAG, "RingtoneMelnodex: click Cailing button!");
            StatisticsHelper.onEvent(App.getContext(), "EVENT_SET_COLOR_RINGTONE");

            RingData pdata = ringList.get(curPos);
            if (null == cailingSetHelper) {
                cailingSetHelper = new CailingSetHelper(activity);
            }
            cailingSetHelper.setCailing(pdata, ringList.getListId());
        }
    };

    /**
     * Passes curPos and its ring to the listener set through setOnSelectClickListener; nothing
     * happens if either is null.
     */
    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DDLog.d(TAG, "RingtoneMelnodex: CategoryScene: click select button!");
            RingData pdata = ringList.get(curPos);
            if (pdata != null && selectClickListener != null) {
                selectClickListener.onSelectClick(curPos, pdata);
            }
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DDLog.d(TAG, "RingtoneMelnodex: click share button!");

            RingData pdata = ringList.get(curPos);
            String baseUrl = ringList.getBaseURL();
            // A URL that does not yet start with the list's base URL gets it added in place on the
            // RingData, so with base "B/" an mp3URL of "x.mp3" becomes "B/x.mp3" once, and a later
            // share leaves it unchanged.
            if (baseUrl != null && baseUrl.length() > 0) {
                if (pdata.lowAACURL != null && pdata.lowAACURL.length() > 0 && false == pdata.lowAACURL.startsWith(baseUrl)) {
                    pdata.lowAACURL = baseUrl + pdata.lowAACURL;
                }
                if (pdata.highAACURL != null && pdata.highAACURL.length() > 0 && false == pdata.highAACURL.startsWith(baseUrl)) {
                    pdata.highAACURL = baseUrl + pdata.highAACURL;
                }
                if (pdata.mp3URL != null && pdata.mp3URL.length() > 0 && false == pdata.mp3URL.startsWith(baseUrl)) {
                    pdata.mp3URL = baseUrl + pdata.mp3URL;
                }
            }
            // Only the high-quality AAC URL is passed to the share dialog.
            SharePopupWindow.showShareRingDialog(activity, pdata.name, pdata.rid, pdata.highAACURL, ringList.getListId());
        }
    };

    private View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DDLog.d(TAG, "RingtoneMelnodex: CategoryScene: click apply button!");
            RingData pdata = ringList.get(curPos);
            if (pdata == null) {
                return;
            }
            // Tapping apply also adds the ring to favorite_ring_list before the set-ring dialog
            // opens.
            ModMgr.getUserListMgr().addRing(pdata, "favorite_ring_list");
            StatisticsHelper.onEvent(activity, "EVENT_CLICK_LIST_SETTING_RING");

            SetRingDialog setRingDialog = new SetRingDialog(activity, R.style.MelnoDexDialog, pdata,
                    ringList.getListId(), ringList.getListType().toString());
            setRingDialog.show();
        }
    };

    private View.OnClickListener collectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 收藏
            DDLog.d("RingListAdapter", "RingtoneMelnodex: click collect button!");
            RingData pdata = ringList.get(curPos);
            if (pdata == null) {
                return;
            }
            // Adds the ring to favorite_ring_list, shows a toast and then logs the favorite
            // through HttpRequest with the list id and type.
            ModMgr.getUserListMgr().addRing(pdata, "favorite_ring_list");
            KwToast.show(R.string.add_favorite_suc, 0);

            HttpRequest.logFavorateAsyc(pdata.rid, 0, ringList.getListId(),
                    ringList.getListType().toString());
        }
    };

    /**
     * Retries a failed load when the user starts a drag while the last adapter item is the last
     * laid-out child and its bottom lines up with the RecyclerView's bottom padding edge; only
     * status 3 is retried here, and statuses 1 and 2 are left to bindRow.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { // 值为1 开始上下拖动。这个状态下判断是否load more
                if (recyclerView.getLayoutManager() == null) {
                    return;
                }
                // The layout manager's last child is taken as the last laid-out row; with no
                // children it is null and the method returns.
                View lastChildView = recyclerView.getLayoutManager().
                        getChildAt(recyclerView.getLayoutManager().
                                getChildCount() - 1);
                if (lastChildView == null) {
                    return;
                }
                int lastChildBottom = lastChildView.getBottom();
                int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();

                //通过获取最后一个可见view的Position，判断是否为最后一项
                int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);

                // The bottoms must match exactly, so a footer that is not flush with the bottom
                // edge does not start a retry.
                if (lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager()
                        .getItemCount() - 1) {
                    if (loadMoreView != null && loadMoreView.getLoadMoreStatus() == 3) {
                        loadingMore = true;
                        loadMoreView.setLoadMoreStatus(2);
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMoreRequested();
                        }
                    }
                }
            }
        }
    }

    /**
     * The global cailing switch gates everything; after that a ring qualifies through the first
     * branch that applies: a non-empty cid with the CM checks, a non-empty ctcid with the CT
     * checks, or cuvip equal to 2 with isSupportCucc and the CU checks.
     */
    private boolean canShowCailing(RingData ring) {
        if (!App.getConfig().config().isShowCailing()) {
            return false;
        }
        boolean showCailing = false;
        if (!ring.cid.equals("") && CommonUtils.canShowCMCailing()
                && App.getConfig().config().isShowCMCailing()) {
            showCailing = true;
        } else if (!ring.ctcid.equals("") && CommonUtils.canShowCTCailing() &&
                App.getConfig().config().isShowCTCailing()) {
            showCailing = true;
        } else if (CommonUtils.canShowCUCailing()
                && ChinaUnicomUtils.getInstance().isSupportCucc()
                && App.getConfig().config().isShowCUCailing()
                && ring.cuvip == 2) {
            showCailing = true;
        }
        return showCailing;
    }

    /**
     * onBindViewHolder compares both payload keys case-insensitively against the first payload.
     */
    private static final String PAYLOAD_UPDATE_STATUS_KEY = "PAYLOAD_UPDATE_STATUS";
    private static final String PAYLOAD_PLAY_STATUS_KEY = "PAYLOAD_PLAY_STATUS";
}
