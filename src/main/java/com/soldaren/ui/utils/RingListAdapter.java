/*
 * Adapts a ring list into list rows: each row shows its name (with optional inline icons), artist,
 * duration and play count. Only the row the player service reports as its current index, in the
 * list it is playing, expands to action buttons and one playback-state control. setList swaps the
 * data and works out from the player whether this list is the one playing. getView re-reads the
 * player's current index into curPos on each call. The click listeners act on curPos rather than
 * on the clicked view, so they rely on the expanded row being the only one whose buttons are
 * visible.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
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

/**
 * "铃声列表"列表的adapter
 */

public class RingListAdapter extends BaseListAdapter{
	private static final String TAG = "RingListAdapter";
	/**
	 * Receives the position and item when the select button is clicked in select mode; while null,
	 * select clicks do nothing.
	 */
	private DDListFragmentConfig.OnSelectClickListener selectClickListener;
	private Activity activity;
	private RingList ringList;
	private LayoutInflater inflater;
	/**
	 * True when this list is the one the player is playing; set by setList or by setInPlay, and
	 * needed before any row can expand.
	 */
	private boolean inPlay;
	/**
	 * Starts at -1 so no row matches until the player or setCurPos supplies an index.
	 */
	private int curPos = -1;
	private boolean hideActionButtons;

	// "选择"和"设置"不同时出现
	private boolean selectMode = false;
	
	// 彩铃设置的helper，避免每次设置彩铃都需要重新new一个。
	private CailingSetHelper cailingHelper;
	
	/**
	 * Resolves the img src values built in bindItemView, which carry a drawable resource id as
	 * decimal text, and sizes each icon to the configured icon width and height dimensions.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override 
		public Drawable getDrawable(String source) { 
			// Keeps 0 if the src text is not a number.
			int id = 0;
	
			try{
				id = Integer.parseInt(source);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
	
			Resources res = App.getContext().getResources();
			Drawable d = res.getDrawable(id);
			d.setBounds(0, 0,
					(int) res.getDimension(com.soldaren.ringtone.R.dimen.cailing_icon_width),
					(int) res.getDimension(com.soldaren.ringtone.R.dimen.cailing_icon_height));
			
			return d;
		}
	};

	public RingListAdapter(Activity activity)
	{
		super();
		this.activity = activity;
	}

	public RingListAdapter(Activity activity, boolean hideActionButtons) {
		super();
		this.activity = activity;
		this.hideActionButtons = hideActionButtons;
	}

	public RingListAdapter(Activity activity, boolean hideActionButtons, boolean selectMode) {
		super();
		this.activity = activity;
		this.hideActionButtons = hideActionButtons;
		this.selectMode = selectMode;
	}

	/**
	 * Only matters when the adapter was built with selectMode true, since only then is the select
	 * button shown.
	 */
	public void setOnSelectClickListener(DDListFragmentConfig.OnSelectClickListener listener) {
		this.selectClickListener = listener;
	}

	@Override
	public int getCount() {
		if (ringList == null){
			return 0;
		}
		return ringList.size();
	}

	@Override
	public Object getItem(int position) {
		if (ringList == null){
			// With no list yet, there is no item for any position.
			return null;
		}
		if (position >= 0 && position < ringList.size()){
			return ringList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Before setList has run there is nothing to draw; getCount is 0 then, so the list should
		// not ask for rows.
		if (ringList == null){
			return null;
		}

		if (inflater == null){
			inflater = LayoutInflater.from(activity);
		}

		// Positions past the list end return the recycled view unchanged, possibly null.
		if (position < ringList.size()){
			if (convertView == null){
				convertView = inflater.inflate(R.layout.listitem_ring, null, false);
			}
			// Text fields are bound for every row, expanded or not, so a recycled view never keeps
			// an older item's name or counts.
			bindItemView(convertView, position);

			ProgressBar downloadProgress = ViewHolder.get(convertView, R.id.ringitem_download_progress);
			TextView serialNum = ViewHolder.get(convertView, R.id.ringitem_serial_number);
			ImageButton playBtn = ViewHolder.get(convertView, R.id.ringitem_play);
			ImageButton pauseBtn = ViewHolder.get(convertView, R.id.ringitem_pause);
			ImageButton failedBtn = ViewHolder.get(convertView, R.id.ringitem_failed);

			// Listeners are set on every bind; they read curPos, not the row position, so one
			// shared instance serves all rows.
			playBtn.setOnClickListener(playClickListener);
			pauseBtn.setOnClickListener(pauseClickListener);
			failedBtn.setOnClickListener(setSongClickListener);
			
			// A null service is treated as an empty list id, which cannot match a real list id, so
			// every row stays collapsed.
			PlayerService player = PlayerServiceUtil.getInstance().getService();
			String listId;
			if (player != null) {
				listId = player.getCurrentListId();
				if (listId == null) {
					listId = "";
				}
				// Overwrites curPos on each bind, so a value from setCurPos lasts only until the
				// next getView with a live player.
				curPos = player.getCurrentPlayIndex();
			}else {
				listId = "";
			}
			// Collapse unless all three hold: same list id, this position is the current index,
			// and inPlay. Example: player on index 3 of this list with inPlay true expands only
			// position 3.
			if (!listId.equals(ringList.getListId()) || position != curPos || !inPlay){
				Button ringItemButton0 = ViewHolder.get(convertView, R.id.ring_item_button0);
				Button ringItemButton1 = ViewHolder.get(convertView, R.id.ring_item_button1);
				Button ringItemButton2 = ViewHolder.get(convertView, R.id.ring_item_button2);
				Button ringItemButton3 = ViewHolder.get(convertView, R.id.ring_item_button3);
				Button ringItemButton4 = ViewHolder.get(convertView, R.id.ring_item_button4);

				// A recycled view may have been the expanded row, so every action button is hidden
				// again.
				ringItemButton0.setVisibility(View.GONE);
				ringItemButton1.setVisibility(View.GONE);
				ringItemButton2.setVisibility(View.GONE);
				ringItemButton3.setVisibility(View.GONE);
				ringItemButton4.setVisibility(View.GONE);

				// Collapsed rows show a 1-based serial number, e.g. position 0 shows "1".
				serialNum.setText(Integer.toString(position+1));
				serialNum.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.INVISIBLE);
				playBtn.setVisibility(View.INVISIBLE);
				pauseBtn.setVisibility(View.INVISIBLE);
				failedBtn.setVisibility(View.INVISIBLE);
			}else{
				RingData ringData = ringList.get(position);

				Button ringItemButton0 = ViewHolder.get(convertView, R.id.ring_item_button0);
				Button ringItemButton1 = ViewHolder.get(convertView, R.id.ring_item_button1);
				Button ringItemButton2 = ViewHolder.get(convertView, R.id.ring_item_button2);
				Button ringItemButton3 = ViewHolder.get(convertView, R.id.ring_item_button3);
				Button ringItemButton4 = ViewHolder.get(convertView, R.id.ring_item_button4);

				// The condition reduces to a non-empty cid with hasmedia 0, which hides the share
				// button; otherwise it follows hideActionButtons.
				if (!ringData.cid.equals("") && (ringData.cid.equals("") || ringData.hasmedia == 0)) {
					ringItemButton0.setVisibility(View.GONE);
				}else{
					ringItemButton0.setVisibility(hideActionButtons ? View.GONE : View.VISIBLE);
				}
				ringItemButton1.setVisibility(hideActionButtons ? View.GONE : View.VISIBLE);
				ringItemButton3.setVisibility(View.GONE);
				// Select and apply occupy the same slot: select mode shows button4 and hides
				// button2, otherwise the reverse.
				if (selectMode) {
					ringItemButton4.setVisibility(View.VISIBLE);
					ringItemButton2.setVisibility(View.GONE);
				} else {
					ringItemButton4.setVisibility(View.GONE);
					ringItemButton2.setVisibility(View.VISIBLE);
				}

				ringItemButton0.setOnClickListener(shareClickListener);
				// Icon and text are reset each bind because a recycled button could otherwise keep
				// other values.
				ringItemButton1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_fav, 0, 0, 0);
				ringItemButton1.setText(R.string.like);
				ringItemButton1.setOnClickListener(collectClickListener);
				ringItemButton2.setOnClickListener(applyClickListener);
				ringItemButton3.setOnClickListener(cailingClickListener);
				ringItemButton4.setOnClickListener(selectButtonListener);

				serialNum.setVisibility(View.INVISIBLE);
				downloadProgress.setVisibility(View.INVISIBLE);
				playBtn.setVisibility(View.INVISIBLE);
				pauseBtn.setVisibility(View.INVISIBLE);
				failedBtn.setVisibility(View.INVISIBLE);

				// Without a player, status 4 is assumed, which shows the play button.
				int status = 4;
				if (player != null){
					status = player.getStatus();
				}

				// Exactly one control is made visible per status: 2, 3 and 4 show play, 5 the
				// failed button, 1 pause, 0 the download progress; any other value leaves all four
				// hidden.
				switch (status){
					case 2:
					case 3:
					case 4:
						playBtn.setVisibility(View.VISIBLE);
						break;
					case 5:
						failedBtn.setVisibility(View.VISIBLE);
						break;
					case 1:
						pauseBtn.setVisibility(View.VISIBLE);
						break;
					case 0:
						downloadProgress.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		}

		return convertView;
	}

	/**
	 * Fills the text fields from the item at position; getView has already checked that position
	 * is below the list size.
	 */
	private void bindItemView(View convertView, int position) {
		RingData ringData = ringList.get(position);

		TextView songNameText = ViewHolder.get(convertView, R.id.item_song_name);
		TextView artistText = ViewHolder.get(convertView, R.id.item_artist);
		TextView durationText = ViewHolder.get(convertView, R.id.item_duration);
		TextView playCntText = ViewHolder.get(convertView, R.id.item_playcnt);

		String songName = ringData.name;
		// 名称拼进HTML前需转义
		String escapedSongName = songName == null ? null : TextUtils.htmlEncode(songName);

		boolean show_cailing = canShowCailing(ringData);

		// Icon order is fixed: the new icon comes before the ring-back icon when both apply; with
		// neither, the raw name is set as plain text.
		if (show_cailing && ringData.isNew != 0){
			songNameText.setText(Html.fromHtml(escapedSongName + " <img src=\""
					+ R.drawable.icon_new + "\" align='center'/> <img src=\""
					+ R.drawable.icon_cailing_tips + "\" align='center'/>", imageGetter, null));
		}else if(show_cailing){
			songNameText.setText(Html.fromHtml(escapedSongName + " <img src=\""
					+ R.drawable.icon_cailing_tips + "\" align='center'/>", imageGetter, null));
		}else if (ringData.isNew != 0){
			songNameText.setText(Html.fromHtml(escapedSongName + " <img src=\""
					+ R.drawable.icon_new + "\" align='center'/>", imageGetter, null));
		}else{
			songNameText.setText(songName);
		}
		artistText.setText(ringData.artist);

		// Seconds split into minutes and seconds, e.g. 125 gives "02:05"; minutes are not capped,
		// so 3600 gives "60:00".
		durationText.setText(String.format("%02d:%02d", ringData.duration / 60, ringData.duration % 60));
		// A zero duration keeps its layout space but hides the "00:00" text.
		if (ringData.duration == 0) {
			durationText.setVisibility(View.INVISIBLE);
		} else {
			durationText.setVisibility(View.VISIBLE);
		}
		
		String playcnt = "";
		// Large counts are scaled: 250,000,000 gives "2.5" with the first unit suffix; 25,000
		// gives 25000/10000 = 2 by integer division with the second suffix; exactly 10,000 is not
		// above the threshold and prints in full.
		if (ringData.playcnt > 100000000){
			playcnt = "\u64ad\u653e: " + String.format("%.1f",ringData.playcnt/100000000.0)+ "\u4ebf";
		}else if (ringData.playcnt > 10000){
			playcnt = "\u64ad\u653e: "+ringData.playcnt/10000 + "\u4e07";
        } else {
			playcnt = "\u64ad\u653e: "+ringData.playcnt;
        }
		playCntText.setText(playcnt);
		// A zero count hides the label but keeps its space, like the duration.
		if (ringData.playcnt == 0) {
			playCntText.setVisibility(View.INVISIBLE);
		} else {
			playCntText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示彩铃按钮的条件：
	 * 中国移动 或中国电信 或（支持联通付费、版本支持彩铃、有会员铃声）
	 */
	private boolean canShowCailing(RingData ringData) {
		// No check ever sets flag, so reaching the end returns false.
		boolean flag = false;
		// The global config switch overrides every per-carrier check below.
		if (!App.getConfig().config().isShowCailing()) {
			return false;
		}
	    // 如果有cid, 并且支持移动彩铃，并且版本控制中支持彩铃, 则显示彩铃
		if (!ringData.cid.equals("") && CommonUtils.canShowCMCailing() && App.getConfig().config().isShowCMCailing()) {
			return true;
		}
		// 如果有 ctcid, 并且支持电信彩铃，并且版本控制中支持彩铃, 则显示彩铃
		if (!ringData.ctcid.equals("") && CommonUtils.canShowCTCailing() && App.getConfig().config().isShowCTCailing()) {
			return true;
		}

		// 是联通铃声，而且cuvip == 2的会员铃声才可以设为彩铃
		if (CommonUtils.canShowCUCailing() && ChinaUnicomUtils.getInstance().isSupportCucc() &&
				App.getConfig().config().isShowCUCailing() && ringData.cuvip == 2) {
			return true;
		}

		return flag;
	}

	@Override
	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	@Override
	public void setInPlay(boolean inPlay) {
		this.inPlay = inPlay;
	}

	@Override
	public void setList(DDList list) {
		// Compares by reference: passing the same list object again does not refresh inPlay or
		// notify the view.
		if (ringList != list){
			ringList = null;
			// The cast requires a RingList; any other DDList subtype throws ClassCastException
			// here.
			ringList = (RingList)list;

			PlayerService player = PlayerServiceUtil.getInstance().getService();
			// inPlay is set only when the player is actively playing and its list id equals this
			// list's id; a paused or missing player clears it.
			if (player != null && player.isPlaying()){
				String currentListId = player.getCurrentListId();
				if (currentListId != null && currentListId.equals(ringList.getListId())){
					inPlay = true;;
				}else{
					inPlay = false;
				}
			}else{
				inPlay = false;
			}

			// Redraws all rows so the expanded row matches the new list and play state.
			notifyDataSetChanged();
		}
	}
	
	/**********************************************************************
	 *
	 *        	以下是ringitem_content上的各个按钮的响应
	 *
     **********************************************************************/
	private  View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService player = PlayerServiceUtil.getInstance().getService();
			if (player == null){
				return;
			}
			// Status 2 resumes the current track; every other status starts playback from the
			// player's current selection.
			if (player.getStatus() == 2){
				player.resume();
			}else{
				player.play();
			}
		}
	};

	private  View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService player = PlayerServiceUtil.getInstance().getService();
			if (player != null){
				player.pause();
			}
		}
	};

	private View.OnClickListener setSongClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService player = PlayerServiceUtil.getInstance().getService();
			if (player != null){
				// Retries by handing the whole list and curPos back to the player, which is the
				// row where the failed button appears.
				player.setSong(ringList, curPos);
			}
		}
	};

	private  View.OnClickListener cailingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	    	DDLog.d(TAG, "RingtoneMelnodex: click Cailing button!");
	    	StatisticsHelper.onEvent(App.getContext(), "EVENT_SET_COLOR_RINGTONE");
			RingData ringData = ringList.get(curPos);
			// Created once on first click and reused for later clicks.
			if (cailingHelper == null) {
				cailingHelper = new CailingSetHelper(activity);
			}
			cailingHelper.setCailing(ringData, ringList.getListId());
		}
	};

	private  View.OnClickListener selectButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: CategoryScene: click select button!");
			// curPos is used directly as the index, so it has to be within the list when clicked.
			RingData ringData = ringList.get(curPos);
			if (ringData != null && selectClickListener != null) {
				selectClickListener.onSelectClick(curPos, ringData);
			}
		}
	};

	private  View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: click share button!");
			RingData ringData = ringList.get(curPos);
			// Item URLs may be relative to the list's base URL; they are made absolute in place on
			// the shared item before sharing.
			String baseURL = ringList.getBaseURL();
			// 如果列表设置了base url，设置数据.
			if (baseURL != null && baseURL.length() > 0) {
				if (ringData.lowAACURL != null && ringData.lowAACURL.length() > 0) {
					// The prefix check keeps repeat clicks from doubling the base, e.g. base "b/"
					// and "x.aac" becomes "b/x.aac" once and then stays.
					if (!ringData.lowAACURL.startsWith(baseURL)) {
						ringData.lowAACURL = baseURL + ringData.lowAACURL;
					}
				}
				if (ringData.highAACURL != null && ringData.highAACURL.length() > 0) {
					if (!ringData.highAACURL.startsWith(baseURL)) {
						ringData.highAACURL = baseURL + ringData.highAACURL;
					}
				}
				if (ringData.mp3URL != null && ringData.mp3URL.length() > 0) {
					if (!ringData.mp3URL.startsWith(baseURL)) {
						ringData.mp3URL = baseURL + ringData.mp3URL;
					}
				}
			}
			// Only the high-quality AAC URL is passed on to the share dialog, though all three
			// URLs are rewritten.
			SharePopupWindow.showShareRingDialog(activity, ringData.name, ringData.rid, ringData.highAACURL, ringList.getListId());
		}
	};

	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: CategoryScene: click apply button!");
			RingData ringData = ringList.get(curPos);

			if (ringData == null){
				return;
			}
			// The ring is added to the favorite list before the set-ring dialog opens, so opening
			// the dialog alone stores it as a favorite.
			ModMgr.getUserListMgr().addRing(ringData, "favorite_ring_list");

			StatisticsHelper.onEvent(activity, "EVENT_CLICK_LIST_SETTING_RING");
			new SetRingDialog(activity, R.style.MelnoDexDialog, ringData, ringList.getListId(),
					ringList.getListType().toString())
					.show();
		}
	};

	private   View.OnClickListener collectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: click collect button!");
			RingData ringData = ringList.get(curPos);
			if (ringData == null){
				return;
			}

			// Adds locally and shows the success toast immediately, then logs the favorite through
			// an async request; the toast does not wait on that request.
			ModMgr.getUserListMgr().addRing(ringData, "favorite_ring_list");
			KwToast.show(R.string.add_favorite_suc, 0);
			HttpRequest.logFavorateAsyc(ringData.rid, 0, ringList.getListId(), ringList.getListType().toString());
		}
	};
}
