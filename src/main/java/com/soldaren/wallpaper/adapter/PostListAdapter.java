/*
 * Renders a list of posts, each row showing the author, text, labels, counters and a grid of up to
 * nine media thumbnails, and passes taps to listeners that the host screen registers through the
 * setters. The row layout is picked from the post's media count, and the full bind fills as many
 * image slots as that count. Partial refreshes arrive as one of the payload strings below and
 * rewrite only the matching views, skipping the full bind. The resource type set through setRes is
 * shared state: it decides which praise and diss records are looked up, whether favoriting is
 * offered, and which report action is sent. A settings bottom popup and a report bottom popup are
 * built fresh on each tap.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.ReportIllegalController;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IAttentionClickListener;
import com.soldaren.wallpaper.listeners.IFavorateClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPostShareClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.AddTopicDataDialog;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostListAdapter extends CommonAdapter<PostData> {
	/**
	 * When true, the settings popup shows the entry that removes the post from favorites;
	 * otherwise that entry is hidden.
	 */
	private boolean favoratePage = false;
	private boolean showComment = true;
	/**
	 * Author suids with a follow request in flight; the set is created on the first add, so every
	 * reader must allow for null.
	 */
	private Set<Integer> attentionLoadingIds;

	/**
	 * Defaults to POST; it is read when rows are bound and again when buttons are tapped, so it
	 * should be set before the list is shown.
	 */
	private IPraiseAndDissClickListener.RES resType = IPraiseAndDissClickListener.RES.POST;

	private IUserHeadClickListener userHeadClickListener;
	IAttentionClickListener attentionListener;
	private IMediaClickListener mediaClickListener;
	private IPostShareClickListener shareClickListener;
	OnItemCommentClickListener commentClickListener;
	private IFavorateClickListener favorateListener;
	private IPraiseAndDissClickListener praiseDissClickListener;
	OnDeleteFavorateListener deleteFavorateListener;

	/**
	 * Payload markers compared with the first payload in convert; each one selects a narrow
	 * refresh instead of a full rebind.
	 */
	public static final String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";
	public static final String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
	public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
	public static final String PAYLOADS_UPDATE_ATTENTION = "payloads_update_attention";

	/**
	 * The list becomes mData in CommonAdapter; the praise and diss taps need it to be a
	 * MelnodexList to read its list id.
	 */
	public PostListAdapter(Activity context, MelnodexList<PostData> list) {
		super(context, list);
	}


	public interface OnItemCommentClickListener {
		void onCommentClick(View v, int position, PostData data);
	}

	public interface OnDeleteFavorateListener {
		void onDeleteFavorate(int position, PostData data);
	}

	/**
	 * 设置资源的大类型：post或pic或video
	 *
	 * @param res 资源类型
	 */
	public void setRes(IPraiseAndDissClickListener.RES res) {
		resType = res;
	}

	/**
	 * Marks a follow request as pending for this author; adding the same suid twice keeps a single
	 * entry because the set ignores duplicates.
	 */
	public void addAttentionLoading(int suid) {
		if (attentionLoadingIds == null) {
			attentionLoadingIds = new HashSet<>();
		}
		attentionLoadingIds.add(suid);
	}

	/**
	 * Returns false both before the first add and when the suid is not pending.
	 */
	public boolean isAttentionLoading(int suid) {
		return (attentionLoadingIds != null && attentionLoadingIds.contains(suid));
	}

	/**
	 * Before the first add there is nothing to remove, so a null set returns early.
	 */
	public void removeAttentionLoading(int suid) {
		if (attentionLoadingIds == null) {
			return;
		}
		attentionLoadingIds.remove(suid);
	}

	/**
	 * The view type is the media count, so all posts with, for example, three media share one type
	 * and recycle into the same layout; null data or a null media list gives 0.
	 */
	@Override
	protected int getRealItemViewType(int position) {
		// 图片多少
		PostData data = mData.getListData(position);
		if (data == null || data.getMedia() == null) {
			return 0;
		}
		return data.getMedia().size();
	}


	/**
	 * Maps a media count to its row layout: counts 2 to 9 get their own layout, and every other
	 * count, including 0, 1 and anything above 9, uses the single-image layout, so a post with 12
	 * media gets list1.
	 */
	@Override
	protected int getRealLayoutId(int viewType) {
		// 图片多少
		int id = R.layout.wallpaperdd_item_upload_list1;
		switch (viewType) {
			case 1:
				break;
			case 2:
				id = R.layout.wallpaperdd_item_upload_list2;
				break;
			case 3:
				id = R.layout.wallpaperdd_item_upload_list3;
				break;
			case 4:
				id = R.layout.wallpaperdd_item_upload_list4;
				break;
			case 5:
				id = R.layout.wallpaperdd_item_upload_list5;
				break;
			case 6:
				id = R.layout.wallpaperdd_item_upload_list6;
				break;
			case 7:
				id = R.layout.wallpaperdd_item_upload_list7;
				break;
			case 8:
				id = R.layout.wallpaperdd_item_upload_list8;
				break;
			case 9:
				id = R.layout.wallpaperdd_item_upload_list9;
				break;
			default:
				break;
		}

		return id;
	}

	/**
	 * 设置用户头像点击监听器
	 *
	 * @param listener 点击监听器
	 */
	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		userHeadClickListener = listener;
	}

	public void setOnItemAttentionClickListener(IAttentionClickListener listener) {
		attentionListener = listener;
	}

	public void setOnItemMediaClickListener(IMediaClickListener listener) {
		mediaClickListener = listener;
	}

	public void setOnItemShareClickListener(IPostShareClickListener listener) {
		shareClickListener = listener;
	}

	public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
		commentClickListener = listener;
	}

	public void setOnItemFavorateClickListener(IFavorateClickListener favorateListener) {
		this.favorateListener = favorateListener;
	}

	/**
	 * 设置赞同和反对按钮的监听器
	 */
	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		praiseDissClickListener = listener;
	}

	public void setFavoratePage(boolean b) {
		favoratePage = b;
	}

	public void setOnDeleteFavorateListener(OnDeleteFavorateListener favorateListener) {
		this.deleteFavorateListener = favorateListener;
	}

	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
	}

	private void showSettingPopup(View v, final int position, final PostData data) {
		// Rapid repeat taps are ignored, so a double tap does not stack two popups.
		if (CommonUtils.isFastClick()) {
			return;
		}
		if (mActivity == null) {
			return;
		}
		View popup = View.inflate(mActivity, R.layout.wallpaperdd_post_setting_popup, null);

		final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
				.setContentView(popup)
				.build();

		final TextView attentionTv = (TextView) popup.findViewById(R.id.attention_tv);
		final TextView favorateTv = (TextView) popup.findViewById(R.id.favorate_tv);
		final TextView deleteFavorateTv = (TextView) popup.findViewById(R.id.delete_favorate_tv);
		final TextView addAlbumTv = (TextView) popup.findViewById(R.id.add_album_tv);
		final TextView addTopicTv = (TextView) popup.findViewById(R.id.add_topic_tv);
		// Favoriting is offered only for posts, not for other resource types, never on the
		// viewer's own post, and not when the post id is already in the user's favorites list.
		if (resType != IPraiseAndDissClickListener.RES.POST ||
				WallpaperLoginUtils.getInstance().isCurrentUser(data.getUser())) {
			favorateTv.setVisibility(View.GONE);
		} else {
			boolean hasFavorated = WallpaperListManager.getInstance().getUserFavoratePostIdList().isInList(data.getId());
			if (hasFavorated) {
				favorateTv.setVisibility(View.GONE);
			}
		}
		if (favoratePage) {
			deleteFavorateTv.setVisibility(View.VISIBLE);
		}
		else {
			deleteFavorateTv.setVisibility(View.GONE);
		}

		// The album and topic entries are shown only to a logged-in admin.
		if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance()
				.isAdmin()) {
			addAlbumTv.setVisibility(View.VISIBLE);
			addTopicTv.setVisibility(View.VISIBLE);
		} else {
			addAlbumTv.setVisibility(View.GONE);
			addTopicTv.setVisibility(View.GONE);
		}

		popup.findViewById(R.id.share_tv).setOnClickListener(view -> {
			if (shareClickListener != null) {
				shareClickListener.onShareClick(mActivity, position, data);
			}
			popupWindow.dismiss();
		});

		// Checks run in order: a guest is sent to the login screen, while the own-post and
		// missing-author cases show a toast; in all three the popup stays open. The listener is
		// called with position 0.
		attentionTv.setOnClickListener(view -> {
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				return;
			}
			if (WallpaperLoginUtils.getInstance().isCurrentUser(data.getUser())) {
				ToastUtils.showShort("不能关注自己哦");
				return;
			}
			if (data.getUser() == null) {
				ToastUtils.showShort("关注失败，无法获取用户信息");
				return;
			}
			if (attentionListener != null) {
				attentionListener.onAttentionClick(data.getUser().getSuid(), 0);
			}
			popupWindow.dismiss();
		});

		favorateTv.setOnClickListener(view -> {
			if (data.getUser() == null) {
				ToastUtils.showShort("收藏失败，无法获取用户信息");
				return;
			}
			if (favorateListener != null) {
				favorateListener.onFavorateClick(data);
			}
			popupWindow.dismiss();
		});

		deleteFavorateTv.setOnClickListener(view -> {
			// The settings popup closes at once, while the removal listener runs only if the user
			// confirms with the left button; the right button just closes the dialog.
			new DDAlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("确认要移除该帖子吗？")
					.setLeftButton("确定", dialog -> {
						if (deleteFavorateListener != null) {
							deleteFavorateListener.onDeleteFavorate(position, data);
						}
					})
					.setRightButton("取消",null)
					.show();

			popupWindow.dismiss();
		});

		// The report popup is built from the tapped view before the settings popup is dismissed.
		popup.findViewById(R.id.report_tv).setOnClickListener(view -> {
			showReportPopup(data, view);
			popupWindow.dismiss();
		});

		popup.findViewById(R.id.cancel_tv).setOnClickListener(view -> popupWindow.dismiss());

		addAlbumTv.setOnClickListener(view -> {
			AdminUtil.postAddToAlbum(mActivity, data);
			popupWindow.dismiss();
		});

		addTopicTv.setOnClickListener(view -> {
			AddTopicDataDialog dialog = new AddTopicDataDialog(mActivity, data);
			dialog.show();
			popupWindow.dismiss();
		});
		popupWindow.show();
	}

	@Override
	protected void convert(final ViewHolder holder, final PostData data, int position, List<Object> payloads) {
		// Only the first payload is compared; an empty or unmatched payload list falls through to
		// super.convert.
		if (data == null) {
			return;
		}
		// 只更新点赞数
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).equals(PAYLOADS_ADDPRAISENUM) ) {

			final TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);
			final LinearLayout praiseLl = (LinearLayout) holder.getView(R.id.praise_ll);
			// The count and the selected state are both re-read, from the data and from the shared
			// praise records, so the row matches the new state.
			praiseTv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));
			praiseLl.setSelected(
					CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
							resType, data.getId()));
			// After 50 ms a floating +1 is shown at the praise button with a -10 dp offset; the
			// activity is checked again inside because the runnable runs later.
			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mActivity == null) {
						return;
					}
					PraiseView praiseView = new PraiseView(mActivity);
					praiseView.setText("+1");
					praiseView.show(praiseLl, -CommonUtils.dip2px(10));
				}
			}, 50);
			return;
		}

		// 只更新反对数
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).equals(PAYLOADS_ADDDISSNUM) ) {
			final TextView dissTv = (TextView) holder.getView(R.id.diss_tv);
			final LinearLayout dissLl = (LinearLayout) holder.getView(R.id.diss_ll);
			// Same refresh as praise, using the diss count and diss records; the +1 below gets its
			// own text color.
			dissTv.setText(ConvertUtils.convertToWCount(data.getDissnum()));
			dissLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS,
					resType, data.getId()));
			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mActivity == null) {
						return;
					}
					PraiseView praiseView = new PraiseView(mActivity);
					praiseView.setText("+1");
					praiseView.setTextColor(Color.argb(255, 255, 108, 136));
					praiseView.show(dissLl, -CommonUtils.dip2px(10));
				}
			}, 50);
			return;
		}

		// 只更新评论数
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).equals(PAYLOADS_ADDCOMMENTNUM) ) {
			// Comment and share payloads rewrite only their counter text, with no selected state
			// or animation.
			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
			return;
		}

		// 只更新分享数
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).equals(PAYLOADS_ADDSHARENUM) ) {

			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
			return;
		}

		// Rewrites all four counters at once but leaves selected states, images and listeners as
		// they are.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL) ) {

			holder.setText(R.id.praise_tv, ConvertUtils.convertToWCount(data.getPraisenum()));

			holder.setText(R.id.diss_tv, ConvertUtils.convertToWCount(data.getDissnum()));

			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));

			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
			return;
		}

		// 只更新关注按钮
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				payloads.get(0).equals(PAYLOADS_UPDATE_ATTENTION) ) {
			// The attention payload goes through the same hideAttentionIcon call as the full bind.
			ImageView attentionIv = (ImageView) holder.getView(R.id.attention_iv);
			hideAttentionIcon(attentionIv, data.getUser(), position);
			return;
		}

		super.convert(holder, data, position, payloads);
	}

	@Override
	protected void convert(final ViewHolder holder, final PostData data, final int position) {

		// Rows with a three_layout_ll get a height of two thirds of the screen width minus 1 dp;
		// the integer division runs first, so a 1080 px wide screen gives 1080 / 3 * 2 = 720 px
		// before the 1 dp is subtracted. This runs even when data is null.
		View  threeLayout = holder.getView(R.id.three_layout_ll);
		if(threeLayout != null) {
			// 三图布局高度为屏幕宽度的三分之二
			threeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 3 * 2 - CommonUtils.dip2px(1)));
		}

		if (data == null) {
			return;
		}
		// An author counts as present only with a positive suid; otherwise avatar and name are
		// hidden and no head listener is set.
		if (data.getUser() != null && data.getUser().getSuid() > 0) {
			holder.setVisible(R.id.head_iv, true);
			holder.setVisible(R.id.username_tv, true);

			holder.setText(R.id.username_tv, data.getUser().getName());
			ImageView headIv = (ImageView) holder.getView(R.id.head_iv);
			ImageLoaderUtils.displayListImage(data.getUser().getPic(), headIv);
			holder.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, data.getUser());
					}
				}
			});
		} else {
			holder.setVisible(R.id.head_iv, false);
			holder.setVisible(R.id.username_tv, false);
		}

		// The original badge follows the post's flag on every bind, so recycled rows do not keep
		// the previous state.
		holder.setVisible(R.id.origin_logo_tv, data.isOriginal());

		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(data.getTime()));

		// Labels are joined between hash marks, so ["sky", "sea"] becomes "# sky sea #"; a null or
		// empty label list hides the tag view.
		if (data.getLabels() != null && data.getLabels().size() > 0) {
			holder.setVisible(R.id.tag_tv, true);
			StringBuilder tagStr = new StringBuilder();
			tagStr.append("#");
			for (String label : data.getLabels()) {
				tagStr.append(" ").append(label);
			}
			tagStr.append(" #");
			holder.setText(R.id.tag_tv, tagStr.toString());
		} else {
			holder.setVisible(R.id.tag_tv, false);
		}

		TextView textTv = (TextView) holder.getView(R.id.text_tv);
		// Empty or missing text hides the text view instead of leaving a blank line.
		if (!StringUtils.isEmpty(data.getText())) {
			textTv.setVisibility(View.VISIBLE);
			textTv.setText(data.getText());
		} else {
			textTv.setVisibility(View.GONE);
		}

		final ImageView attentionIv = (ImageView) holder.getView(R.id.attention_iv);
		hideAttentionIcon(attentionIv, data.getUser(), position);

		holder.setOnClickListener(R.id.setting_iv, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSettingPopup(view, position, data);
			}
		});

		// Counters are formatted through convertToWCount, the same formatter the payload refreshes
		// use, so both paths show the same text.
		holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(data.getViewnum()));

		holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
		holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareClickListener != null) {
					shareClickListener.onShareClick(mActivity, position, data);
				}
			}
		});

		final LinearLayout praiseLl = (LinearLayout) holder.getView(R.id.praise_ll);
		final TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);
		praiseTv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));
		praiseLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
				resType, data.getId()));

		final LinearLayout dissLl = (LinearLayout) holder.getView(R.id.diss_ll);

		final TextView dissTv = (TextView) holder.getView(R.id.diss_tv);
		dissTv.setText(ConvertUtils.convertToWCount(data.getDissnum()));
		dissLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS,
				resType, data.getId()));
		// 赞和踩不能同时点
		praiseLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is ignored while the opposite button is selected; the listener receives
				// whether the tapped button is already selected, together with the post, list id
				// and author suid.
				if (dissLl.isSelected()) {
					return;
				}
				// The list id is needed by the listener, so the click does nothing unless mData is
				// a MelnodexList. A post without a user reports suid -1.
				if (praiseDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					int suid = (data.getUser() == null)?-1:data.getUser().getSuid();
					praiseDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
							resType, praiseLl.isSelected(), data, data.getId(), ((MelnodexList) mData).getListID(), suid);
				}
			}
		});
		dissLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (praiseLl.isSelected()) {
					return;
				}
				if (praiseDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					int suid = (data.getUser() == null)?-1:data.getUser().getSuid();
					praiseDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS,
							resType, dissLl.isSelected(), data, data.getId(), ((MelnodexList) mData).getListID(), suid);
				}
			}
		});

		// Cases fall through: entering at the media count binds every slot from that index down to
		// 0, so 3 media binds img3 (index 2), img2 (index 1) and img1 (index 0). A count of 0 or
		// above 9 matches no case, so no image is bound.
		switch (getRealItemViewType(position)) {
			case 9:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img9_iv),
						(ImageView) holder.getView(R.id.img9_video_iv), position, 8);
			case 8:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img8_iv),
						(ImageView) holder.getView(R.id.img8_video_iv), position, 7);
			case 7:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img7_iv),
						(ImageView) holder.getView(R.id.img7_video_iv), position, 6);
			case 6:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img6_iv),
						(ImageView) holder.getView(R.id.img6_video_iv), position, 5);
			case 5:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img5_iv),
						(ImageView) holder.getView(R.id.img5_video_iv), position, 4);
			case 4:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img4_iv),
						(ImageView) holder.getView(R.id.img4_video_iv), position, 3);
			case 3:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img3_iv),
						(ImageView) holder.getView(R.id.img3_video_iv), position, 2);
			case 2:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img2_iv),
						(ImageView) holder.getView(R.id.img2_video_iv), position, 1);
			case 1:
				bindMediaImages(data, (ImageView) holder.getView(R.id.img1_iv),
						(ImageView) holder.getView(R.id.img1_video_iv), position, 0);
				break;
		}

		holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
		// The comment listener gets the tapped view as well as the position and post.
		holder.setOnClickListener(R.id.comment_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentClickListener != null) {
					commentClickListener.onCommentClick(v, position, data);
				}
			}
		});

		// The comment area is hidden on every full bind.
		holder.setVisible(R.id.comment_root_view, false);
	}

	private void showReportPopup(PostData data, View v) {
		// No report popup is shown for a post with no media.
		if (mActivity == null || data == null || data.getMedia() == null || data.getMedia().size() == 0) {
			return;
		}
		View popup = View.inflate(mActivity, R.layout.wallpaperdd_report_popup, null);
		final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
				.setContentView(popup)
				.build();
		popupWindow.show();
		final TextView eroticismTv = (TextView) popup.findViewById(R.id.eroticism_tv);
		final TextView politicsTv = (TextView) popup.findViewById(R.id.politics_tv);
		final TextView vulgarTv = (TextView) popup.findViewById(R.id.vulgar_tv);
		final TextView rubbishTv = (TextView) popup.findViewById(R.id.rubbish_tv);
		eroticismTv.setSelected(true);
		// A one-element array lets the click listener change the chosen type; eroticism (0) starts
		// selected, and politics, vulgar and rubbish map to 1, 2 and 3.
		final int[] selectedType = new int[]{0};

		View.OnClickListener typeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected entry does nothing; otherwise all four are cleared and only
				// the tapped one is selected, so exactly one type is chosen at any time.
				if (v.isSelected()) {
					return;
				}
				eroticismTv.setSelected(false);
				politicsTv.setSelected(false);
				vulgarTv.setSelected(false);
				rubbishTv.setSelected(false);
				v.setSelected(true);
				switch (v.getId()) {
					case R.id.eroticism_tv:
						selectedType[0] = 0;
						break;
					case R.id.politics_tv:
						selectedType[0] = 1;
						break;
					case R.id.vulgar_tv:
						selectedType[0] = 2;
						break;
					case R.id.rubbish_tv:
						selectedType[0] = 3;
						break;
				}
			}
		};
		eroticismTv.setOnClickListener(typeOnClickListener);
		politicsTv.setOnClickListener(typeOnClickListener);
		vulgarTv.setOnClickListener(typeOnClickListener);
		rubbishTv.setOnClickListener(typeOnClickListener);
		popup.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String action = null;
				// The action string follows resType; a type with no case leaves action null, so
				// nothing is reported but the popup still closes. A false result from
				// reportIllegal is shown as already reported.
				switch (resType) {
					case COMMENT:
						action = "illegal_cmt";
						break;
					case POST:
						action = "illegal_post";
						break;
					case PIC:
					case VIDEO:
						action = "illegal";
						break;
				}
				if (action != null) {
					if (ReportIllegalController.reportIllegal(action, data.getId(), selectedType[0])) {
						ToastUtils.showShort("举报完成");
					} else {
						ToastUtils.showShort("您已经举报过这个帖子");
					}
				}

				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 绑定单个媒体的缩略图和点击事件
	 *
	 * @param data      帖子数据
	 * @param imageView 缩略图
	 * @param playBtn   视频标识
	 * @param position  列表位置
	 * @param index     媒体下标
	 */
	private void bindMediaImages(final PostData data, final ImageView imageView,
								 final ImageView playBtn, final int position, final int index) {
		// Slots past the end of the media list are skipped, so the method is a no-op for an index
		// that has no media.
		if (data == null || data.getMedia() == null || data.getMedia().size() <= index) {
			return;
		}
		final MediaData media = data.getMedia().get(index);

		// The play icon and the long-press listener are set in both branches because row views are
		// recycled and would otherwise keep the previous media's state.
		if (media.getVideo() == 1) {
			playBtn.setVisibility(View.VISIBLE);
		} else {
			playBtn.setVisibility(View.GONE);
		}

		ImageLoaderUtils.displayListImage(media.getThumb(), imageView);
		imageView.setOnClickListener(view -> {
			// On tap, the post's author is copied onto every media item as a new SimpleUserData,
			// then a view event is logged with no callback, and the whole media list is handed
			// over together with the tapped index.
			if (data.getMedia() == null) {
				return;
			}
			if (data.getUser() != null) {
				for (MediaData mediaData : data.getMedia()) {
					SimpleUserData user = new SimpleUserData();
					user.setSuid(data.getUser().getSuid());
					user.setName(data.getUser().getName());
					user.setPic(data.getUser().getPicurl());
					mediaData.setUser(user);
				}
			}
			int suid = (data.getUser() == null)?-1:data.getUser().getSuid();
			AppDepend.Ins.provideDataManager().logPost(data.getId(), suid, "view").enqueue(null);
			if (mediaClickListener != null) {
				mediaClickListener.onMediaClick(mActivity, index, data.getMedia());
			}
		});
		if (media.getVideo() == 1) {
			// A long press on a video is consumed only for a logged-in admin; returning false
			// otherwise leaves the press unhandled.
			imageView.setOnLongClickListener(view -> {
				if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
					AdminUtil.dataAddToList(mActivity, media, data.getText());
					return true;
				}
				return false;
			});
		} else {
			imageView.setOnLongClickListener(null);
		}
	}

	/**
	 * Hides the icon whatever the user and position; both the full bind and the attention payload
	 * end here.
	 */
	private void hideAttentionIcon(final ImageView attentionIv, UserData user, int position) {
		attentionIv.setVisibility(View.GONE);
	}

	/**
	 * Click handler for a follow icon that keeps its own references to the adapter, icon, author
	 * and row position.
	 */
	class AttentionClickListener implements View.OnClickListener {
		final PostListAdapter adapter;
		final ImageView attentionIv;
		final UserData user;
		final int position;

		AttentionClickListener(PostListAdapter  adapter, ImageView attentionIv, UserData user, int position) {
			this.adapter = adapter;
			this.attentionIv = attentionIv;
			this.user = user;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A selected icon means a request is already sent, so repeat taps are ignored; guests
			// go to login. Otherwise the icon is selected and the suid marked pending before the
			// listener is notified, and nothing changes when no listener is set.
			if (v.isSelected()) {
				return;
			}
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(adapter.mActivity);
				return;
			}
			if (adapter.attentionListener != null) {
				attentionIv.setSelected(true);
				adapter.addAttentionLoading(user.getSuid());
				adapter.attentionListener.onAttentionClick(user.getSuid(), position);
			}
		}
	}
}
