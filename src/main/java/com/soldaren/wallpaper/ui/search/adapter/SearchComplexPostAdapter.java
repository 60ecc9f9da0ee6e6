/*
 * Binds a list of PostData into post cards for a vlayout DelegateAdapter, choosing one of nine
 * card layouts from the media count (view type is media count plus 100). A full bind fills the
 * author header, medals, date, tags, text, follow button, counters, media grid and quick-comment
 * row, and wires clicks to listeners supplied through setters. Click handlers read those listener
 * fields at click time, so a listener set after binding still takes effect. A bind with a string
 * payload refreshes only one area of the card. A comment sent from SendCommentDialog is stored in
 * two pending fields and shown on the next PAYLOADS_ADDCOMMENTNUM bind for the same post id, then
 * cleared.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.listeners.CommonLevelClickListener;
import com.soldaren.wallpaper.listeners.CommonMedalClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonVipClickListener;
import com.soldaren.wallpaper.listeners.IAttentionClickListener;
import com.soldaren.wallpaper.listeners.IFavorateClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPostShareClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IVipClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.community.dialog.SendCommentDialog;
import com.soldaren.wallpaper.ui.community.view.PostTagsView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.List;
import java.util.Locale;

public class SearchComplexPostAdapter extends DelegateAdapter.Adapter<ViewHolder> {
	/**
	 * Payload keys are compared with equals against only the first element of the payload list in
	 * the three-argument onBindViewHolder.
	 */
	public static final String PAYLOADS_UPDATE_ATTENTION = "payloads_update_attention";
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
	/**
	 * Context for inflating, image loading, dialogs and the delayed praise animation, which checks
	 * it for null before use.
	 */
	private Activity activity;
	private LayoutHelper layoutHelper;
	/**
	 * Held as the same list reference the caller passed; any position at or past its size binds
	 * nothing.
	 */
	private List<PostData> postList;
	OnItemCommentClickListener commentClickListener;
	private IPraiseAndDissClickListener praiseAndDissClickListener;
	/**
	 * Defaults to POST in the constructor; passed to every hasPraiseAndDiss lookup and to
	 * onPraiseAndDissClick, so changing it changes which local praise records are read.
	 */
	private IPraiseAndDissClickListener.RES res;
	private IVipClickListener vipClickListener;
	private IMediaClickListener mediaClickListener;
	private IPostShareClickListener shareClickListener;
	private IFavorateClickListener favorateClickListener;
	private IAttentionClickListener attentionClickListener;
	private IUserHeadClickListener userHeadClickListener;
	/**
	 * Created lazily on the first bind that shows medals, then shared by every medal view in every
	 * row.
	 */
	private CommonMedalClickListener medalClickListener;
	private boolean showComment;
	/**
	 * Set by the comment dialog callback and consumed by the PAYLOADS_ADDCOMMENTNUM branch, which
	 * resets it to an empty string.
	 */
	private String pendingCommentText;
	/**
	 * Must match the bound post's id for the pending text to be shown; reset to -1 once applied.
	 */
	private int pendingCommentPostId;
	private boolean favoratePage = false;
	/**
	 * Each of these keys makes onBindViewHolder update only its own counter and return early.
	 */
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
	public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";
	public static final String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
	public static final String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";

	private OnDeleteFavorateListener deleteFavorateListener;

	/**
	 * The VIP listener is built here, while every other listener stays null until its setter is
	 * called; null listeners make the matching clicks do nothing.
	 */
	public SearchComplexPostAdapter(Activity activity, LayoutHelper layoutHelper, List<PostData> postList) {
		this.activity = activity;
		this.layoutHelper = layoutHelper;
		this.postList = postList;
		this.showComment = true;
		res = IPraiseAndDissClickListener.RES.POST;
		vipClickListener = new CommonVipClickListener();
	}

	@Override
	public int getItemViewType(int position) {
		// Positions out of range, or a null list, yield type 0 instead of throwing.
		PostData data = postList!=null&&postList.size()>position? postList.get(position) : null;
		if(data != null && data.getMedia() != null) {
			// A post with 3 media gives 103, which selects the three-image layout; an empty media
			// list gives 100, which falls to the default layout.
			return data.getMedia().size() + 100;
		} else {
			return 0;
		}
	}

	@Override
	public int getItemCount() {
		return postList==null? 0 : postList.size();
	}

	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return layoutHelper;
	}

	public void setFavoratePage(boolean favoratePage) {
		this.favoratePage = favoratePage;
	}

	public void setOnDeleteFavorateListener(OnDeleteFavorateListener listener){
		this.deleteFavorateListener = listener;
	}

	public void setOnItemAttentionClickListener(IAttentionClickListener listener) {
		this.attentionClickListener = listener;
	}

	public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
		this.commentClickListener = listener;
	}

	public void setOnItemFavorateClickListener(IFavorateClickListener listener) {
		this.favorateClickListener = listener;
	}

	public void setOnItemMediaClickListener(IMediaClickListener listener) {
		mediaClickListener = listener;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		this.praiseAndDissClickListener = listener;
	}

	public void setOnItemShareClickListener(IPostShareClickListener listener) {
		this.shareClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		userHeadClickListener = listener;
	}

	public void setRes(IPraiseAndDissClickListener.RES res) {
		this.res = res;
	}

	public void setShowComment(boolean show) {
		showComment = show;
	}

	public interface  OnDeleteFavorateListener{
		void onDeleteFavorate(int position, PostData post);
	}

	public interface OnItemCommentClickListener {
		void onCommentClick(View v, int position, PostData post);
	}

	/**
	 * Rebinds every row with the attention payload, so only follow buttons refresh and the rest of
	 * each card is left untouched.
	 */
	public void updateAttentionView() {
		notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_ATTENTION);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The default layout serves types 0, 100, 101 and any count above nine.
		int layoutId = R.layout.wallpaperdd_item_upload_list1;

		switch (viewType) {
			case 102:
				layoutId = R.layout.wallpaperdd_item_upload_list2;
				break;
			case 103:
				layoutId = R.layout.wallpaperdd_item_upload_list3;
				break;
			case 104:
				layoutId = R.layout.wallpaperdd_item_upload_list4;
				break;
			case 105:
				layoutId = R.layout.wallpaperdd_item_upload_list5;
				break;
			case 106:
				layoutId = R.layout.wallpaperdd_item_upload_list6;
				break;
			case 107:
				layoutId = R.layout.wallpaperdd_item_upload_list7;
				break;
			case 108:
				layoutId = R.layout.wallpaperdd_item_upload_list8;
				break;
			case 109:
				layoutId = R.layout.wallpaperdd_item_upload_list9;
				break;
			default:
				break;
		}

		return new ViewHolder(activity, LayoutInflater.from(activity).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
		PostData data = null;
		if (postList != null && postList.size() > position) {
			data = postList.get(position);
		}
		if (data == null) {
			return;
		}
		// Rewrites the praise count and selection from the local record. The +1 animation plays
		// only when the record shows the viewer has praised.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
			LinearLayout praiseLayout = ((LinearLayout) holder.getView(R.id.praise_ll));
			TextView praiseTv = ((TextView) holder.getView(R.id.praise_tv));
			praiseTv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));
			boolean hasPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, res, data.getId());
			praiseLayout.setSelected(hasPraise);
			if (hasPraise) {
				// 补充自身点赞时，点击动画
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The runnable can fire after the adapter has lost its activity, so it
						// bails out instead of building a view with no context.
						if (activity == null) {
							return;
						}
						PraiseView view = new PraiseView(activity);
						view.setText("+1");
						view.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_praise_selected_color));
						view.show(praiseLayout, -CommonUtils.dip2px(10));
					}
				},50);
			}
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDDISSNUM)) {
			LinearLayout dissLayout = ((LinearLayout) holder.getView(R.id.diss_ll));
			TextView dissTv = ((TextView) holder.getView(R.id.diss_tv));
			dissTv.setText(ConvertUtils.convertToWCount(data.getDissnum()));
			boolean hasDiss = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, res, data.getId());
			dissLayout.setSelected(hasDiss);
			if (hasDiss) {
				// 补充自身点踩时，点击动画
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (activity == null) {
							return;
						}
						PraiseView view = new PraiseView(activity);
						view.setText("+1");
						// The colour is an inline ARGB value, where the praise branch uses a
						// colour resource.
						view.setTextColor(Color.argb(255, 255, 108, 136));
						view.show(dissLayout, -CommonUtils.dip2px(10));
					}
				},50);
			}
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDCOMMENTNUM)) {
			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
			// The pending comment is applied only to the post it was written for. Clearing both
			// fields afterwards stops a later refresh from showing it again.
			if (!StringUtils.isEmpty(pendingCommentText) && pendingCommentPostId == data.getId()) {
				holder.setText(R.id.comment_content_tv, pendingCommentText);
				holder.setSelected(R.id.comment_content_tv, true);
				// The click listener is removed, so tapping the shown comment no longer opens a
				// new comment dialog.
				holder.setOnClickListener(R.id.comment_content_tv, null);
				pendingCommentText = "";
				pendingCommentPostId = -1;
			}
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDSHARENUM)) {
			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
			// Refreshes all four counters but leaves the praise and diss selection states as they
			// are.
			holder.setText(R.id.praise_tv, ConvertUtils.convertToWCount(data.getPraisenum()));
			holder.setText(R.id.diss_tv, ConvertUtils.convertToWCount(data.getDissnum()));
			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_ATTENTION)) {
			FollowButton followBtn = (FollowButton) holder.getView(R.id.follow_btn);
			if (data.getUser() != null) {
				followBtn.convert(data.getUser().getSuid());
			} else {
				// With no author, -1 is passed so the button still gets a state.
				followBtn.convert(-1);
			}
			return;
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final PostData data = postList!=null&&postList.size()>position? postList.get(position) : null;
		// Sized before the null-data check, so the three-image strip keeps its height even for
		// empty rows. For example, a 1080 px wide screen gives 1080 / 3 * 2 = 720 px minus 1 dp.
		View threeLayout = holder.getView(R.id.three_layout_ll);
		if (threeLayout != null) {
			threeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 3 * 2 - CommonUtils.dip2px(1f)));
		}
		if (data == null) {
			return;
		}
		ImageView levelIv = ((ImageView) holder.getView(R.id.user_level_iv));
		// The author header is shown only for a positive suid; otherwise every header view is
		// hidden, so a recycled row keeps no stale author.
		if (data.getUser() != null && data.getUser().getSuid() > 0) {
			holder.setVisible(R.id.head_iv, true);
			holder.setVisible(R.id.username_tv, true);
			CommonUtils.setUserName( ((TextView) holder.getView(R.id.username_tv)), data.getUser());
			((CustomAvatarView)holder.getView(R.id.head_iv)).display(activity, data.getUser().getPic(), data.getUser().getHeadPendant());
			holder.setOnClickListener(R.id.username_tv, v -> onUserNameClick(data, v));
			holder.setOnClickListener(R.id.head_iv, v -> onUserHeadViewClick(data, v));
			if (data.getUser().isVip()) {
				holder.setVisible(R.id.user_vip_iv, true);
				holder.setOnClickListener(R.id.user_vip_iv, v -> onVipIconClick(v));
			} else {
				holder.setVisible(R.id.user_vip_iv, false);
			}
			LevelData levelData = data.getUser().getLevelInfo();
			if (levelData != null) {
				levelIv.setVisibility(View.VISIBLE);
				GlideImageLoader.bindImage(activity, levelData.getLvIcon(), levelIv);
				levelIv.setOnClickListener(new CommonLevelClickListener(activity, data.getUser().getSuid()));
			} else {
				levelIv.setVisibility(View.GONE);
			}
			List<MedalData> medalData = data.getUser().getWearMedalList();
			// At most three medals are shown. With five medals, indices 0 to 2 are bound and the
			// rest are ignored; with one medal, slots two and three are hidden.
			if (medalData != null && medalData.size() > 0) {
				holder.setVisible(R.id.medal1_iv, true);
				GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalData.get(0)), ((ImageView) holder.getView(R.id.medal1_iv)));
				if (medalData.size() == 1) {
					holder.setVisible(R.id.medal2_iv, false);
					holder.setVisible(R.id.medal3_iv, false);
				} else if (medalData.size() == 2) {
					holder.setVisible(R.id.medal2_iv, true);
					holder.setVisible(R.id.medal3_iv, false);
					GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalData.get(1)), ((ImageView) holder.getView(R.id.medal2_iv)));
				} else {
					holder.setVisible(R.id.medal2_iv, true);
					holder.setVisible(R.id.medal3_iv, true);
					GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalData.get(1)), ((ImageView) holder.getView(R.id.medal2_iv)));
					GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalData.get(2)), ((ImageView) holder.getView(R.id.medal3_iv)));
				}
				if (medalClickListener == null) {
					medalClickListener = new CommonMedalClickListener(activity);
				}
				holder.setOnClickListener(R.id.medal1_iv, medalClickListener);
				holder.setOnClickListener(R.id.medal2_iv, medalClickListener);
				holder.setOnClickListener(R.id.medal3_iv, medalClickListener);
			} else {
				holder.setVisible(R.id.medal1_iv, false);
				holder.setVisible(R.id.medal2_iv, false);
				holder.setVisible(R.id.medal3_iv, false);
			}
			holder.getView(R.id.username_tv).requestLayout();
		} else {
			levelIv.setVisibility(View.GONE);
			holder.setVisible(R.id.head_iv, false);
			holder.setVisible(R.id.username_tv, false);
			holder.setVisible(R.id.user_vip_iv, false);
			holder.setVisible(R.id.medal1_iv, false);
			holder.setVisible(R.id.medal2_iv, false);
			holder.setVisible(R.id.medal3_iv, false);
		}

		// Tapping anywhere on the card goes to the comment listener, the same target as the
		// comment counter.
		holder.itemView.setOnClickListener(v ->   // 点击事件
				onItemCommentClick(position, data, v)
		);

		// Shows the formatted time, with " · 原创" appended only when the post is original.
		String time = DateFormatController.getInstance().formatPostDate(data.getTime());  // 时间
		holder.setText( R.id.date_tv,
				String.format(Locale.getDefault(), "%1$s%2$s", time, data.isOriginal()?" · 原创":"")
		);

		if (data.getTempTags() != null && data.getTempTags().size() > 0) {
			holder.setVisible(R.id.tags_view, true);
			((PostTagsView)holder.getView(R.id.tags_view)).setTags(data.getTempTags());
		} else {
			holder.setVisible(R.id.tags_view, false);
		}

		// 帖子文本设置
		TextView textTv = (TextView) holder.getView(R.id.text_tv);
		if (!StringUtils.isEmpty(data.getText())) {
			textTv.setVisibility(View.VISIBLE);
			textTv.setText(data.getText());
		} else {
			textTv.setVisibility(View.GONE);
		}

		FollowButton followBtn = (FollowButton) holder.getView(R.id.follow_btn);
		if (data.getUser() != null) {
			followBtn.convert(data.getUser().getSuid());
		} else {
			followBtn.convert(-1);
		}
		// The user is read at click time, so the click does nothing for a post with no author.
		followBtn.setOnClickListener(v -> {
			UserData user = data.getUser();
			if (user != null) {
				followBtn.clickAction(user.getName(), user.getPic());
			}
		});

		followBtn.setOnClickListener(v -> {
			UserData user = data.getUser();
			if (user != null) {
				followBtn.clickAction(user.getName(), user.getPic());
			}
		});

		// The settings icon is always hidden in this list.
		holder.setVisible(R.id.setting_iv,false);


		holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(data.getViewnum()));

		holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
		holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (shareClickListener != null) {
					shareClickListener.onShareClick(activity, position, data);
				}
			}
		});

		LinearLayout praiseLl = (LinearLayout) holder.getView(R.id.praise_ll);
		TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);
		boolean hasPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, res, data.getId());
		praiseLl.setSelected(hasPraise);
		// Keeps the shown count at least 1 when the local record says the viewer has praised. For
		// example, a server praisenum of 0 with a local praise shows 1, while 12 stays 12.
		int praiseCount = hasPraise ? 1 : 0;
		int pc = Math.max(data.getPraisenum(), praiseCount);
		praiseTv.setText(ConvertUtils.convertToWCount(pc));

		LinearLayout dissLayout = (LinearLayout) holder.getView(R.id.diss_ll);
		TextView dissTv = (TextView) holder.getView(R.id.diss_tv);
		boolean hasDiss = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, res, data.getId());
		dissLayout.setSelected(hasDiss);
		int dissCount = hasDiss ? 1 : 0;
		int dc = Math.max(data.getDissnum(), dissCount);
		dissTv.setText(ConvertUtils.convertToWCount(dc));

		praiseLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Praise and diss exclude each other: a praise tap is ignored while diss is
				// selected. The current praise selection is passed to the listener along with the
				// post id and author suid.
				if (dissLayout.isSelected()) {
					return;
				}
				if (praiseAndDissClickListener != null && postList != null) {
					final int uid = (data.getUser()!=null?data.getUser().getSuid() : -1);
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, res, praiseLl.isSelected(), data, data.getId(), 0, uid);
				}
			}
		});

		dissLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This mirrors the praise handler: a diss tap is ignored while praise is selected.
				if (praiseLl.isSelected()) {
					return;
				}
				if (praiseAndDissClickListener != null && postList != null) {
					final int uid = (data.getUser()!=null?data.getUser().getSuid() : -1);
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, res, dissLayout.isSelected(), data, data.getId(), 0, uid);
				}
			}
		});

		// The cases fall through on purpose, binding every slot from the highest down to slot 0.
		// For example, type 103 binds img3, img2 and img1 with media indices 2, 1 and 0. Types 0,
		// 100 and anything above 109 bind no media.
		int type = getItemViewType(position);
		switch (type) {
			case 109:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img9_iv), (ImageView) holder.getView(R.id.img9_video_iv), position, 8);
			case 108:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img8_iv), (ImageView) holder.getView(R.id.img8_video_iv), position, 7);
			case 107:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img7_iv), (ImageView) holder.getView(R.id.img7_video_iv), position, 6);
			case 106:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img6_iv), (ImageView) holder.getView(R.id.img6_video_iv), position, 5);
			case 105:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img5_iv), (ImageView) holder.getView(R.id.img5_video_iv), position, 4);
			case 104:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img4_iv), (ImageView) holder.getView(R.id.img4_video_iv), position, 3);
			case 103:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img3_iv), (ImageView) holder.getView(R.id.img3_video_iv), position, 2);
			case 102:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img2_iv), (ImageView) holder.getView(R.id.img2_video_iv), position, 1);
			case 101:
				bindMediaItem(data, (ImageView) holder.getView(R.id.img1_iv), (ImageView) holder.getView(R.id.img1_video_iv), position, 0);
			default:
				break;
		}
		// 评论点击事件
		holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
		holder.setOnClickListener(R.id.comment_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentClickListener != null) {
					commentClickListener.onCommentClick(v, position, data);
				}
			}
		});

		// Resets the comment row on every full bind, because a recycled view may still hold a
		// pending comment shown for another post.
		holder.setSelected(R.id.comment_content_tv, false);
		holder.setText(R.id.comment_content_tv, "   快来抢热评吧~");
		// The avatar shown is the signed-in viewer's picture, not the post author's, with a
		// circular default placeholder.
		GlideImageLoader.bindCircleImage(activity, WallpaperLoginUtils.getInstance().getUserPicUrl(), ((ImageView) holder.getView(R.id.comment_author_iv)), R.drawable.common_icon_default_avatar_circle);
		holder.setOnClickListener(R.id.comment_content_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment sent from the dialog only fills the pending fields; it appears once a
				// PAYLOADS_ADDCOMMENTNUM bind reaches this post.
				new SendCommentDialog.Builder(activity)
						.setPostData(data, -1)
						.setOnSendCommentListener((commentText, commentPostId) -> setPendingComment(commentText, commentPostId))
						.show();
			}
		});

		// Hides the whole comment row when setShowComment(false) was called; the row's views are
		// still bound either way.
		holder.setVisible(R.id.comment_root_view, showComment);
	}

	/**
	 * Stores the comment for the next comment-count payload bind; a newer comment replaces one not
	 * yet shown.
	 */
	private void setPendingComment(String commentText, int postId) {
		pendingCommentText = commentText;
		pendingCommentPostId = postId;
	}

	private void bindMediaItem(PostData postData, ImageView mediaImgIv, ImageView videoFlagIv, int position, int item) {
		// Returns quietly when the slot index is beyond the post's media list, so a layout with
		// more slots than media never throws.
		if (postData == null || postData.getMedia() == null || postData.getMedia().size() <= item) {
			return;
		}
		final MediaData data = postData.getMedia().get(item);

		// A video value of 1 marks a video; it shows the play flag and enables the long-click
		// handler. Any other value hides the flag and clears a long-click listener left over from
		// recycling.
		if (data.getVideo() == 1) {
			videoFlagIv.setVisibility(View.VISIBLE);
		} else {
			videoFlagIv.setVisibility(View.GONE);
		}

		GlideImageLoader.bindImage(activity, data.getThumb(), mediaImgIv);

		// The click passes the media index, so the viewer opens at the tapped item.
		mediaImgIv.setOnClickListener(v -> onMediaItemClick(postData, item, v));
		if (data.getVideo() == 1) {
			mediaImgIv.setOnLongClickListener(v -> onMediaItemLongClick(data, postData, v));
		} else {
			mediaImgIv.setOnLongClickListener(null);
		}
	}

	/**
	 * setMediaUserData runs on the post before its media list is handed to the listener. A "view"
	 * log for the post and author (-1 when there is no author) is enqueued with no callback, so
	 * its result is not handled here.
	 */
	private void onMediaItemClick(PostData post, int index, View v) {
		if (post.getMedia() == null) {
			return;
		}
		post.setMediaUserData();
		int uid = post.getUser() != null ? post.getUser().getSuid() : -1;
		AppDepend.Ins.provideDataManager().logPost(post.getId(), uid, "view").enqueue(null);
		if (mediaClickListener != null) {
			mediaClickListener.onMediaClick(activity, index, post.getMedia());
		}
	}

	/**
	 * Returns true, consuming the long click, only for a signed-in admin, who gets the media and
	 * post text added through AdminUtil. Everyone else gets false, so the event is not consumed.
	 */
	private boolean onMediaItemLongClick(MediaData media, PostData post, View v) {
		if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
			AdminUtil.dataAddToList(activity, media, post.getText());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tapping the name and tapping the avatar both open the same user-head listener with the
	 * post's author.
	 */
	private void onUserNameClick(PostData post, View v) {
		if (userHeadClickListener != null) {
			userHeadClickListener.onUserHeadClick(activity, post.getUser());
		}
	}

	private void onUserHeadViewClick(PostData post, View v) {
		if (userHeadClickListener != null) {
			userHeadClickListener.onUserHeadClick(activity, post.getUser());
		}
	}

	/**
	 * The listener is always the CommonVipClickListener set in the constructor, because no setter
	 * replaces it.
	 */
	private void onVipIconClick(View v) {
		if (vipClickListener != null) {
			vipClickListener.onVipClick(activity);
		}
	}

	/**
	 * Shared by the whole-card click; the position is the one captured at bind time.
	 */
	private void onItemCommentClick(int position, PostData data, View v) {
		if (commentClickListener != null) {
			commentClickListener.onCommentClick(v, position, data);
		}
	}
}
