/*
 * Shows one item at a time from a shared list of still wallpapers and videos, full screen, and
 * keeps the title, overlay buttons, counts and ad slots in step with the item on screen.
 * readIntent picks the list from the list id that start put in the intent. MyImageSlider reports
 * each page change to onImageChange, which calls resetPageMode to turn the slider position into a
 * list index (skipping draw-ad slots), choose a PageMode and set mPicData; updateModeViews and the
 * refresh methods then show or hide views for that mode and item. Counts, uploader and hot comment
 * come from fetchResDetail, whose callback re-broadcasts the result as an event that update
 * applies only when the list and item still match. mCurPageMode, mPicData, mLoadingStatus and the
 * preview popups are inherited fields; onCreate needs readIntent to succeed before initViews, and
 * onDestroy unregisters the nine events that initViews registers.
 */
package com.soldaren.wallpaper.ui.detail.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.FullscreenBannerAd;
import com.soldaren.wallpaper.ad.drawad.WallpaperDrawAd;
import com.soldaren.wallpaper.ad.nativead.VideoLoadingNativeAd;
import com.soldaren.wallpaper.ad.rewardad.RewardVideoAd;
import com.soldaren.wallpaper.adapter.WallpaperSlideAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.UserImageList;
import com.soldaren.wallpaper.list.UserSupportOriginList;
import com.soldaren.wallpaper.list.UserVideoList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.detail.view.DispatchChildLayout;
import com.soldaren.wallpaper.ui.detail.view.DispatchContainerLayout;
import com.soldaren.wallpaper.ui.detail.view.HorizontalSlider;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.AddTopicDataDialog;
import com.soldaren.wallpaper.view.popup.OriginUnlockLoadingPopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 壁纸详情页
 *
 */
@StatisticsPage("壁纸详情页面")
@Deprecated
public class WallpaperActivity extends FullScreenPicActivity implements MyImageSlider.OnImageSlider, Observer {
	private static final String TAG = "WallpaperActivity";

	/**
	 * Intent extra keys written by the ten-argument start and read back in readIntent; both sides
	 * must use the same constants, otherwise the extras come back as their defaults (0, null or
	 * false).
	 */
	private static final String LIKEY_LIST_KEY = "key_likey_list";
	private static final String LIST_ID_KEY = "key_list_id";
	private static final String SERIAL_NO_KEY = "key_serial_no";
	private static final String UPLOADER_KEY = "key_uploader";
	private static final String INTRO_KEY = "key_intro";
	private static final String SORT_KEY = "key_sort";		// 排序参数
	private static final String SEXY_KEY = "key_sexy";
	private static final String RESTYPE_KEY = "key_restype";
	private static final String LABEL_KEY = "key_label";
	/**
	 * Second copy of the list id extra, passed as the first argument to
	 * WallpaperListManager.getWallpaperList in the default branch of readIntent, next to listId.
	 */
	private int intentListId;

	private DispatchContainerLayout rootLayout;		// 根布局，用于设置悬浮广告的位置
	private View titleBgView;				// 顶部标题栏背景视图
	private View titleView;					// 顶部标题栏视图
	private ImageButton backButton;			// 返回键
	private TextView titleText;				// 标题
	private ImageButton shareButton;			// 分享按钮
	private TextView settingText;			// 底部状态条上的设置壁纸按钮
	/**
	 * 详情页底部bar和头像
	 */
	private View actionPanel;				// 底部状态条
	private View userHeadLayout;			// 用户头像
	private ImageView userHeadImage;		// 用户头像的图片视图
	private View attentionView;				// 用户关注按钮（“+”）
	private View commentLayout;				// 评论view
	private TextView commentNumText;			// 评论数目的view
	private View praiseLayout;				// 点赞View
	private TextView praiseNumText;			// 点赞数的view
	private View dissLayout;				// 踩的view
	private TextView dissNumText;			// 踩的数目的view
	private View bottomBgView;				// 底部bar的背景view
	/**
	 * 热评
	 */
	private TextView hotCommentAuthorText;	// 热门评论用户名
	private TextView hotCommentText;			// 热门评论
	/**
	 * Created on first use in refreshHotComment and shared by the hot comment text and its author
	 * line, so both open the same comment page.
	 */
	private View.OnClickListener hotCommentClickListener;
	/**
	 * 广告
	 */
	private FullscreenBannerAd bannerAd;				// 全屏banner广告
	/**
	 * Container that bannerAd draws into; onDestroy passes it back to destoryBannerView so the
	 * banner is released from the same parent.
	 */
	private FrameLayout bannerAdLayout;
	private FrameLayout loadingClickDisableLayout;		// 禁用点击事件处理
	private VideoLoadingNativeAd loadingNativeAd;		// 视频加载广告
	private DispatchChildLayout loadingAdLayout;			// 视频加载广告父布局
	/**
	 * False from showLoadingAd until the loading ad reports onDismiss or forceClosed; together
	 * with loadingAdPos it decides canPlay. Starts true so the first video is not held back before
	 * any ad was shown.
	 */
	private boolean loadingAdClosed = true;
	private boolean bannerShown = false;				// 标记banner广告是否曾经显示过
	private int loadingAdPos = -1;							// 加载广告对应的壁纸位置
	private boolean videoPrepared = false;				// 视频播放准备好了
	private boolean iconsHiddenByPreview = false;       // 预览时隐藏了图说信息
	/**
	 * Read in initViews from the server config key hide_wpplugin_lock with default true; while
	 * true the lock screen button stays hidden for every video.
	 */
	private boolean hideLockScreen;

	/**
	 * 单屏幕
	 */
	private View oneClickSetLayout;			// 一键设置布局
	private View oneClickSetButton;			// 一键设置按钮
	private TextView oneClickSetText;		// 一键设置的文字
	private View goodsLayout;				// 视频商品Layout
	private TextView goodsNameText;			// 视频商品名称
	/**
	 * Created on first use in setSingleScreenWallpaper and reused for every item, since it reads
	 * mPicData at click time.
	 */
	private View.OnClickListener goodsClickListener;
	private FrameLayout downloadLayout;				// 下载按钮
	private FrameLayout lockScreenLayout;			// 锁屏/壁纸设置按钮
	/**
	 * Slider
	 */
	private HorizontalSlider horizontalSlider;
	/**
	 * Pages through the list; the positions it reports count draw-ad slots too, which
	 * resetPageMode subtracts to reach a list index.
	 */
	private MyImageSlider imageSlider;
	/**
	 * 专辑图说信息
	 */
	private LinearLayout albumIntroLayout;	// 专辑图说Layout
	private TextView albumSourceText;		// 专辑图说的上传图集用户
	private TextView albumIntroText;			// 专辑图说的专辑简介
	/**
	 * 原图解锁相关
	 */
	private int originSuid = 0;              // 原图作者id
	private WallpaperDrawAd drawAd = null;  // 列表中的draw广告
	private ImageView loadingImage;
	private LinearLayout originalUnlockLayout;   // 原图解锁Layout
	private TextView originalUnlockText;      // 原图解锁按钮
	/**
	 * Shown while the reward ad and the unlock request run; while it is showing,
	 * dispatchTouchEvent and the back key swallow all input. dismissUnlockPopup sets it back to
	 * null only when it was showing.
	 */
	private OriginUnlockLoadingPopup unlockLoadingPopup;
	private View authorLayout;               // 作者头像
	private ImageView authorImage;                // 作者头像图片

	/**
	 * Shared list chosen in readIntent from the list id; picNo indexes it directly and never
	 * counts draw-ad slots.
	 */
	private MelnodexList<BaseData> wallpaperList;
	private int listId;
	/**
	 * Index into wallpaperList of the item on screen, not the slider position; resetPageMode keeps
	 * the two apart.
	 */
	private int picNo;
	private String uploader;
	/**
	 * Besides filling the intro text, this string is the key under which readIntent takes and
	 * removes the temporary list for list id 999999991.
	 */
	private String intro;

	private Set<Integer> refreshedIds;      // 记录已经刷新过数据的id，因为前后滑动，可能会导致重复的拉取数据，记录此信息，避免重复请求网络
	private ImageView uploadImage;
	/**
	 * Press position stored by onTouchEvent in MODE_PIC_PREVIEW, compared on release to tell a tap
	 * from a drag.
	 */
	private float touchDownX, touchDownY;

	/**
	 * Opens the screen with likeyListId 0, no resource type or label, and sexy false.
	 */
	public static void start(Context context, int listId, int serialNo, @Nullable String uploader, @Nullable String intro,
			@Nullable String sort) {
		start(context, 0, listId, serialNo, uploader, intro, sort, null, null, false);
	}

	/**
	 * Same as the shorter overload but passes the sexy flag through.
	 */
	public static void start(Context context, int listId, int serialNo, @Nullable String uploader, @Nullable String intro,
			@Nullable String sort, boolean sexy) {
		start(context, 0, listId, serialNo, uploader, intro, sort, null, null, sexy);
	}

	/**
	 * Packs every argument into intent extras. readIntent always reads list id, serial number,
	 * uploader, intro and sexy, but reads sort, resType and label only for list ids without a
	 * dedicated case; those two strings must then be exact enum constant names or valueOf throws.
	 */
	public static void start(Context context, int likeyListId, int listId, int serialNo, @Nullable String uploader,
			@Nullable String intro, @Nullable String sort, @Nullable String resType, @Nullable String label, boolean sexy) {
		Intent intent = new Intent(context, WallpaperActivity.class);
		intent.putExtra(LIKEY_LIST_KEY, likeyListId);
		intent.putExtra(LIST_ID_KEY, listId);
		intent.putExtra(SERIAL_NO_KEY, serialNo);
		intent.putExtra(UPLOADER_KEY, uploader);
		intent.putExtra(INTRO_KEY, intro);
		intent.putExtra(SORT_KEY, sort);
		intent.putExtra(RESTYPE_KEY, resType);
		intent.putExtra(LABEL_KEY, label);
		intent.putExtra(SEXY_KEY, sexy);
		context.startActivity(intent);
	}

	/**
	 * Wraps the base context so AUDIO_SERVICE lookups are answered by the application context;
	 * every other service name still goes to the wrapped activity context.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// 音频服务从Application Context获取
		super.attachBaseContext(new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				if (Context.AUDIO_SERVICE.equals(name)) {
					return getApplicationContext().getSystemService(name);
				}
				return super.getSystemService(name);
			}
		});
	}

	/**
	 * Lets the slider play video unless the loading ad was shown for this item and is still open.
	 * Example: loadingAdPos 4, picNo 4, loadingAdClosed false gives false; once onDismiss sets
	 * loadingAdClosed true, or the user pages to picNo 5, it gives true.
	 */
	@Override
	public boolean canPlay() {
		return loadingAdPos != picNo || loadingAdClosed;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 如果原图解锁的loading弹窗已经显示，则不响应任何触摸事件
		if (unlockLoadingPopup != null && unlockLoadingPopup.isShowing()) {
			// Returning true marks the event consumed, so no child view, including the slider,
			// sees the touch.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Leaves the preview started by showPreview: back to MODE_NORMAL, the three preview popups are
	 * closed and each overlay that showPreview slid out is slid back in, then slider touch is
	 * re-enabled. The popups are used without a null check, so this must only run after
	 * showPreview created them.
	 */
	@Override
	protected void exitPreviewMode() {
		mCurPageMode = PageMode.MODE_NORMAL;

		if (mPreviewTopWnd.isShowing()) {
			mPreviewTopWnd.dismiss();
		}
		if (mPreviewBottomWnd.isShowing()) {
			mPreviewBottomWnd.dismiss();
		}
		if (mPreviewAppIconWnd.isShowing()){
			mPreviewAppIconWnd.dismiss();
		}
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
		}
		if (actionPanel != null) {
			actionPanel.setVisibility(View.VISIBLE);
		}
		// The horizontal slider is used for still images only; videos keep it hidden.
		if (mPicData instanceof WallpaperData) {
			horizontalSlider.setVisibility(View.VISIBLE);
		}

		/***右侧图说信息***/
		if(iconsHiddenByPreview){
			// The album intro comes back only if showPreview hid it, which iconsHiddenByPreview
			// records, and only for list ids from 800000001 to 899999999.
			if(listId>800000000&&listId<=899999999) {
				albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
				albumIntroLayout.setVisibility(View.VISIBLE);
				iconsHiddenByPreview = false;
			}
		}

		// Lets the slider page again; showPreview turned touch off.
		imageSlider.enableTouchEvent(true);

		int suid = -1;
		/******右侧头像******/
		if (userHeadLayout != null) {
			if (mPicData instanceof VideoData) {
				suid = ((VideoData) mPicData).suid;
			} else if (mPicData instanceof WallpaperData) {
				suid = ((WallpaperData) mPicData).suid;
			}
			// The avatar returns only when there is an uploader id and the item has a positive
			// server id; local items never show it.
			if ((suid > 0) && (userHeadLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
				userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				userHeadLayout.setVisibility(View.VISIBLE);
			}
		}

		// Each remaining overlay slides in only if it is not already visible and the item has a
		// positive data id, so items without one never regain comment, praise, diss or download
		// controls here.
		if ((commentLayout != null) && (commentLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			commentLayout.setVisibility(View.VISIBLE);
		}

		if ((praiseLayout != null) && (praiseLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			praiseLayout.setVisibility(View.VISIBLE);
		}

		if ((dissLayout != null) && (dissLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			dissLayout.setVisibility(View.VISIBLE);
		}

		if ((titleBgView != null) && (titleBgView.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			titleBgView.setVisibility(View.VISIBLE);
		}

		if ((bottomBgView != null) && (bottomBgView.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			bottomBgView.setVisibility(View.VISIBLE);
		}

		if ((hotCommentText != null) && (hotCommentText.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			hotCommentText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			hotCommentText.setVisibility(View.VISIBLE);
		}

		if ((hotCommentAuthorText != null) && (hotCommentAuthorText.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			hotCommentAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			hotCommentAuthorText.setVisibility(View.VISIBLE);
		}

		if ((hotCommentAuthorText != null) && (hotCommentAuthorText.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			hotCommentAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			hotCommentAuthorText.setVisibility(View.VISIBLE);
		}


		if ((downloadLayout != null) && (downloadLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
			downloadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			downloadLayout.setVisibility(View.VISIBLE);
		}

		// The goods bar is restored only when isShowGoodsView allows it; setSingleScreenWallpaper
		// then recomputes its text and visibility from the topic slogan and the mode.
		if ((goodsLayout != null) && (goodsLayout.getVisibility() != View.VISIBLE) && isShowGoodsView()) {
			goodsLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
			goodsLayout.setVisibility(View.VISIBLE);
			setSingleScreenWallpaper();
		}
	}

	/**
	 * Delegates to imageSlider to build the bitmap at the requested width and height for one-key
	 * setting.
	 */
	@Override
	protected android.graphics.Bitmap getBitmap(int width, int height) {
		return imageSlider.getOneKeySetBitmap1(width, height);
	}

	/**
	 * false asks the slider for the single-screen bitmap; getScrollBmp passes true for the
	 * scrolling one.
	 */
	@Override
	protected Bitmap getOneScreenBmp() {
		return imageSlider.getWallpaperBmp(false);
	}

	/**
	 * Size of the original bitmap as measured by the slider.
	 */
	@Override
	protected PicSize getPicSize() {
		return imageSlider.getOriginalBmpSize();
	}

	/**
	 * Anchor view used when popups are placed with showAtLocation.
	 */
	@Override
	protected View getRootView() {
		return rootLayout;
	}

	@Override
	protected Bitmap getScrollBmp() {
		return imageSlider.getWallpaperBmp(true);
	}

	/**
	 * Reports a favorite for the item at picNo with its category, the list id and the uploader id.
	 * enqueue(null) sends the request without handling the reply. A missing list or item, or any
	 * type other than the two media types, sends nothing.
	 */
	@Override
	protected void logFavorate() {
		if (wallpaperList != null) {
			BaseData data = wallpaperList.getListData(picNo);
			if (data == null) return;
			if (data instanceof WallpaperData) {
				WallpaperData wallpaperData = (WallpaperData) data;
				AppDepend.Ins.provideDataManager().logFavorate(wallpaperData.getDataid(),
						wallpaperData.category, wallpaperList.getListID(), wallpaperData.suid)
						.enqueue(null);
			} else if (data instanceof VideoData) {
				VideoData videoData = (VideoData) data;
				AppDepend.Ins.provideDataManager().logFavorate(videoData.getDataid(),
						videoData.category, wallpaperList.getListID(), videoData.suid)
						.enqueue(null);
			}
		}
	}

	/**
	 * Precondition: the item at picNo is a WallpaperData, since the cast is not checked before
	 * use; a missing item returns without logging.
	 */
	@Override
	protected void logSetWallpaper() {
		if (wallpaperList != null) {
			WallpaperData data = (WallpaperData) wallpaperList.getListData(picNo);
			if (data == null) {
				return;
			}
			AppDepend.Ins.provideDataManager().logSetWallpaper(data.getDataid(), data.category, wallpaperList.getListID(), data.suid).enqueue(null);
		}
	}

	/**
	 * A tap on the image toggles between MODE_NORMAL and MODE_FULL_PREVIEW; any other allowed mode
	 * also becomes full preview. Taps are ignored on ad pages, in the preview popups mode and in
	 * unlock mode.
	 */
	@Override
	public void onClickCurrentImage() {
		if ((mCurPageMode != PageMode.MODE_AD) && (mCurPageMode != PageMode.MODE_PIC_PREVIEW) && (mCurPageMode != PageMode.MODE_UNLOCK)) {
			if (mCurPageMode == PageMode.MODE_FULL_PREVIEW) {
				mCurPageMode = PageMode.MODE_NORMAL;
			} else {
				mCurPageMode = PageMode.MODE_FULL_PREVIEW;
			}
			updateModeViews();
		}
	}

	/**
	 * 活动创建函数。
	 * @param savedInstanceState savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_wallpaper_detail);

		boolean readSuccess;
		// readIntent must succeed first because initViews dereferences wallpaperList and mPicData;
		// a missing list or item closes the screen with a toast before any view is bound.
		readSuccess = readIntent();
		if (!readSuccess) {
			ToastUtils.showShort("很抱歉，打开壁纸失败。");
			this.finish();
			return;
		}

		this.initViews();
	}

	/**
	 * 活动销毁函数。<br/>
	 * 释放视图和广告，清除事件监听
	 */
	@Override
	public void onDestroy() {
		DDLog.d(TAG, "onDestroy");
		super.onDestroy();

		if (bannerAd != null) {
			bannerAd.destoryBannerView(bannerAdLayout);
		}

		if (loadingNativeAd != null) {
			loadingNativeAd.onDestroy();
		}

		// Listeners are cleared and references dropped so the slider views no longer call back
		// into this activity after it is gone.
		if (horizontalSlider != null) {
			horizontalSlider.setListener(null);
			horizontalSlider = null;
		}

		if (imageSlider != null) {
			imageSlider.onDestroy();
			imageSlider.setListener(null);
			imageSlider = null;
		}

		mSetWallpaperPanel = null;
		if (mSimilarImagePanel != null) {
			mSimilarImagePanel.onDestroy();
			mSimilarImagePanel = null;
		}

		mDownloadProgressDpv = null;
		mSetWallpaperIv = null;
		if (mSetWallpaperAnimation != null) {
			mSetWallpaperAnimation.cancel();
			mSetWallpaperAnimation = null;
		}

		// Mirrors the nine registerEvent calls at the end of initViews; any name left out would
		// keep update registered after the screen is destroyed. Afterwards the watermark URLs that
		// resetPageMode stored with OriginManager are cleared.
		EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
		EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
		EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_comment_add", this);
		EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
		EventManager.getInstance().unregisterEvent("event_update_res_detail", this);

		// 原图解锁相关
		OriginManager.getInstance().clearWaterMarkUrl();
		dismissUnlockPopup();

		if (mPreviewTopWnd != null && mPreviewTopWnd.isShowing()) {
			mPreviewTopWnd.dismiss();
		}
		if (mPreviewBottomWnd != null && mPreviewBottomWnd.isShowing()) {
			mPreviewBottomWnd.dismiss();
		}
		if (mPreviewAppIconWnd != null && mPreviewAppIconWnd.isShowing()) {
			mPreviewAppIconWnd.dismiss();
		}
		
		//提示系统进行内存回收
		System.gc();
	}

	/**
	 * 图片切换回调函数。<br/>
	 * 当浏览图片切换时被调用
	 */
	@Override
	public void onImageChange(int pos) {
		// Called for every settled page, including draw-ad pages; pos is a slider position.
		DDLog.d(TAG, "scroll: onImageChange");

		// The mode is compared before and after resetPageMode so overlay visibility is rebuilt
		// only on a mode change; the per-item views below are refreshed in every case.
		PageMode preMode = mCurPageMode;
		resetPageMode(pos, false);

		if (preMode != mCurPageMode) {
			updateModeViews();
		}

		// On an ad page resetPageMode leaves mPicData on the previous item, so none of the item
		// refreshes below may run.
		if (mCurPageMode == PageMode.MODE_AD) {
			return;
		}

		// 仅在解锁模式下启用解锁按钮
		originalUnlockLayout.setEnabled(mCurPageMode == PageMode.MODE_UNLOCK);

		// Still image branch: fills the local path from the URL the first time, shows the picture
		// action bar, removes the loading ad blocker and shows the controls that only make sense
		// in MODE_NORMAL.
		if (isWallpaper()) {
			WallpaperData wallpaperData = (WallpaperData)mPicData;
			if ((wallpaperData.localPath == null) || (wallpaperData.localPath.length() == 0)) {
				((WallpaperData) mPicData).localPath = CommonUtils.getImageFilePath(((WallpaperData) mPicData).url);
			}
			showPicActionBar();
			hideLoadingAdLayout();
			oneClickSetLayout.setVisibility(View.VISIBLE);
			// vwp_setting defaults to 3; only the value 1 relabels the one-click button. For
			// videos below, 0 also hides the one-click layout entirely.
			boolean oneKeyEnable = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 1;
			if (oneKeyEnable) {
				oneClickSetText.setText("设为壁纸");
			}

            if (horizontalSlider != null && isNormalMode()) {
                horizontalSlider.setVisibility(View.VISIBLE);
            }

			if (downloadLayout != null) {
				if ((mPicData.getDataid() > 0) && isNormalMode()) {
					downloadLayout.setVisibility(View.VISIBLE);
				} else {
					downloadLayout.setVisibility(View.GONE);
				}
			}

			if (lockScreenLayout != null) {
				lockScreenLayout.setVisibility(View.GONE);
			}
			if (uploadImage != null) {
				if (isNormalMode()) {
					showUploadBtn(uploadImage);
				} else {
					uploadImage.setVisibility(View.GONE);
				}
			}
			if (goodsLayout != null) {
				if (isNormalMode()) {
					setSingleScreenWallpaper();
				} else {
					goodsLayout.setVisibility(View.GONE);
				}
			}

		} else if (isVideo()) {
			// Cleared for each new video so the loading ad callbacks do not start playback until
			// onPrepared reports this video ready.
			videoPrepared = false;
			if (StringUtils.isEmpty(((VideoData) mPicData).path)) {
				((VideoData) mPicData).path = CommonUtils.getVideoFilePath(((VideoData) mPicData).url);
			}

			showVideoActionBar();

			// The loading ad needs a server video whose file is not on disk yet, a mode other than
			// unlock or ad, and loading_ad_slide_enable (default 1) equal to 1; otherwise any
			// previous blocker is removed.
			if (needLoadingAd() && ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_slide_enable"), 1) == 1) {
				showLoadingAd();
			} else {
				hideLoadingAdLayout();
			}

			oneClickSetLayout.setVisibility(ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 0 ? View.GONE : View.VISIBLE);
            boolean oneKeyEnable = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 1;
            if (oneKeyEnable) {
                oneClickSetText.setText("下载视频");
            }
			if(horizontalSlider!=null){
				horizontalSlider.setVisibility(View.INVISIBLE);
			}

			if (downloadLayout != null) {
				if ((mPicData.getDataid() > 0) && isNormalMode()) {
					downloadLayout.setVisibility(View.VISIBLE);
				} else {
					downloadLayout.setVisibility(View.GONE);
				}
			}

			// Shown only for videos with a positive data id while hideLockScreen is false.
			if (lockScreenLayout != null && (mPicData.getDataid() > 0) && !hideLockScreen) {
				lockScreenLayout.setVisibility(View.VISIBLE);
			}
			if (uploadImage != null) {
				if (isNormalMode()) {
					showUploadBtn(uploadImage);
				} else {
					uploadImage.setVisibility(View.GONE);
				}
			}
			if (goodsLayout != null) {
				if (isNormalMode()) {
					setSingleScreenWallpaper();
				} else {
					goodsLayout.setVisibility(View.GONE);
				}
			}
		}

		// Title for list ids from 800000001 to 899999999 gets a 1-based position suffix: picNo 2
		// in a 10-item list gives the name followed by (3/10).
		if ((picNo >= 0) && (picNo < wallpaperList.getListSize())) {
			String title = "";
			if (wallpaperList.getListData(picNo) != null) {
				title = wallpaperList.getListData(picNo).getName();
			}

			if ((listId > 800000000) && (listId <= 899999999)) {
				title += "(" + (picNo + 1) + "/" + wallpaperList.getListSize() + ")";
			}

			// Favorite status and horizontal slider are reset for the new item only when picNo
			// lies inside the list.
			titleText.setText(title);

			// 设置收藏状态
			setFavoriteStatus();

			// 刷新水平滚动条
			horizontalSlider.resetSlider();
		}

		// 刷新右侧用户头像与附属信息（评论、点赞、踩、热评）
		refreshAuthor();
		refreshComment();
		refreshPraiseDiss();
		refreshHotComment();
		// fetchResDetail skips ids already in refreshedIds, so paging back to an item reuses the
		// counts stored in it without a new request.
		fetchResDetail();
		refreshUnlockText();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the unlock popup shows, the back press is consumed and ignored; otherwise back
			// always finishes the screen directly.
			if (unlockLoadingPopup != null && unlockLoadingPopup.isShowing()) {
				return true; // 不响应事件
			} else {
				this.finish();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (imageSlider != null) {
			imageSlider.onPause();
		}
	}

	/**
	 * Set when the slider reports the current video ready; the loading ad close callbacks start
	 * playback only when this is true, and onImageChange clears it for each new video.
	 */
	@Override
	public void onPrepared() {
		videoPrepared = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the similar-image panel is open its list is made the current search list again,
		// the same slot that readIntent reads for list id 999999998.
		if (mSimilarImagePanel != null && mSimilarImagePanel.isShowing()) {
			WallpaperListManager.getInstance().setCurrentSearchList(mSimilarImagePanel.getList());
		}
		
		if (imageSlider != null) {
			imageSlider.onResume();
		}

		if (loadingNativeAd != null) {
			loadingNativeAd.onResume();
		}

	}

	/**
	 * 壁纸滑动回调函数。<br/>
	 *
	 * @param scrollX 滑动距离，为0时启用解锁按钮<br/>
	 */
	@Override
	public void onScroll(int scrollX) {
		// Any nonzero offset disables the unlock button until the slider comes back to 0.
		DDLog.d(TAG, "onScroll: x = " + scrollX);
		if (originalUnlockLayout != null) {
			originalUnlockLayout.setEnabled(scrollX == 0);
		}
	}

	@Override
	public void onScrollFinish() {
		DDLog.d(TAG, "onScrollFinish()");
	}

    /**
     * Outside MODE_PIC_PREVIEW touches go to the default handling. Inside it, down and up are
     * consumed and a release within 35 pixels of the press on both axes exits the preview.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    if (mCurPageMode != PageMode.MODE_PIC_PREVIEW) {
	        return super.onTouchEvent(event);
        } else {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            float x = event.getX();
	            float y = event.getY();
	            // Example: down at (100, 200), up at (120, 230) differs by 20 and 30, both under
	            // 35, so the preview closes; up at (140, 200) differs by 40 on x and keeps it
	            // open.
	            if ((Math.abs(x - touchDownX) < 35) && (Math.abs(y - touchDownY) < 35)) {
                    exitPreviewMode();
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * When playback starts the click blocker over the loading ad is removed and, for the first
     * time only, the banner ad is shown.
     */
    @Override
	public void onVideoPlay() {

		if(loadingClickDisableLayout!=null){
			loadingClickDisableLayout.setVisibility(View.GONE);

		}

        // bannerShown limits the banner to one show per screen; for a still image initViews
        // already showed it, so video playback later does not show it again.
        if(!bannerShown) {
            if (bannerAd != null) {
                bannerShown = true;
                bannerAd.showBannerAd(bannerAdLayout);
            }
        }
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (loadingImage == null) {
			return;
		}

		// The loading indicator's frame animation is started once the window has focus, since a
		// frame animation started before its view is attached to a window may not run.
		Drawable drawable = loadingImage.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}

	}

	/**
	 * The bitmap is freed only when the slider allows recycling and the device brand matches
	 * neither of the two brands in the condition, compared case-insensitively; otherwise it is
	 * left for the garbage collector.
	 */
	@Override
	protected void recycleBitmap(Bitmap bitmap) {
		if ((imageSlider != null) && imageSlider.recycleWallpaperBmp
				&& (!"ZTE".equalsIgnoreCase(Build.BRAND))
				&& (!"nubia".equalsIgnoreCase(Build.BRAND))) {
			bitmap.recycle();
		}
	}

	/**
	 * 设置页面的模式及数据<br/>
	 * @param pos pos
	 * @param init 初始化
	 */
	public void resetPageMode(int pos, boolean init) {
		// pos starts as a slider position and, unless init is true, is converted to a list index
		// below.
		picNo = pos;

		// With init true pos is already a list index (readIntent passes picNo), so no draw-ad
		// offset is applied and the mode is not switched to MODE_AD.
		if (drawAd != null &&!init) {
			// An ad slot switches to MODE_AD and keeps the previous mPicData. Otherwise the ads in
			// front are subtracted: one ad slot before slider position 6 gives picNo 5.
			if (drawAd.isAdPos(pos, 1)) {
				mCurPageMode = PageMode.MODE_AD;
			} else {
				if (mCurPageMode == PageMode.MODE_AD) {
					mCurPageMode = PageMode.MODE_NORMAL;
				}
				picNo = picNo - drawAd.frontAdNum(pos, 1);
			}

		}

		// A null item finishes the screen and returns before the mode is logged.
		if (mCurPageMode != PageMode.MODE_AD) {
			mPicData = wallpaperList.getListData(picNo);
			if (mPicData == null) {
				UmengEvent.logWallpaperDetailDataNull(String.valueOf(listId));
				ToastUtils.showShort("页面加载失败");
				finish();
				return;
			}

			// originSuid and isOriginRes are read later by needUnlockAd.
			if (isVideo()) {
				originSuid = ((VideoData)mPicData).suid;
				isOriginRes = ((VideoData)mPicData).original;
			} else if (isWallpaper()) {
				originSuid = ((WallpaperData)mPicData).suid;
				isOriginRes = ((WallpaperData)mPicData).original;
			}

			// For originals the still-image URL is stored with OriginManager under its data id,
			// then the page enters MODE_UNLOCK if needUnlockAd says so. A stale MODE_UNLOCK falls
			// back to MODE_NORMAL, while other modes such as full preview are kept.
			if ((isVideo() && ((VideoData) mPicData).original) || (isWallpaper() && ((WallpaperData) mPicData).original)) {
				// 如果是原图，检测是否需要原图解锁
				if (isWallpaper()) {
					OriginManager.getInstance().putWaterMarkUrl(mPicData.getDataid(), ((WallpaperData)mPicData).url);
				}
				if (needUnlockAd()) {
					mCurPageMode = PageMode.MODE_UNLOCK;
				} else {
					if (mCurPageMode == PageMode.MODE_UNLOCK) {
						mCurPageMode = PageMode.MODE_NORMAL;
					}
				}
			} else {
				if(mCurPageMode == PageMode.MODE_UNLOCK) {
					mCurPageMode = PageMode.MODE_NORMAL;
				}
			}
		}

		if (mCurPageMode != null) {
			UmengEvent.logWallpaperDetailPageSwitch(mCurPageMode.name());
		}
	}

	/**
	 * 设置壁纸的加载状态<br/>
	 * @param id id
	 * @param status status
	 */
	@Override
	public void setLoadingStatus(final int id, final Constant.WALLPAPER_LOAD_STATUS status) {
		// All view work is posted through CommonUtils.runOnUiThread. The null checks drop reports
		// that arrive before the views exist or after onDestroy cleared horizontalSlider; a null
		// mLoadingStatus also drops the report.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if ((wallpaperList == null) || (mLoadingStatus == null) || (loadingImage == null) || (horizontalSlider == null)) {
					return;
				}
				if (status == Constant.WALLPAPER_LOAD_STATUS.LOADING) {
					if (picNo < 0 || picNo >= wallpaperList.getListSize()) {
						return;
					}
					// LOADING and LOAD_FAILED compare the id with the item at picNo, while
					// LOAD_FINISHED compares with mPicData; reports for any other item are
					// ignored.
					if (id == wallpaperList.getListData(picNo).getDataid()) {
						mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOADING;
						loadingImage.setVisibility(View.VISIBLE);
						horizontalSlider.setVisibility(View.INVISIBLE);
					}
				} else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED) {
					if (picNo < 0 || picNo >= wallpaperList.getListSize()) {
						return;
					}
					if (id == wallpaperList.getListData(picNo).getDataid()) {
						mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED;
						loadingImage.setVisibility(View.INVISIBLE);
						horizontalSlider.setVisibility(View.INVISIBLE);
					}
				} else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {

					if (mPicData == null) {
						return;
					}

					if (id == mPicData.getDataid()) {
						// Guard so the finish work, including the download log and file copy
						// below, runs once per switch into LOAD_FINISHED rather than on repeated
						// reports.
						if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
							mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED;
							loadingImage.setVisibility(View.INVISIBLE);
							if (mPicData instanceof VideoData) {
								horizontalSlider.setVisibility(View.INVISIBLE);
							} else if (mPicData instanceof WallpaperData) {
								if (mCurPageMode == PageMode.MODE_NORMAL || mCurPageMode == PageMode.MODE_UNLOCK) {
									horizontalSlider.setVisibility(View.VISIBLE);
								}

								// Logs the download with the item category and list id;
								// enqueue(null) does not wait for the reply.
								AppDepend.Ins.provideDataManager().logDownload(mPicData.getDataid(), ((WallpaperData) mPicData).category, wallpaperList.getListID()).enqueue(null);

								// 把下载的图直接拷贝到用户目录
								if (listId == 999999999 && (!((WallpaperData)mPicData).original)) {
								    final String url = ((WallpaperData)mPicData).url;
								    new Thread() {
								        @Override
                                        public void run() {
								            File src = ImageLoaderUtils.findInCache(url);
								            File dest = new File(CommonUtils.getImageFilePath(url));
								            copy2UserDir(src, dest);

                                            String fileName = CommonUtils.getImageStoragePath(url);
                                            File storeDest = new File(fileName);
                                            MediaSyncUtils.copyDownFile2StorageSysMedia(src, storeDest, false, 10);
                                        }
                                    }.start();
                                }

								DDLog.d(TAG, "now log download. id = " + id);
							}
						}
					}
				}
			}
		};
		CommonUtils.runOnUiThread(runnable);
	}

	/**
	 * 显示预览模式<br/>
	 */
	@Override
	protected void showPreview() {
		// Preview mode hides the title, action panel, slider and right-side overlays and shows
		// three popups over rootLayout, the top one with the current date and time.
		mCurPageMode = PageMode.MODE_PIC_PREVIEW;

		// The album intro for list ids 800000001 to 899999999 is hidden only if visible, and
		// iconsHiddenByPreview remembers that so exitPreviewMode restores it.
		if((listId>800000000)&&(listId<=899999999)) {
			if (albumIntroLayout.getVisibility() == View.VISIBLE) {

				albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_out));
				albumIntroLayout.setVisibility(View.INVISIBLE);

			/*
			* 设置标志位，表明图说区域显示情况
			* 预览时不显示图说区域，退出预览时恢复显示
			*/
				iconsHiddenByPreview = true;
			}
		}

		if (titleView != null) {
			titleView.setVisibility(View.INVISIBLE);
		}

		if (actionPanel != null) {
			actionPanel.setVisibility(View.INVISIBLE);
		}
		horizontalSlider.setVisibility(View.INVISIBLE);

		// The popups are built once and reused on later previews; exitPreviewMode uses them
		// without null checks, so they must exist before it runs.
		if(mPreviewBottomWnd == null) {
			@SuppressLint("InflateParams") View bottomView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_bottom, null);
			mPreviewBottomWnd = new PopupWindow(bottomView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mPreviewBottomWnd.setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
		}

		if (mPreviewTopWnd == null) {
			@SuppressLint("InflateParams") View topView = LayoutInflater.from(mActivity).inflate(R.layout.wallpaperdd_popup_preview_top, null);
			// The date and time views are looked up only while null, so the views inside the first
			// top popup are the ones updated each time.
			if (mTextViewDate == null) {
				mTextViewDate = (TextView) topView.findViewById(R.id.textview_date);
			}

			if (mTextViewTime == null) {
				mTextViewTime = (TextView) topView.findViewById(R.id.textview_time);
			}
			mPreviewTopWnd = new PopupWindow(topView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mPreviewTopWnd.setAnimationStyle(R.style.wallpaperdd_previewtop_anim_style);
		}
		if (mPreviewAppIconWnd == null){
			View appIconView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_melnodex_family,null);
			mPreviewAppIconWnd = new PopupWindow(appIconView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mPreviewAppIconWnd.setAnimationStyle(R.style.wallpaperdd_previewicon_anim_style);
		}

		// Date as month, day and weekday name, time in 24-hour hours and minutes, both in the
		// default locale, taken once when the preview opens.
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 E", Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

		Date date = new Date(System.currentTimeMillis());
		String dateStr = dateFormat.format(date);
		String timeStr = timeFormat.format(date);

		mTextViewDate.setText(dateStr);
		mTextViewTime.setText(timeStr);

		// The top popup sits a tenth of the real screen height below the top edge: on a 2400-pixel
		// screen its y offset is 240.
		mPreviewTopWnd.showAtLocation(rootLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.getScreenRealHeight()/10);
		mPreviewBottomWnd.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPreviewAppIconWnd.showAtLocation(rootLayout, Gravity.CENTER, 0,0);

		// Slider paging stays off until exitPreviewMode turns it back on.
		imageSlider.enableTouchEvent(false);

		/******右侧用户图标******/
		if ((userHeadLayout != null) && (userHeadLayout.getVisibility() == View.VISIBLE)) {

			userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			userHeadLayout.setVisibility(View.INVISIBLE);
		}

		if ((commentLayout != null) && (commentLayout.getVisibility() == View.VISIBLE)) {
			commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			commentLayout.setVisibility(View.INVISIBLE);
		}

		if ((praiseLayout != null) && (praiseLayout.getVisibility() == View.VISIBLE)) {
			praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			praiseLayout.setVisibility(View.INVISIBLE);
		}

		if ((dissLayout != null) && (dissLayout.getVisibility() == View.VISIBLE)) {
			dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			dissLayout.setVisibility(View.INVISIBLE);
		}

		if ((titleBgView != null) && (titleBgView.getVisibility() == View.VISIBLE)) {
			titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			titleBgView.setVisibility(View.INVISIBLE);
		}

		if ((bottomBgView != null) && (bottomBgView.getVisibility() == View.VISIBLE)) {
			bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			bottomBgView.setVisibility(View.INVISIBLE);
		}

		if ((hotCommentText != null) && (hotCommentText.getVisibility() == View.VISIBLE)) {
			hotCommentText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			hotCommentText.setVisibility(View.INVISIBLE);
		}

		if ((hotCommentAuthorText != null) && (hotCommentAuthorText.getVisibility() == View.VISIBLE)) {
			hotCommentAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			hotCommentAuthorText.setVisibility(View.INVISIBLE);
		}

		if ((downloadLayout != null) && (downloadLayout.getVisibility() == View.VISIBLE)) {
			downloadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			downloadLayout.setVisibility(View.INVISIBLE);
		}

		if (goodsLayout != null && goodsLayout.getVisibility() == View.VISIBLE) {
			goodsLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
			goodsLayout.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void showSetWallpaperPanel() {
		// Does nothing when the setting button is missing.
		DDLog.d(TAG, "mActionPanelHeight = " + mActionPanelHeight);
		if (settingText != null) {
			int b = settingText.getPaddingBottom();
			int t = settingText.getPaddingTop();
			int r = settingText.getPaddingRight();
			int l = settingText.getPaddingLeft();
			settingText.setPadding(l, t, r, b);

			// The panel drops below the setting button and slider touch is turned off; the dismiss
			// listener built in initViews turns it back on.
			mSetWallpaperPanel.showAsDropDown(settingText);
			imageSlider.enableTouchEvent(false);
		}
	}

	@Override
	protected void showSimilarPics() {
		// Shows the similar-image panel at the top-left corner of rootLayout.
		mSimilarImagePanel.showAtLocation(rootLayout, Gravity.TOP | Gravity.START, 0, 0);
	}

	@Override
	public void update(Observable observable, final EventInfo arg) {

		// 关注，直接隐藏关注按钮
		if ("event_user_attention_add".equalsIgnoreCase(arg.getEventName())) {
			// Following the uploader records is_followee on the item, so later refreshAuthor calls
			// keep the button hidden, and hides the follow button at once. The event is ignored
			// unless its uploader id matches a positive id on mPicData.
			if (arg.getBundle() == null) return;
			int eventSuid = arg.getBundle().getInt("key_oper_suid");

			int suid = -1;
			if (mPicData instanceof  VideoData) {
				suid = ((VideoData) mPicData).suid;
			} else if (mPicData instanceof WallpaperData) {
				suid = ((WallpaperData) mPicData).suid;
			}

			if (suid > 0 && suid == eventSuid) {
				if (attentionView != null) {
					if (mPicData instanceof  VideoData) {
						((VideoData) mPicData).is_followee = true;
					} else if (mPicData instanceof WallpaperData) {
						((WallpaperData) mPicData).is_followee = true;
					}
					attentionView.setVisibility(View.INVISIBLE);
					attentionView.setOnClickListener(null);
					attentionView.setClickable(false);
				}
			}
		}

		// 取消关注，刷新关注按钮
		else if ("event_user_attention_delete".equalsIgnoreCase(arg.getEventName())) {
			// Unfollowing clears is_followee and lets refreshAuthor decide whether the follow
			// button returns.
			if (arg.getBundle() == null) return;
			int eventSuid = arg.getBundle().getInt("key_oper_suid");

			int suid = -1;
			if (mPicData instanceof  VideoData) {
				suid = ((VideoData) mPicData).suid;
			} else if (mPicData instanceof WallpaperData) {
				suid = ((WallpaperData) mPicData).suid;
			}

			if (suid > 0 && suid == eventSuid) {
				if (attentionView != null) {
					if (mPicData instanceof  VideoData) {
						((VideoData) mPicData).is_followee = false;
					} else if (mPicData instanceof WallpaperData) {
						((WallpaperData) mPicData).is_followee = false;
					}
					refreshAuthor();	// 刷新
				}
			}
		}

		// 增加赞, pic
		else if ("event_pic_addpraisenum".equalsIgnoreCase(arg.getEventName())) {
			// Praise and diss events only redraw the count already stored in mPicData and mark the
			// button selected; a missing id reads as -1 and never matches an item with a positive
			// id.
			if (!(mPicData instanceof WallpaperData)) return;
			if (arg.getBundle() == null) return;
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (mPicData.getDataid() != id) {
				return;
			}

			if (praiseNumText != null) {
				praiseNumText.setText(ConvertUtils.convertToWCount(((WallpaperData) mPicData).praisenum));
			}
			if (praiseLayout != null) {
				praiseLayout.setSelected(true);
			}
		}

		// 踩，pic
		else if ("event_pic_adddissnum".equalsIgnoreCase(arg.getEventName())) {
			if (!(mPicData instanceof WallpaperData)) return;
			if (arg.getBundle() == null) return;
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (mPicData.getDataid() != id) {
				return;
			}

			if (dissNumText != null) {
				dissNumText.setText(ConvertUtils.convertToWCount(((WallpaperData) mPicData).dissnum));
			}
			if (dissLayout != null) {
				dissLayout.setSelected(true);
			}
		}

		// 增加赞, video
		else if ("event_video_addpraisenum".equalsIgnoreCase(arg.getEventName())) {
			if (!(mPicData instanceof VideoData)) return;
			if (arg.getBundle() == null) return;
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (mPicData.getDataid() != id) {
				return;
			}

			if (praiseNumText != null) {
				praiseNumText.setText(ConvertUtils.convertToWCount(((VideoData) mPicData).praisenum));
			}
			if (praiseLayout != null) {
				praiseLayout.setSelected(true);
			}
		}

		// 踩，video
		else if ("event_video_adddissnum".equalsIgnoreCase(arg.getEventName())) {
			if (!(mPicData instanceof VideoData)) return;
			if (arg.getBundle() == null) return;
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (mPicData.getDataid() != id) {
				return;
			}

			if (dissNumText != null) {
				dissNumText.setText(ConvertUtils.convertToWCount(((VideoData) mPicData).dissnum));
			}
			if (dissLayout != null) {
				dissLayout.setSelected(true);
			}
		}

		// 发表评论
		else if ("event_comment_add".equalsIgnoreCase(arg.getEventName())) {
			if (arg.getBundle() == null) return;
			Bundle bundle = arg.getBundle();
			int id = bundle.getInt("key_comment_id");
			String type = bundle.getString("key_comment_type");
			if (type == null) return;
			// valueOf throws IllegalArgumentException if the type string is not a COMMENT_TYPE
			// constant name.
			CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(type);

			if ((commentType == CommentList.COMMENT_TYPE.VIDEO) && (mPicData instanceof VideoData) && (mPicData.getDataid() == id)) {
				if (commentNumText != null) {
					commentNumText.setText(ConvertUtils.convertToWCount(((VideoData) mPicData).commentnum));
				}

				refreshHotComment();
			} else if ((commentType == CommentList.COMMENT_TYPE.PIC) && (mPicData instanceof WallpaperData) && (mPicData.getDataid() == id)) {
				if (commentNumText != null) {
					commentNumText.setText(ConvertUtils.convertToWCount(((WallpaperData) mPicData).commentnum));
				}

				refreshHotComment();
			}
		}

		// 更新用户状态
		else if ("event_user_status_changed".equalsIgnoreCase(arg.getEventName())) {
			refreshAuthor();
		}

		// 更新壁纸详情数据
		else if ("event_update_res_detail".equalsIgnoreCase(arg.getEventName())) {
			// Detail fetched by fetchResDetail: the list id, the media type and the data id must
			// all match mPicData before counts, share count, hot comments and topic are copied
			// into it.
			Bundle bundle = arg.getBundle();
			if (bundle == null) {
				return;
			}

			int list_id = bundle.getInt("key_list_id", -1);
			if (list_id != listId) {
				return;
			}

			String type = bundle.getString("key_comment_type", null);
			if (type == null) {
				return;
			}
			CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(type);

			if ((commentType == CommentList.COMMENT_TYPE.PIC) && (mPicData instanceof WallpaperData)) {
				MediaData data = bundle.getParcelable("key_data");
				if ((data == null) || (data.getId() != mPicData.getDataid())) {
					return;
				}
				((WallpaperData) mPicData).praisenum = data.getPraise();
				((WallpaperData) mPicData).dissnum = data.getDiss();
				((WallpaperData) mPicData).commentnum = data.getComment();
				((WallpaperData)mPicData).share_count = data.getShare();
                ((WallpaperData)mPicData).hotcmt = data.getHotcmt();
                ((WallpaperData) mPicData).topic_list = data.getTopic_list();
				SimpleUserData userData = data.getUser();
				// Uploader fields are filled only when the item had none. If the fetched uploader
				// is the logged-in user and the item is original, the page mode is recomputed so
				// the owner leaves MODE_UNLOCK without watching an ad.
				if ((((WallpaperData) mPicData).suid <= 0) && (userData != null)) {
					((WallpaperData) mPicData).suid = userData.getSuid();
					((WallpaperData) mPicData).user_pic_url = userData.getPic();
					((WallpaperData) mPicData).uname = userData.getName();

					// 如果是自己的原图，重新检测是否需要原图解锁
					if (((WallpaperData)mPicData).original && (((WallpaperData)mPicData).suid > 0) && ((WallpaperData)mPicData).suid == WallpaperLoginUtils.getInstance().getUserId()) {
						PageMode oldPageMode = mCurPageMode;
						resetPageMode(picNo, false);
						if (oldPageMode != mCurPageMode) {
							updateModeViews();
						}
					}
				}

				// Follow state is taken from the fetched user even when the item already had an
				// uploader.
				if (userData != null) {
					((WallpaperData) mPicData).is_followee = userData.isIs_followee();
				}

				setSingleScreenWallpaper();

				refreshAuthor();
				refreshComment();
				refreshPraiseDiss();

				// Recording the id stops fetchResDetail from asking again and lets
				// refreshHotComment show the no-hot-comment prompt instead of hiding the views.
				if (refreshedIds == null) {
					refreshedIds = new HashSet<>();
				}
				refreshedIds.add(mPicData.getDataid());
				refreshHotComment();
			} else if ((commentType == CommentList.COMMENT_TYPE.VIDEO) && (mPicData instanceof VideoData)) {
				// Same steps as the still-image branch, except that the share count is stored in
				// sharenum.
				MediaData data = bundle.getParcelable("key_data");
				if ((data == null) || (data.getId() != mPicData.getDataid())) {
					return;
				}

				((VideoData) mPicData).praisenum = data.getPraise();
				((VideoData) mPicData).dissnum = data.getDiss();
				((VideoData) mPicData).commentnum = data.getComment();
				((VideoData) mPicData).sharenum = data.getShare();
                ((VideoData)mPicData).hotcmt = data.getHotcmt();
                ((VideoData) mPicData).topic_list = data.getTopic_list();
				SimpleUserData userData = data.getUser();
				if ((((VideoData) mPicData).suid <= 0) && (userData != null)) {
					((VideoData) mPicData).suid = userData.getSuid();
					((VideoData) mPicData).user_pic_url = userData.getPic();
					((VideoData) mPicData).uname = userData.getName();

					// 如果是自己的原图，重新检测是否需要原图解锁
					if (((VideoData)mPicData).original && (((VideoData)mPicData).suid > 0) && ((VideoData)mPicData).suid == WallpaperLoginUtils.getInstance().getUserId()) {
						PageMode oldPageMode = mCurPageMode;
						resetPageMode(picNo, false);
						if (oldPageMode != mCurPageMode) {
							updateModeViews();
						}
					}
				}

				if (userData != null) {
					((VideoData) mPicData).is_followee = userData.isIs_followee();
				}

				setSingleScreenWallpaper();

				refreshAuthor();
				refreshComment();
				refreshPraiseDiss();

				if (refreshedIds == null) {
					refreshedIds = new HashSet<>();
				}
				refreshedIds.add(mPicData.getDataid());
				refreshHotComment();
			}
		}
	}

	/**
	 * 更新界面模式<br/>
	 */
	private void updateModeViews() {
		// Ad, full preview and unlock modes hide the setting button and title text; any other mode
		// restores them, rebuilding the action bar by media type when the setting button was gone.
		if (mCurPageMode == PageMode.MODE_AD || mCurPageMode == PageMode.MODE_FULL_PREVIEW || mCurPageMode == PageMode.MODE_UNLOCK) {
			if (settingText != null) {
				if (settingText.getVisibility() == View.VISIBLE) {
					settingText.setVisibility(View.GONE);
				}
			}
			if (titleText != null) {
				if (titleText.getVisibility() == View.VISIBLE) {
					titleText.setVisibility(View.GONE);
				}
			}
		} else {
			if (settingText != null) {
				if (settingText.getVisibility() == View.GONE) {
					if (isWallpaper()) {
						showPicActionBar();
					} else if (isVideo()) {
						showVideoActionBar();
					}
				}
			}
			if (titleText != null) {
				if (titleText.getVisibility() == View.GONE) {
					titleText.setVisibility(View.VISIBLE);
				}
			}
		}

		// Modes other than ad, full preview and unlock slide every overlay back in and hide the
		// unlock button and the title author strip.
		if ((mCurPageMode != PageMode.MODE_AD) && (mCurPageMode != PageMode.MODE_FULL_PREVIEW) && (mCurPageMode != PageMode.MODE_UNLOCK)) {
			if ((listId > 800000000) && (listId <= 899999999)) {
				albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
				albumIntroLayout.setVisibility(View.VISIBLE);
			}

			if (mPicData instanceof  WallpaperData) {
				// The horizontal slider comes back only after the image finished loading, so it
				// never shows over a picture that is still loading.
				if(mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED ){
					horizontalSlider.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
					horizontalSlider.setVisibility(View.VISIBLE);
				}
			}

			if ((actionPanel != null) && (actionPanel.getVisibility() != View.VISIBLE)) {
				actionPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
				actionPanel.setVisibility(View.VISIBLE);
			}

			/******右侧头像******/
			int suid = -1;
			if (userHeadLayout != null) {
				if (mPicData instanceof VideoData) {
					suid = ((VideoData) mPicData).suid;
				} else if (mPicData instanceof WallpaperData) {
					suid = ((WallpaperData) mPicData).suid;
				}
				if ((suid > 0) && (userHeadLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
					userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					userHeadLayout.setVisibility(View.VISIBLE);
				}
			}

			if ((commentLayout != null) && (commentLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
				commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				commentLayout.setVisibility(View.VISIBLE);
			}

			if ((praiseLayout != null) && (praiseLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
				praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				praiseLayout.setVisibility(View.VISIBLE);
			}

			if ((dissLayout != null) && (dissLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
				dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				dissLayout.setVisibility(View.VISIBLE);
			}

			if ((titleBgView != null) && (titleBgView.getVisibility() != View.VISIBLE)) {
				titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				titleBgView.setVisibility(View.VISIBLE);
			}

			if ((titleView != null) && (titleView.getVisibility() != View.VISIBLE)) {
				titleView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
				titleView.setVisibility(View.VISIBLE);
			}

			if ((bottomBgView != null) && (bottomBgView.getVisibility() != View.VISIBLE)) {
				bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				bottomBgView.setVisibility(View.VISIBLE);
			}

			if ((hotCommentText != null) && (hotCommentText.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
				hotCommentText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				hotCommentText.setVisibility(View.VISIBLE);
			}

			if ((hotCommentAuthorText != null) && (hotCommentAuthorText.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
				hotCommentAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				hotCommentAuthorText.setVisibility(View.VISIBLE);
			}


			if ((downloadLayout != null) && (downloadLayout.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
				downloadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				downloadLayout.setVisibility(View.VISIBLE);
			}

            if ((lockScreenLayout != null) && (lockScreenLayout.getVisibility() != View.VISIBLE) && (mPicData instanceof VideoData) && (mPicData.getDataid() > 0) && !hideLockScreen) {
                lockScreenLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
                lockScreenLayout.setVisibility(View.VISIBLE);
            }

			if (uploadImage != null) {
				if ((uploadImage.getVisibility() != View.VISIBLE) && isShowUploadBtn()) {
					uploadImage.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					uploadImage.setVisibility(View.VISIBLE);
					uploadImage.setOnClickListener(onClickUpload);
				}
			}
			if (goodsLayout != null) {
				if ((goodsLayout.getVisibility() != View.VISIBLE) && isShowGoodsView()) {
					goodsLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					goodsLayout.setVisibility(View.VISIBLE);
					setSingleScreenWallpaper();
				}
			}

			if (originalUnlockLayout != null && originalUnlockLayout.getVisibility() == View.VISIBLE) {
				originalUnlockLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				originalUnlockLayout.setVisibility(View.GONE);
			}

			if (authorLayout != null && authorLayout.getVisibility() == View.VISIBLE) {
				authorLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				authorLayout.setVisibility(View.GONE);
			}
		} else {
			// Full preview hides the title bar; ad and unlock pages keep it visible, the title
			// background only for items with a positive data id.
			if ((mCurPageMode != PageMode.MODE_AD) && (mCurPageMode != PageMode.MODE_UNLOCK)) {
				// 全屏预览时隐藏标题栏
				if ((titleBgView != null) && (titleBgView.getVisibility() == View.VISIBLE)) {
					titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					titleBgView.setVisibility(View.INVISIBLE);
				}
				if ((titleView != null) && (titleView.getVisibility() == View.VISIBLE)) {
					titleView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_out));
					titleView.setVisibility(View.INVISIBLE);
				}
			} else {
				if ((titleBgView != null) && (titleBgView.getVisibility() != View.VISIBLE) && (mPicData.getDataid() > 0)) {
					titleBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					titleBgView.setVisibility(View.VISIBLE);
				}
				if ((titleView != null) && (titleView.getVisibility() != View.VISIBLE)) {
					titleView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
					titleView.setVisibility(View.VISIBLE);
				}
			}

			// Unlock mode keeps the bottom background and the loaded image's slider and shows the
			// unlock button and author strip; ad and full preview hide all four.
			if (mCurPageMode == PageMode.MODE_UNLOCK) {
				if ((bottomBgView != null) && (bottomBgView.getVisibility() != View.VISIBLE)) {
					bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					bottomBgView.setVisibility(View.VISIBLE);
				}

				if (mPicData instanceof  WallpaperData) {
					if(mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED && horizontalSlider != null && horizontalSlider.getVisibility() != View.VISIBLE) {
						horizontalSlider.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
						horizontalSlider.setVisibility(View.VISIBLE);
					}
				}

				if (originalUnlockLayout != null && originalUnlockLayout.getVisibility() != View.VISIBLE) {
					originalUnlockLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					originalUnlockLayout.setVisibility(View.VISIBLE);
				}

				if (authorLayout != null && authorLayout.getVisibility() != View.VISIBLE) {
					authorLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					authorLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if ((bottomBgView != null) && (bottomBgView.getVisibility() == View.VISIBLE)) {
					bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					bottomBgView.setVisibility(View.INVISIBLE);
				}

				if (horizontalSlider != null && horizontalSlider.getVisibility() == View.VISIBLE) {
					horizontalSlider.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					horizontalSlider.setVisibility(View.INVISIBLE);
				}

				if (originalUnlockLayout != null && originalUnlockLayout.getVisibility() == View.VISIBLE) {
					originalUnlockLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					originalUnlockLayout.setVisibility(View.GONE);
				}

				if (authorLayout != null && authorLayout.getVisibility() == View.VISIBLE) {
					authorLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					authorLayout.setVisibility(View.GONE);
				}
			}

			// The remaining overlays are hidden in ad, full preview and unlock modes alike.
			if ((listId > 800000000) && (listId <= 899999999)) {
				if (albumIntroLayout.getVisibility() == View.VISIBLE) {
					albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					albumIntroLayout.setVisibility(View.INVISIBLE);
				}
			}

			if ((actionPanel != null) && (actionPanel.getVisibility() == View.VISIBLE)) {
				actionPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_out));
				actionPanel.setVisibility(View.INVISIBLE);
			}

			if ((userHeadLayout != null) && (userHeadLayout.getVisibility() == View.VISIBLE)) {
				userHeadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				userHeadLayout.setVisibility(View.INVISIBLE);
			}

			if ((commentLayout != null) && (commentLayout.getVisibility() == View.VISIBLE)) {
				commentLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				commentLayout.setVisibility(View.INVISIBLE);
			}

			if ((praiseLayout != null) && (praiseLayout.getVisibility() == View.VISIBLE)) {
				praiseLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				praiseLayout.setVisibility(View.INVISIBLE);
			}

			if ((dissLayout != null) && (dissLayout.getVisibility() == View.VISIBLE)) {
				dissLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				dissLayout.setVisibility(View.INVISIBLE);
			}

			if ((hotCommentText != null) && (hotCommentText.getVisibility() == View.VISIBLE)) {
				hotCommentText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				hotCommentText.setVisibility(View.INVISIBLE);
			}

			if ((hotCommentAuthorText != null) && (hotCommentAuthorText.getVisibility() == View.VISIBLE)) {
				hotCommentAuthorText.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				hotCommentAuthorText.setVisibility(View.INVISIBLE);
			}


			if ((downloadLayout != null) && (downloadLayout.getVisibility() == View.VISIBLE)) {
				downloadLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				downloadLayout.setVisibility(View.INVISIBLE);
			}

            if ((lockScreenLayout != null) && (lockScreenLayout.getVisibility() == View.VISIBLE)) {
                lockScreenLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                lockScreenLayout.setVisibility(View.INVISIBLE);
            }


			if (uploadImage != null) {
				if (uploadImage.getVisibility() == View.VISIBLE) {
					uploadImage.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					uploadImage.setVisibility(View.INVISIBLE);
				}
			}
			if (goodsLayout != null && goodsLayout.getVisibility() == View.VISIBLE) {
				goodsLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				goodsLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void hideLoadingAdLayout() {
		// Removes the click-blocking layer that the loading ad raises in onShow.
		if (loadingClickDisableLayout != null && loadingClickDisableLayout.getVisibility() == View.VISIBLE) {
			loadingClickDisableLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 原图解锁的时候可能需要销毁弹窗<br/>
	 */
	private void dismissUnlockPopup() {
		// Acts only when the popup is showing; the reference is dropped so UnlockClickListener
		// builds a new popup next time.
		if (unlockLoadingPopup != null && unlockLoadingPopup.isShowing()) {
			unlockLoadingPopup.dismiss();
			unlockLoadingPopup = null;
		}
	}

	/**
	 * 解析Intent中待显示的壁纸数据。<br/>
	 * @return 数据解析是否成功。true - 成功，false - 失败。<br/>
	 */
	private boolean readIntent() {
		// Both listId and intentListId come from the same extra; a missing serial number opens the
		// first item.
		Intent intent = this.getIntent();
		this.intentListId = intent.getIntExtra(LIST_ID_KEY, 0);
		listId = intent.getIntExtra(LIST_ID_KEY, 0);
		picNo = intent.getIntExtra(SERIAL_NO_KEY, 0);
		uploader = intent.getStringExtra(UPLOADER_KEY);
		intro = intent.getStringExtra(INTRO_KEY);
		mSexy = intent.getBooleanExtra(SEXY_KEY, false);

		DDLog.d(TAG, "list id = " + listId + ", mPicNo = " + picNo);

		boolean getDrawAd = true;	// 列表是否需要显示广告
		// A fixed set of list ids maps to lists held by WallpaperListManager; any other id looks
		// up a list from the sort, resource type and label extras.
		switch (listId) {
			case 999999991:
				// The temporary list is taken by the intro string and then removed from the
				// manager; draw ads are not inserted into it, nor into the list for id 117.
				this.wallpaperList = WallpaperListManager.getInstance().getTempMediaList(intro);
				WallpaperListManager.getInstance().removeTempMediaList(intro);
				getDrawAd = false;
				break;
			case 999999976:
				this.wallpaperList = WallpaperListManager.getInstance().getCurrentSearchListV2();
				break;
			case 999999998:
				this.wallpaperList = WallpaperListManager.getInstance().getCurrentSearchList();
				break;
			case 999999992:
			case 999999993:
			case 999999999:
				this.wallpaperList = WallpaperListManager.getInstance().getWallpaperList(listId);
				break;
			case 999999975:
				this.wallpaperList = WallpaperListManager.getInstance().getCurrentMelnoDexList();
				break;
			case 117:
				this.wallpaperList = WallpaperListManager.getInstance().getPluginRecommendList();
				getDrawAd = false;
				break;
			default:
				WallpaperList.ESortType sortType;		// 默认为不需要排序
				WallpaperList.EResType resType;		// 默认为图片类型
				
				String strSort = intent.getStringExtra(SORT_KEY);
				String strResType = intent.getStringExtra(RESTYPE_KEY);				
				String labelId = intent.getStringExtra(LABEL_KEY);

				// Empty extras fall back to RES_IMAGE and SORT_NO_USE; non-empty values must be
				// exact enum names or valueOf throws.
				if (StringUtils.isEmpty(strResType)) {
					resType = WallpaperList.EResType.RES_IMAGE;
				} else {
					resType = WallpaperList.EResType.valueOf(strResType);
				} 

				if (StringUtils.isEmpty(strSort)) {
					sortType = WallpaperList.ESortType.SORT_NO_USE;
				} else {
					sortType = WallpaperList.ESortType.valueOf(strSort);
				}

				this.wallpaperList = WallpaperListManager.getInstance().getWallpaperList(intentListId, listId, sortType, resType, labelId);
				break;
		}

		// The draw ad is created before the list is checked, and each ad source is initialised
		// once with the shared ad size; the adapter built in initViews uses drawAd to place ad
		// slots.
		if (getDrawAd) {
			// 初始化draw广告
			drawAd = new WallpaperDrawAd("壁纸展示页面");
			// 初始化所有sdk
			for (EAdSource e : drawAd.getAdSource()) {
				IADUtils adUtil = drawAd.getADUtil(e);
				if (! adUtil.hasInitDrawAd()) {
					adUtil.setDrawAdSize(drawAd.getAdSize());
					adUtil.initDrawAd();
				}
			}
		}

		if (this.wallpaperList == null) {
			return false;
		}
		// A picNo outside the list, or a null item, makes readIntent fail so onCreate closes the
		// screen.
		mPicData = wallpaperList.getListData(picNo);
		if (mPicData == null) {
			return false;
		}

		// init true keeps picNo as given, because the serial number in the intent is already a
		// list index.
		resetPageMode(picNo, true);

		return true;
	}

	/**
	 * 初始化View<br/>
	 */
	private void initViews() {
		rootLayout = (DispatchContainerLayout) findViewById(R.id.root_view);
		titleBgView = findViewById(R.id.title_bg_view);
		titleView = findViewById(R.id.title_view);
		titleText = (TextView)findViewById(R.id.title_tv);
		backButton = (ImageButton)findViewById(R.id.back_ib);
		settingText = (TextView)findViewById(R.id.setting_tv);
		shareButton = (ImageButton)findViewById(R.id.btn_share_button);
		actionPanel = findViewById(R.id.wallpaper_action_panel);
		userHeadLayout = findViewById(R.id.user_head_rl);
		userHeadImage = (ImageView)findViewById(R.id.user_head_iv);
		attentionView = findViewById(R.id.user_attention_iv);
		commentLayout = findViewById(R.id.comment_ll);
		commentNumText = (TextView)findViewById(R.id.comment_num_tv);
		praiseLayout = findViewById(R.id.praise_ll);
		praiseNumText = (TextView)findViewById(R.id.praise_num_tv);
		dissLayout = findViewById(R.id.diss_ll);
		dissNumText = (TextView)findViewById(R.id.diss_num_tv);
		bottomBgView = findViewById(R.id.bottom_bg_view);
		hotCommentAuthorText= (TextView)findViewById(R.id.hotcmt_author_tv);
		hotCommentText = (TextView)findViewById(R.id.hotcmt_hotcmt_tv);
		bannerAdLayout = (FrameLayout) findViewById(R.id.banner_ad_fl);
		loadingClickDisableLayout = (FrameLayout) findViewById(R.id.loading_click_disable_fl);
		loadingAdLayout = (DispatchChildLayout) findViewById(R.id.loading_ad_fl);
		oneClickSetLayout = findViewById(R.id.btn_one_click_set_layout);
		oneClickSetButton = findViewById(R.id.btn_one_click_set);
		oneClickSetText = (TextView)findViewById(R.id.textview_oneclickset_button);
		albumIntroLayout=(LinearLayout)findViewById(R.id.album_intro_ll);
		albumSourceText=(TextView)findViewById(R.id.album_source_text_tv);
		albumIntroText=(TextView)findViewById(R.id.album_intro_text_tv);
		this.loadingImage = (ImageView) findViewById(R.id.loading_iv);
		horizontalSlider = (HorizontalSlider) findViewById(R.id.horizontal_slider_view);
		imageSlider = (MyImageSlider) findViewById(R.id.image_slider_view);
		downloadLayout = (FrameLayout) findViewById(R.id.download_fl);
        lockScreenLayout = (FrameLayout) findViewById(R.id.lockscreen_fl);
		uploadImage = (ImageView) findViewById(R.id.upload_iv);
		goodsLayout = findViewById(R.id.goods_ll);
		goodsNameText = (TextView) findViewById(R.id.goods_name_tv);
		originalUnlockLayout = (LinearLayout) findViewById(R.id.original_unlock_ll);
		originalUnlockText = (TextView) findViewById(R.id.original_unlcok_tv);
		authorLayout = findViewById(R.id.title_author_ll);
		authorImage = (ImageView) findViewById(R.id.title_author_iv);

        // A new banner ad object for each screen; onDestroy releases it through bannerAdLayout.
        this.bannerAd = new FullscreenBannerAd();
		this.loadingAdClosed = true;

		this.loadingClickDisableLayout.setVisibility(View.GONE);	// 禁用点击事件处理

		showUploadBtn(uploadImage);

		// 根据壁纸类型，显示底部bar中的设置壁纸按钮
		if (mPicData instanceof WallpaperData) {
			if ((((WallpaperData) mPicData).localPath == null) || (((WallpaperData) mPicData).localPath.length() == 0)) {
				((WallpaperData) mPicData).localPath = CommonUtils.getImageFilePath(((WallpaperData) mPicData).url);
			}
			showPicActionBar();
			// 显示banner广告
			if (!bannerShown) {

				// Still images show the banner at once; for videos it waits for onVideoPlay, and a
				// loading ad may show first.
				if (bannerAd != null) {
					bannerShown = true;
					bannerAd.showBannerAd(bannerAdLayout);
				}
			}
		} else if (mPicData instanceof  VideoData) {
			if (StringUtils.isEmpty(((VideoData) mPicData).path)) {
				((VideoData) mPicData).path = CommonUtils.getVideoFilePath(((VideoData) mPicData).url);
			}
			showVideoActionBar();
			if(needLoadingAd()){
				// 显示视频加载广告
				showLoadingAd();
			}
		}
		// 设置顶部标题栏中的标题
		if ((wallpaperList.getListSize() > 0) && (picNo < wallpaperList.getListSize())) {
			// Same title rule as onImageChange, including the position suffix for list ids
			// 800000001 to 899999999.
			String title = wallpaperList.getListData(picNo).getName();
			if ((listId > 800000000) && (listId <= 899999999)) {
				title += "(" + (picNo + 1) + "/" + wallpaperList.getListSize() + ")";
			}
			titleText.setText(title);
		}
		// 单击返回，则关闭activity
		backButton.setOnClickListener(v -> finish());
		// Videos are shared with category 0; still images pass their own category.
		shareButton.setOnClickListener(v -> {
            if (mPicData instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData)mPicData;
                sharePic(shareButton, wallpaperData.category, listId);
            } else if (mPicData instanceof VideoData) {
                sharePic(shareButton, 0, listId);
            }
        });
		// One listener shared by three controls: for a logged-in admin a long press adds the item
		// through AdminUtil; for anyone else it returns false and the normal click still fires.
		AdminLongClickListener onLongClickListener = new AdminLongClickListener();
	    oneClickSetLayout.setOnLongClickListener(onLongClickListener);
	    oneClickSetButton.setOnLongClickListener(onLongClickListener);
	    shareButton.setOnLongClickListener(onLongClickListener);
		albumIntroText.setMovementMethod(ScrollingMovementMethod.getInstance());//使简介支持滚动效果
		// For list ids 800000001 to 899999999 the intro panel shows uploader and intro and hides
		// itself when tapped; for all other ids it stays invisible.
		if((listId>800000000)&&(listId<=899999999)){
			if(uploader!=null&&uploader.length()>0){
				String tempText="上传网友: "+uploader;
				albumSourceText.setText(tempText);
			}
			if(intro!=null&&intro.length()>0){
				String tempText="简介: "+intro;
				albumIntroText.setText(tempText);
			}
			albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
			albumIntroLayout.setVisibility(View.VISIBLE);
			albumIntroLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
					albumIntroLayout.setVisibility(View.INVISIBLE);
				}
			});

		}else{
			albumIntroLayout.setVisibility(View.INVISIBLE);
		}

		// Restores slider touch when the set-wallpaper panel closes, undoing
		// showSetWallpaperPanel.
		mSetWallpaperPanelDismissListener = new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (settingText != null) {
					int b = settingText.getPaddingBottom();
					int t = settingText.getPaddingTop();
					int r = settingText.getPaddingRight();
					int l = settingText.getPaddingLeft();
					settingText.setPadding(l, t, r, b);

					imageSlider.enableTouchEvent(true);
				}
			}
		};

        downloadLayout.setOnClickListener(new DownloadClickListener());
		downloadLayout.setOnLongClickListener(new AdminTopicLongClickListener());

		// The config value defaults to true, so the lock screen button stays hidden unless the
		// server turns it on.
		hideLockScreen = ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("hide_wpplugin_lock"), true);
        if ((mPicData instanceof VideoData) && (mPicData.getDataid() > 0) && !hideLockScreen) {
            lockScreenLayout.setVisibility(View.VISIBLE);
        } else {
            lockScreenLayout.setVisibility(View.GONE);
        }
        // Sets the current item as a video wallpaper through the inherited controller; the button
        // is only shown for videos.
        lockScreenLayout.setOnClickListener(v -> mSetWallpaperController.setVideoWallpaper(mActivity, mPicData));
		originalUnlockLayout.setOnClickListener(new UnlockClickListener());

		// The refreshes run after every view is bound, since each of them returns early on a null
		// view.
		updateModeViews();
		refreshAuthor();
		refreshComment();
		refreshPraiseDiss();
		refreshHotComment();
		fetchResDetail();

		refreshUnlockText();

		// Registered last, after the views update needs are bound; onDestroy unregisters the same
		// nine names.
		EventManager.getInstance().registerEvent("event_user_attention_add", this);
		EventManager.getInstance().registerEvent("event_user_attention_delete", this);
		EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_pic_adddissnum", this);
		EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_video_adddissnum", this);
		EventManager.getInstance().registerEvent("event_comment_add", this);
		EventManager.getInstance().registerEvent("event_user_status_changed", this);
		EventManager.getInstance().registerEvent("event_update_res_detail", this);

		init(R.id.wallpaper_action_panel);

		// The horizontal slider drives the image slider, which reports page, scroll and video
		// events back to this activity.
		horizontalSlider.setListener(imageSlider);
		imageSlider.setListener(this);

		imageSlider.setListId(listId);
		// Converts the list index to a slider position by adding the ad slots in front: picNo 5
		// with one ad slot ahead starts the slider at 6, the inverse of resetPageMode.
		if (drawAd != null) {
		    imageSlider.setCurrentPosition(picNo + drawAd.frontAdNumForListPos(picNo, 1));
        } else {
            imageSlider.setCurrentPosition(picNo);
        }


		// The adapter is attached after the first layout pass and the listener removes itself, so
		// it runs only once.
		imageSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				WallpaperSlideAdapter adapter = new WallpaperSlideAdapter(mActivity, wallpaperList, drawAd);
				imageSlider.setAdapter(adapter);
				if(imageSlider != null && imageSlider.getViewTreeObserver() != null) {
					imageSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	private boolean isWallpaper() {
		return mPicData instanceof WallpaperData;
	}

	private boolean hasNoDataId() {
		return mPicData.getDataid() <= 0;
	}

	/**
	 * Casts to VideoData, so callers must check for a video first. True for a server video whose
	 * file is not on disk yet, outside unlock and ad modes.
	 */
	private boolean needLoadingAd() {
		return mPicData.getDataid() > 0 && !FileUtils.fileExists(((VideoData) mPicData).path)
				&& mCurPageMode != PageMode.MODE_UNLOCK && mCurPageMode != PageMode.MODE_AD;
	}

	private boolean isNormalMode() {
		return mCurPageMode == PageMode.MODE_NORMAL;
	}

	private boolean isNormalOrUnlockMode() {
		return mCurPageMode == PageMode.MODE_NORMAL || mCurPageMode == PageMode.MODE_UNLOCK;
	}

	/**
	 * Uses isOriginRes and originSuid set by resetPageMode. An original not yet unlocked whose
	 * owner is not the logged-in user needs the reward ad when origin_unlock_reward_ad_enable is 1
	 * (the default); an owner id of 0 or less counts as another user.
	 */
	private boolean needUnlockAd() {
		int uid = WallpaperLoginUtils.getInstance().getUserId();
		boolean enableUnlockAd = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("origin_unlock_reward_ad_enable"), 1) == 1;
		/**
		 * 原图未解锁且不是自己上传的，按开关决定是否需要观看广告解锁
		 */
		if (isOriginRes
				&& !OriginManager.getInstance().isUnLocked(mPicData.getDataid())
				&& ((originSuid <= 0) || (originSuid != uid))) {
			// Example: originSuid 42 and user 42 gives false; user 7 with the switch at 1 gives
			// true, at 0 gives false.
			return enableUnlockAd;
		} else {
			return false;
		}
	}

	private boolean isVideo() {
		return mPicData instanceof VideoData;
	}

	private void requestUnlock() {
		// The id is captured before the request so the reply can tell whether the user has since
		// paged to another item.
		final int id = mPicData.getDataid();

		UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_start");
		AppDepend.Ins.provideDataManager().logOriginUnlock(100, id, isVideo())
				.enqueue(new HttpCallback<String>() {
					@Override
					public void onFail(String errorMessage, int errorCode) {
						dismissUnlockPopup();
						DDLog.d(TAG, "errorCode == " + errorCode + " errorMessage == " + errorMessage);
						UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_failed");
						ToastUtils.showShort("解锁失败");
					}

					@Override
					public void onSuccess(ApiResponse<String> response) {
						dismissUnlockPopup();
						UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_success");
						// On success the id is added to the list held under 999999977 when that
						// list is a UserSupportOriginList.
						MelnodexList uSupportList = WallpaperListManager.getInstance().getWallpaperList(999999977);
						if (uSupportList instanceof UserSupportOriginList) {
							((UserSupportOriginList) uSupportList).addData(id);
						}
						// Only if the same item is still on screen does the page drop to
						// MODE_NORMAL and reload the current slider page; either way the popup was
						// already closed.
						if (id == mPicData.getDataid()) {
							mCurPageMode = PageMode.MODE_NORMAL;
							updateModeViews();
							if (imageSlider != null) {
								imageSlider.reloadCurrentPage();
								if (horizontalSlider != null) {
									horizontalSlider.resetSlider();
								}
							}
						}
					}
				});
	}

	private class UnlockClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Fast repeat taps are dropped; logged-out users are sent to login without starting
			// the ad.
			if (CommonUtils.isFastClick()) {
				return;
			}

			UmengEvent.logOriginalUnlockButtonClick("id", String.valueOf(mPicData.getDataid()));

			UmengEvent.logOriginalUnlockButtonClick("status", "click_start");
			if (WallpaperLoginUtils.getInstance().isLogin()) {
				UmengEvent.logOriginalUnlockButtonClick("status", "ad_start");
				// The button is disabled while the ad is requested and re-enabled on show, close
				// and failure, so it cannot stay disabled after any outcome.
				originalUnlockLayout.setEnabled(false);
				if (unlockLoadingPopup == null) {
					unlockLoadingPopup = new OriginUnlockLoadingPopup(WallpaperActivity.this);
				}
				unlockLoadingPopup.show(WallpaperActivity.this);
				unlockLoadingPopup.loadingTip("即将进入视频广告");
				RewardVideoAd.checkShowRewardAd(WallpaperActivity.this, 1005, new OnRewardVerifyListener() {
                    @Override
                    public void onAdClose() {
                        if (originalUnlockLayout != null) {
                            originalUnlockLayout.setEnabled(true);
                        }
                        if (unlockLoadingPopup != null && unlockLoadingPopup.isShowing()) {
                            unlockLoadingPopup.loadingTip(isWallpaper() ? "正在解锁无水印原图，请稍等" : "正在解锁无水印视频，请稍等");
                        }

                        // The unlock is requested only after the ad closes; a failed ad closes the
                        // popup and sends nothing.
                        requestUnlock();

                        UmengEvent.logOriginalUnlockButtonClick("status", "ad_close");
                    }

                    @Override
                    public void onAdFailed() {
                        ToastUtils.showLongCenter("广告加载失败");
                        if (originalUnlockLayout != null) {
                            originalUnlockLayout.setEnabled(true);
                        }
                        dismissUnlockPopup();

                        UmengEvent.logOriginalUnlockButtonClick("status", "ad_failed");
                    }

                    @Override
                    public void onAdShow() {
                        if (originalUnlockLayout != null) {
                            originalUnlockLayout.setEnabled(true);
                        }
                    }
                });
			} else {
				UserLoginActivity.start(WallpaperActivity.this);
				UmengEvent.logOriginalUnlockButtonClick("status", "un_login");
			}
		}
	}

	/**
	 * Holds the item's ids by value, so a listener keeps acting on the item it was built for;
	 * refreshPraiseDiss replaces both listeners on every refresh.
	 */
	private static class PraiseDissClickListener implements View.OnClickListener {
		private IPraiseAndDissClickListener.TYPE type;
		private IPraiseAndDissClickListener.RES resType;
		private int dataId, suid, listId;

		public PraiseDissClickListener(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES resType, int dataId, int suid, int listId) {
			this.type = type;
			this.resType = resType;
			this.dataId = dataId;
			this.suid = suid;
			this.listId = listId;
		}

		@Override
		public void onClick(View v) {
			// Delegates each tap to a new CommonPraiseAndDissClickListener with the stored type,
			// resource type and ids.
			CommonPraiseAndDissClickListener listener = new CommonPraiseAndDissClickListener();
			listener.onPraiseAndDissClick(type, resType, false, null, dataId, listId, suid);
		}
	}

	private class DownloadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores taps while the button is hidden or before the inherited controller exists.
			// Logs the download by media type, then asks OriginManager for the original URL before
			// downloading.
			if (downloadLayout != null && downloadLayout.getVisibility() == View.VISIBLE) {
			    if (mSetWallpaperController == null) {
			        return;
                }
			    if (mPicData instanceof VideoData) {
					UmengEvent.logLiveWallpaperDownload();

					AppDepend.Ins.provideDataManager().logVideoWPDown(mPicData.getDataid(),
							1001, ((VideoData)mPicData).suid, true)
							.enqueue(null);
				} else if (mPicData instanceof WallpaperData) {
					UmengEvent.logStaticWallpaperDownload();

					AppDepend.Ins.provideDataManager().logRealDownload(mPicData.getDataid(), ((WallpaperData)mPicData).suid, true)
							.enqueue(null);
				}

				// 检查原图地址后再下载
				OriginManager.getInstance().checkOriginalUrl(mPicData, false, (dataId, originUrl) -> {
                    // The answer arrives later, so it is dropped if the activity is gone or the
                    // user has paged to another item.
                    if (CommonUtils.isDestroy(WallpaperActivity.this) || mPicData == null || mPicData.getDataid() != dataId) {
                        return;
                    }
                    if (mPicData instanceof VideoData) {
                        VideoData data = (VideoData) mPicData;
                        // Unless this screen already shows that user list, the item is added to it
                        // first and the favorite status refreshed; the video list is held under
                        // 999999993 and the image list under 999999999.
                        if (listId != 999999993) {
                            DBList user_video_list = (UserVideoList) WallpaperListManager.getInstance().getWallpaperList(999999993);
                            if (!user_video_list.isInList(data.getDataid())) {
                                user_video_list.addData(data, true);
                                updateFavoriteStatus();
                            }
                        }
                        // An already downloaded file is only copied into system media with a toast
                        // instead of being downloaded again.
                        if (mSetWallpaperController.hasDownload(data)) {
                            ToastUtils.showLong("视频已经下载，可以到我的视频桌面中查看");
                            MediaSyncUtils.copyDownFile2StorageSysMedia(data.url, data.path, true, 11);
                            return;
                        }
                        mSetWallpaperController.downloadMedia(mActivity, data);
                    } else if (mPicData instanceof WallpaperData) {
                        WallpaperData data = (WallpaperData) mPicData;
                        if (listId != 999999999) {
                            DBList user_image_list = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
                            if (!user_image_list.isInList(data.getDataid())) {
                                user_image_list.addData(data, true);
                                updateFavoriteStatus();
                            }
                        }

                        if (mSetWallpaperController.hasDownload(data)) {
                            ToastUtils.showLong("图片已经下载，可以到我的图片中查看");
                            MediaSyncUtils.copyDownFile2StorageSysMedia(data.url, data.localPath, false, 12);
                            return;
                        }

                        mSetWallpaperController.downloadMedia(mActivity, data);
                    }
                });
			}
		}
	}

	/**
	 * 关注按钮的点击监听函数
	 */
	private class AttentionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// isSelected works as a request-in-flight flag: set before the request and cleared in
			// both callbacks, so taps during the request are ignored.
			if ((mActivity == null) || (attentionView == null) || attentionView.isSelected()) return;
			// 判断用户是不是登录，如果没有登录，则先跳转到用户登录界面
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				return;
			}

			// userId stays -1 when mPicData is neither media type, which the check below turns
			// into a toast.
			int userId = -1;
			if (mPicData instanceof VideoData) {
				userId = ((VideoData)mPicData).suid;
			} else if (mPicData instanceof WallpaperData) {
				userId = ((WallpaperData)mPicData).suid;
			}

			if (userId < 0) {
				ToastUtils.showShort("关注失败，无法获取用户信息");
				return;
			}

			if (attentionView != null) {
				attentionView.setSelected(true);
			}

			CommonAttentionClickListener listener = new CommonAttentionClickListener();
			listener.setRequestCallback(new CommonAttentionClickListener.RequestCallback<UserAttentionData>() {
				@Override
				public void onSuccess(UserAttentionData data, int userId) {
					// On success the button stays where it is but no longer responds to taps; on
					// failure only the selected state is cleared so the user can retry.
					if (attentionView != null) {
						attentionView.setSelected(false);
						attentionView.setClickable(false);
					}
				}

				@Override
				public void onFail(String msg, int userId, int resType, int id) {
					if (attentionView != null) {
						attentionView.setSelected(false);
					}
				}
			});
			listener.onAttentionClick(userId, 0);
		}
	}

	/**
	 * Opens the uploader's profile through CommonUserHeadClickListener, labelled with the detail
	 * page for logging; also reused by the title author strip.
	 */
	private class UserHeadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mPicData instanceof VideoData) {
				CommonUserHeadClickListener listener = new CommonUserHeadClickListener();
				listener.setLogPage("壁纸详情").onUserHeadClick(mActivity, ((VideoData) mPicData).getUserData());
			} else if (mPicData instanceof WallpaperData) {
				CommonUserHeadClickListener listener = new CommonUserHeadClickListener();
				listener.setLogPage("壁纸详情").onUserHeadClick(mActivity, ((WallpaperData) mPicData).getUserData());
			}
		}
	}

	private class AdminTopicLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// For admin accounts a long press on download opens AddTopicDataDialog for the current
			// item.
			if (WallpaperLoginUtils.getInstance().isAdmin()) {
				if (mPicData != null) {
					AddTopicDataDialog dialog = new AddTopicDataDialog(WallpaperActivity.this, mPicData);
					dialog.show();
					return true;
				}
			}
			// Returning false when no dialog was shown leaves the press unconsumed, so releasing
			// it still triggers the download click.
			return false;
		}
	}

	private class AdminLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
				AdminUtil.dataAddToList(mActivity, mPicData);
				return true;
			}
			return false;
		}
	}

	/**
	 * Static callback holding only the list id. It re-broadcasts the fetched detail as
	 * event_update_res_detail, where update checks list id, type and item id. A video flag of 1
	 * maps to VIDEO, anything else to PIC.
	 */
	private static class DetailFetchCallback implements HttpCallback<MediaData> {
		private int listId;

		public DetailFetchCallback(int listId) {
			this.listId = listId;
		}

		@Override
		public void onSuccess(ApiResponse<MediaData> response) {
			Bundle bundle = new Bundle();
			bundle.putInt("key_list_id", listId);
			bundle.putString("key_comment_type", (response.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO.name() : CommentList.COMMENT_TYPE.PIC.name()));
			bundle.putParcelable("key_data", response.getData());
			EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
		}

		/**
		 * Failures are ignored, so the id is not added to refreshedIds and the next visit to the
		 * item fetches again.
		 */
		@Override
		public void onFail(String errorMessage, int errorCode) {
		}
	}

	/**
	 * 拉取作者、评论、点赞等资源详情
	 */
	private void fetchResDetail() {
		// 如果已经存在，不去拉取最新的，避免过多的网络请求
		if (mPicData == null || (refreshedIds != null && refreshedIds.contains(mPicData.getDataid()))) {
			return;
		}

		// Items without a positive server id are never fetched.
		if (mPicData.getDataid() > 0) {
			if (mPicData instanceof VideoData) {
				AppDepend.Ins.provideDataManager().getVideoResDetail(String.valueOf(mPicData.getDataid())).enqueue(new DetailFetchCallback(listId));
			} else if (mPicData instanceof WallpaperData) {
				AppDepend.Ins.provideDataManager().getPicResDetail(String.valueOf(mPicData.getDataid())).enqueue(new DetailFetchCallback(listId));
			}
		}
	}

	/**
	 * 刷新点赞、踩的数目和状态
	 */
	void refreshPraiseDiss() {
		if (mPicData == null || praiseLayout == null || dissLayout == null
				|| praiseNumText == null || dissNumText == null)
			return;

		// 点赞
		if (mPicData.getDataid() <= 0) {
			// Items without a server id hide both buttons; in modes other than normal, visibility
			// is left to updateModeViews and only counts and listeners change.
			praiseLayout.setVisibility(View.GONE);
			dissLayout.setVisibility(View.GONE);
		} else {
			if (isNormalMode()) {
				praiseLayout.setVisibility(View.VISIBLE);
				dissLayout.setVisibility(View.VISIBLE);
			}
		}
		IPraiseAndDissClickListener.RES resType;
		int suid;
		if (mPicData instanceof WallpaperData) {
			praiseNumText.setText(ConvertUtils.convertToWCount(((WallpaperData)mPicData).praisenum));
			dissNumText.setText(ConvertUtils.convertToWCount(((WallpaperData)mPicData).dissnum));
			resType = IPraiseAndDissClickListener.RES.PIC;
			suid = ((WallpaperData) mPicData).suid;
		} else if (mPicData instanceof VideoData) {
			praiseNumText.setText(ConvertUtils.convertToWCount(((VideoData)mPicData).praisenum));
			dissNumText.setText(ConvertUtils.convertToWCount(((VideoData)mPicData).dissnum));
			resType = IPraiseAndDissClickListener.RES.VIDEO;
			suid = ((VideoData) mPicData).suid;
		} else {
			return;
		}

		// Selected state comes from CommonPraiseAndDissClickListener.hasPraiseAndDiss for this
		// type, resource type and id.
		praiseLayout.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, resType, mPicData.getDataid()));
		praiseLayout.setOnClickListener(new PraiseDissClickListener(IPraiseAndDissClickListener.TYPE.PRAISE, resType, mPicData.getDataid(), suid, listId));

		dissLayout.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, resType, mPicData.getDataid()));
		dissLayout.setOnClickListener(new PraiseDissClickListener(IPraiseAndDissClickListener.TYPE.DISS, resType, mPicData.getDataid(), suid, listId));
	}

	/**
	 * 刷新当前显示视频的作者信息
	 */
	void refreshAuthor() {
		// Returns early if any of the views it sets is missing.
		if (mPicData == null || userHeadLayout == null || attentionView == null || authorImage == null || authorLayout == null) return;
		String picUrl = null;
		String uName = null;
		boolean isFollowed = false;
		int suid = -1;

		if (mPicData instanceof  VideoData) {
			suid = ((VideoData) mPicData).suid;
			picUrl = ((VideoData) mPicData).user_pic_url;
			uName = ((VideoData) mPicData).uname;
		} else if (mPicData instanceof WallpaperData) {
			suid = ((WallpaperData)mPicData).suid;
			picUrl = ((WallpaperData)mPicData).user_pic_url;
			uName = ((WallpaperData)mPicData).uname;
		}

		if (suid > 0 && mPicData.getDataid() > 0) {	// 如果id都不大于0，还显示作者好像是不对的
			if (isNormalMode()) {
				userHeadLayout.setVisibility(View.VISIBLE);
			}
			// In unlock mode the title author strip appears unless the uploader is the logged-in
			// user; tapping it logs originSuid when positive and then opens the same profile as
			// the avatar.
			boolean showAuthor = (mCurPageMode == PageMode.MODE_UNLOCK) && !WallpaperLoginUtils.getInstance().isCurrentUser(suid, null);
			if (showAuthor) {
				authorLayout.setVisibility(View.VISIBLE);
			} else {
				authorLayout.setVisibility(View.GONE);
			}
			WallpaperActivity.UserHeadClickListener userHeadListener = new WallpaperActivity.UserHeadClickListener();
			userHeadLayout.setOnClickListener(userHeadListener);
			authorLayout.setOnClickListener(v -> {
				if (originSuid > 0) {
					UmengEvent.logDetailUnlockPageAuthorClick(String.valueOf(originSuid));
				}

				userHeadListener.onClick(v);
			});

			if (!StringUtils.isEmpty(picUrl)) {
				// Avatar options: disk cache only, RGB_565 for two bytes per pixel, exact scaling
				// and a default picture while loading; the same image goes to both avatar views.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(R.drawable.wallpaperdd_icon_default_author_square)
						.imageScaleType(ImageScaleType.EXACTLY).build();
				ImageLoaderUtils.displayListImage(picUrl, userHeadImage, options);
				ImageLoaderUtils.displayListImage(picUrl, authorImage, options);
			}

			if (mPicData instanceof WallpaperData) {
				isFollowed = ((WallpaperData) mPicData).is_followee;
			} else if (mPicData instanceof VideoData) {
				isFollowed = ((VideoData) mPicData).is_followee;
			}

			// The follow button shows only for another user who is not followed yet; otherwise it
			// is hidden and made unclickable.
			if (!WallpaperLoginUtils.getInstance().isCurrentUser(suid, null) && !isFollowed) {
				attentionView.setVisibility(View.VISIBLE);
				attentionView.setOnClickListener(new WallpaperActivity.AttentionClickListener());
			} else {
				// 自己或已关注时隐藏关注按钮
				attentionView.setVisibility(View.INVISIBLE);
				attentionView.setOnClickListener(null);
				attentionView.setClickable(false);
			}
		} else {
			// Without an uploader or server id all author controls are hidden and their clicks
			// removed.
			userHeadLayout.setVisibility(View.INVISIBLE);
			userHeadLayout.setOnClickListener(null);
			userHeadLayout.setClickable(false);
			attentionView.setOnClickListener(null);
			attentionView.setClickable(false);

			authorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新热门评论
	 */
	void refreshHotComment() {
		if (hotCommentAuthorText == null || hotCommentText == null) return;
		// Shows the first hot comment with its author as @name; both text and name are needed, and
		// the views are visible only in MODE_NORMAL.
		boolean show = isNormalMode();
		String text = null;
		String name = null;
		if (mPicData instanceof WallpaperData && ((WallpaperData) mPicData).hotcmt != null
				&& !((WallpaperData) mPicData).hotcmt.isEmpty()
				&& ((WallpaperData) mPicData).hotcmt.get(0) != null) {
			text = ((WallpaperData) mPicData).hotcmt.get(0).getText();
			if (((WallpaperData) mPicData).hotcmt.get(0).getUser() != null) {
				name = ((WallpaperData) mPicData).hotcmt.get(0).getUser().getName();
			}
		}
		if (mPicData instanceof VideoData && ((VideoData) mPicData).hotcmt != null
				&& !((VideoData) mPicData).hotcmt.isEmpty()
				&& ((VideoData) mPicData).hotcmt.get(0) != null) {
			text = ((VideoData) mPicData).hotcmt.get(0).getText();
			if (((VideoData) mPicData).hotcmt.get(0).getUser() != null) {
				name = ((VideoData) mPicData).hotcmt.get(0).getUser().getName();
			}
		}

		// A fetched item without a hot comment shows placeholder prompts; an item not fetched yet
		// hides both views until update brings its detail.
		if (text != null && name != null) {
			hotCommentText.setText(text);
			hotCommentAuthorText.setText(String.format("@%s", name));
		} else if (refreshedIds != null && refreshedIds.contains(mPicData.getDataid())) {
			// 已拉取过详情但没有热评
			hotCommentText.setText("我要抢热评");
			hotCommentAuthorText.setText("还没有热评哦");
		} else {
			show = false;
		}

		if (show) {
			hotCommentText.setVisibility(View.VISIBLE);
			hotCommentAuthorText.setVisibility(View.VISIBLE);
		} else {
			hotCommentText.setVisibility(View.GONE);
			hotCommentAuthorText.setVisibility(View.GONE);
		}

		// Tapping either hot comment view opens the comment page through commentLayout.
		if (hotCommentClickListener == null) {
			hotCommentClickListener = new HotCommentClickListener();
		}
		hotCommentText.setOnClickListener(hotCommentClickListener);
		hotCommentAuthorText.setOnClickListener(hotCommentClickListener);
	}

	/**
	 * 刷新商品（话题广告语）信息
	 */
	void setSingleScreenWallpaper() {
		// Shows the goods bar with the topic's ad slogan when there is one and the mode is normal;
		// no slogan clears the text and hides the bar.
		if (mPicData == null || goodsLayout == null || goodsNameText == null) return;
		MediaData.TopicListBean topicBean = null;
		if (mPicData instanceof WallpaperData) {
			topicBean = ((WallpaperData) mPicData).topic_list;
		} else if (mPicData instanceof VideoData) {
			topicBean = ((VideoData) mPicData).topic_list;
		}

		boolean hasSlogan;
		if (topicBean != null && !StringUtils.isEmpty(topicBean.getAd_slogan())) {
			goodsNameText.setText(topicBean.getAd_slogan());
			hasSlogan = true;
		} else {
			goodsNameText.setText("");
			hasSlogan = false;
		}

		goodsLayout.setVisibility(hasSlogan && isNormalMode() ? View.VISIBLE : View.GONE);
		if (goodsClickListener == null) {
			goodsClickListener = new GoodsClickListener();
		}
		goodsLayout.setOnClickListener(goodsClickListener);
	}

	/**
	 * 刷新评论数目，点击进入评论页面
	 */
	void refreshComment() {
		if (mPicData == null || commentLayout == null || commentNumText == null) return;
		// Items without a server id hide the comment button and keep their old listener.
		if (mPicData.getDataid() <= 0) {
			commentLayout.setVisibility(View.GONE);
			return;
		}
		if (isNormalMode()) {
			commentLayout.setVisibility(View.VISIBLE);
		}

		if (mPicData instanceof WallpaperData) {
			commentNumText.setText(ConvertUtils.convertToWCount(((WallpaperData) mPicData).commentnum));
		} else if (mPicData instanceof VideoData) {
			commentNumText.setText(ConvertUtils.convertToWCount(((VideoData) mPicData).commentnum));
		}

		// The listener reads mPicData at tap time, so it opens the comment page of the item on
		// screen with its type and the list id.
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommentList.COMMENT_TYPE type;
				PostData data;
				if (mPicData instanceof WallpaperData) {
					type = CommentList.COMMENT_TYPE.PIC;
					data = ConvertUtils.convertToPostData((WallpaperData) mPicData);
				} else if (mPicData instanceof VideoData) {
					type = CommentList.COMMENT_TYPE.VIDEO;
					data = ConvertUtils.convertToPostData((VideoData) mPicData);
				} else {
					return;
				}
				PostDetailActivity.start(mActivity, data, listId, type, mSexy);
			}
		});
	}

	private class GoodsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ignored while the bar is hidden; otherwise opens the topic detail and logs the topic
			// name and id.
			if (mPicData == null || goodsLayout.getVisibility() != View.VISIBLE) {
				return;
			}

			MediaData.TopicListBean bean = null;
			if (mPicData instanceof WallpaperData) {
                bean = ((WallpaperData) mPicData).topic_list;
            } else if (mPicData instanceof VideoData) {
                bean = ((VideoData) mPicData).topic_list;
            }
			if (bean != null) {
                TopicDetailActivity.start(WallpaperActivity.this, bean.getId(), bean.getName(), TopicConstant.PAGE_SRC_DETAIL);
                HashMap<String, String> map = new HashMap<>();
                map.put("click", "click");
                map.put("name", bean.getName());
                map.put("id", String.valueOf(bean.getId()));
                UmengEvent.logDetailGoodsCarClick(map);
            }
		}
	}

	/**
	 * performClick runs commentLayout's listener, so hot comments open the same comment page;
	 * nothing happens if that view is missing.
	 */
	private class HotCommentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (commentLayout != null) {
				// 直接点击进评论页面
				commentLayout.performClick();
			}
		}
	}

	/* 显示视频加载广告 */
	private void showLoadingAd(){
	    // Marks the current item as the one holding the loading ad, which makes canPlay false
	    // until a close callback runs.
	    loadingAdPos = picNo;
		loadingAdClosed = false;

		// The ad object and its listener are built only once per screen; later calls just show the
		// ad for the new item.
		if (loadingNativeAd == null) {
			rootLayout.setLoadingAdContainer(loadingClickDisableLayout);

			loadingNativeAd = new VideoLoadingNativeAd("壁纸展示页面");

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingAdLayout.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = loadingNativeAd.getAdSize().getWidth();
				layoutParams.height = loadingNativeAd.getAdSize().getHeight();
				// Centres the ad vertically, 10dp higher: screen height 2000, ad height 600 and 30
				// pixels for 10dp give a top margin of 1000 - 300 - 30 = 670.
				layoutParams.topMargin = ScreenUtils.getScreenHeight() / 2 - layoutParams.height / 2 - CommonUtils.dip2px(10);
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

				loadingAdLayout.setLayoutParams(layoutParams);
			}

			loadingNativeAd.setLoadingNativeAdListener(new VideoLoadingNativeAd.ILoadingAdListener() {
				@Override
				public void onDismiss() {
					// Both close callbacks mark the ad closed and start the video if it is already
					// prepared; onDismiss removes the click blocker only then, forceClosed removes
					// it in every case.
					loadingAdClosed = true;
					if (imageSlider != null && videoPrepared) {
                        if (loadingClickDisableLayout != null) {
                            loadingClickDisableLayout.setVisibility(View.GONE);
                        }
						imageSlider.playVideo();
					}
				}

				@Override
				public void forceClosed() {
					loadingAdClosed = true;
					if (loadingClickDisableLayout != null) {
						loadingClickDisableLayout.setVisibility(View.GONE);
					}
					if (imageSlider != null && videoPrepared) {
						imageSlider.playVideo();
					}
				}

				@Override
				public void onShow() {
					// While the ad shows, the click blocker is raised and, with
					// loading_ad_slide_enable at 1, rootLayout passes events to both the ad and
					// the slider.
					if (loadingClickDisableLayout != null) {
						loadingClickDisableLayout.setVisibility(View.VISIBLE);
						if (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_slide_enable"), 1) == 1) {
							rootLayout.clearEventDispatcher();
							rootLayout.addEventDispatcher(loadingAdLayout);
							rootLayout.addEventDispatcher(imageSlider);
						}
					}
				}
			});
		}

		// Runs for every video that needs the ad, passing picNo so the ad belongs to this item.
		loadingNativeAd.showNativeAd(mActivity, loadingAdLayout, picNo);
	}

	private void refreshUnlockText() {
		if (mPicData == null) {
			return;
		}
		if (originalUnlockLayout == null) {
			return;
		}
		// The label is set by media type only in unlock mode; in other modes the previous text
		// stays.
		if (mCurPageMode == PageMode.MODE_UNLOCK) {
			originalUnlockText.setText(isWallpaper() ? "观看广告解锁原图" : "观看广告解锁原视频");
		}
	}

}
