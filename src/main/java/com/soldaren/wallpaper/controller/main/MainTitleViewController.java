/*
 * Drives the main screen's title bar: it finds the bar's child views under a given root, applies
 * skin resources to them, and wires the search, coin shop and message entries to their activities.
 * initView must run first, because it stores the views in fields that every other method reads,
 * and destroy clears those fields again. The shop dot compares a server-configured message id with
 * the last id the data manager stored, and a shop click saves that id. updateTitleView switches
 * the bar and its background for each tab's id.
 */
package com.soldaren.wallpaper.controller.main;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.parser.SystemMessageParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.main.BaseHomeFragment;
import com.soldaren.wallpaper.ui.search.SearchActivity;
import com.soldaren.wallpaper.user.UserMessageActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 主界面标题栏View的控制器
 */

public class MainTitleViewController{

	private View rootView;
	private ImageView titleBgImageView;
	private View statusBarView;
	private View shopIconView;
	private View messageIconView;
	private View shopDotView;
	private View messageDotView;
	/**
	 * Id of the server message behind the shop dot; it stays 0 until setupShopEntry finds a newer
	 * message, and onShopClicked only stores it when it is above 0.
	 */
	private long interstitialMsgId;

	public MainTitleViewController() {
	}

	/**
	 * 设置金币商城入口的红点以及点击事件
	 */
	private void setupShopEntry(Activity activity) {
		shopIconView.setOnClickListener(view -> onShopClicked(activity, view));

		// The dot shows only when the config string is non-empty, parses to a message, and that
		// message's id is above the stored id; e.g. stored 5 and message 7 shows it, while stored
		// 7 and message 7 does not.
		String interstitialMsgStr = ServerConfig.getString("interstitial_msg", "");
		if (!StringUtils.isEmpty(interstitialMsgStr)) {
			SystemMessageParse parse = new SystemMessageParse();
			UserSysMessageData message = parse.parse(interstitialMsgStr);
			long lastInterstitialMsgId = AppDepend.Ins.provideDataManager().getShopLastInterstitialMsgId();
			if((message != null) && (lastInterstitialMsgId < message.getId())) {
				interstitialMsgId = message.getId();
				if (shopDotView != null) {
					shopDotView.setVisibility(View.VISIBLE);
					// A tap on the dot is routed to the shop icon, so both taps share one path.
					shopDotView.setOnClickListener(this::onInterstitialDotClicked);
				}
			}
		}
	}

	private void onShopClicked(Activity activity, View view) {
		// Rapid repeat taps skip logging, navigation and id storage together.
		if (!CommonUtils.isFastClick()) {
			UmengEvent.logMainClick("红包");
			CoinShopActivity.start(activity);

			// Storing the id makes the next setupShopEntry see stored id equal to message id and
			// leave the dot hidden; the field is not reset, so later taps store the same id again.
			if(interstitialMsgId > 0){
				AppDepend.Ins.provideDataManager().setShopLastInterstitialMsgId(interstitialMsgId);
				if (shopDotView != null && shopDotView.getVisibility() != View.GONE) {
					shopDotView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 插屏通知红点的点击监听
	 * @param view view
	 */
	private void onInterstitialDotClicked(View view) {
		// performClick runs the shop icon's own listener, giving the dot the same fast-click
		// guard, logging and id recording.
		shopIconView.performClick();
	}

	private void setupMessageClick(Activity activity, View messageRl) {
		if (activity == null || messageRl == null) {
			return;
		}

		// The dot state is read once here; later changes need another call to
		// updateMessageDotView.
		updateMessageDotView();
		messageRl.setOnClickListener(view -> {
			if (!CommonUtils.isFastClick()) {
				UmengEvent.logMainClick("消息");
				UserMessageActivity.start(activity);
			}
		});
	}

	private void setupSearchClick(Activity activity, View searchLl, TextView searchTv) {
		if (searchLl != null && searchTv != null) {
			// The search hint comes from server config, with the fallback used when the key is
			// absent.
			String searchDefaultWord = ServerConfig.getString("default_search_keyword", "搜图");
			searchTv.setText(searchDefaultWord);
			searchLl.setOnClickListener(view -> {
				if (!CommonUtils.isFastClick()) {
					UmengEvent.logMainSearchClick();
					SearchActivity.start(activity);
				}
			});
		}
	}

	private void applyStatusBarPadding() {
		// Called only through statusBarView.post in initView, so it runs later on the main thread
		// rather than during initView itself.
		CommonUtils.setStatusBarPaddingAndHeight(statusBarView);
	}

	/**
	 * After this, updateTitleView and updateMessageDotView hit their null checks and do nothing,
	 * and getMessageView returns null.
	 */
	public void destroy() {
		rootView = null;
		titleBgImageView = null;
		statusBarView = null;
		shopIconView = null;
		messageIconView = null;
		shopDotView = null;
		messageDotView = null;
	}

	public View getMessageView() {
		return messageIconView;
	}

	public void initView(Activity activity, View rootView) {
		// With a null argument nothing is bound, so every view field keeps its previous value.
		if (activity == null || rootView == null) {
			return;
		}

		this.rootView = rootView;

		// 搜索
		View searchLl = rootView.findViewById(R.id.search_ll);
		View searchIcon = rootView.findViewById(R.id.search_iv);
		TextView searchTv = (TextView) rootView.findViewById(R.id.search_tv);

		View messageRl = rootView.findViewById(R.id.message_rl);

		shopIconView = rootView.findViewById(R.id.shop_iv);
		shopDotView = rootView.findViewById(R.id.shop_dot_view);

		statusBarView = rootView.findViewById(R.id.status_bar);

		titleBgImageView = (ImageView) rootView.findViewById(R.id.title_bg_iv);

		messageIconView = rootView.findViewById(R.id.message_iv);
		messageDotView = rootView.findViewById(R.id.message_dot_view);

		// Posted rather than called directly, so the padding is applied in a later main-thread
		// pass.
		statusBarView.post(this::applyStatusBarPadding);

		// 皮肤设置.
		SkinManager skinManager = SkinManager.getInstance();
		skinManager.setImageDrawable(titleBgImageView, "head_bg");
		skinManager.setDrawableColor(searchIcon, "icon_search_color");
		skinManager.setTextViewColor(searchTv, "search_text_color_hint");
		skinManager.setViewBackgroundDrawable(searchLl, "search_bg_color");
		skinManager.setImageDrawable(shopIconView, "search_bar_coin");
		skinManager.setImageDrawable(messageIconView, "search_bar_message");
		skinManager.setViewAlpha(shopIconView, "alpha_search_bar_coin");
		skinManager.setViewAlpha(messageIconView, "alpha_search_bar_message");

		// These setup calls must come after the lookups above, since setupShopEntry uses
		// shopIconView without a null check.
		setupShopEntry(activity);
		setupSearchClick(activity, searchLl, searchTv);
		setupMessageClick(activity, messageRl);
	}

	/**
	 * 刷新消息红点的显示情况
	 */
	public void updateMessageDotView() {
		if (messageDotView != null) {
			// The dot shows for a new message-center message, or when the promotion dot flag is
			// set and an interstitial message is configured.
			boolean hasMessage = (MessageManager.getInstance().hasMessageCenterNewMessage() ||
					(AppDepend.Ins.provideDataManager().getPromotionMsgDotShow() && !StringUtils.isEmpty(ServerConfig.getString("interstitial_msg", ""))));
			messageDotView.setVisibility(hasMessage ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 不同的Fragment显示不同的顶部View
	 * @param data fragment的分类信息
	 */
	public void updateTitleView(TabFragmentData data) {
		if (data == null) {
			return;
		}
		if (rootView == null || titleBgImageView == null) {
			return;
		}

		// Tab id 3 hides the whole bar; id 1 ties the background to the home list's scroll; every
		// other id gets a visible white background.
		if (data.getId() == 3) {// id为3的页面隐藏顶部标题栏
			if (rootView.getVisibility() != View.GONE) {
				rootView.setVisibility(View.GONE);
			}
		} else {
			if (rootView.getVisibility() != View.VISIBLE) {
				rootView.setVisibility(View.VISIBLE);
			}

			if (data.getId() == 1) {// 首页显示特殊处理
				Fragment fragment = data.getInstance();
				// 首页列表有滑动的时候显示背景颜色,否则不显示
				if (fragment instanceof BaseHomeFragment
						&& Math.abs(((BaseHomeFragment) fragment).getVerticalOffset()) > 0) {
					// The colour is set only when visibility changes, so a repeat call in the same
					// state changes nothing.
					if (titleBgImageView.getVisibility() != View.VISIBLE) {
						titleBgImageView.setVisibility(View.VISIBLE);
						titleBgImageView.setBackgroundColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_white));
					}
				} else {
					if (titleBgImageView.getVisibility() != View.INVISIBLE) {
						titleBgImageView.setVisibility(View.INVISIBLE);
						titleBgImageView.setBackgroundColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_color_transparent));
					}
				}
			} else {// 其它列表全部默认为白色背景
				if (titleBgImageView.getVisibility() != View.VISIBLE) {
					titleBgImageView.setVisibility(View.VISIBLE);
					titleBgImageView.setBackgroundColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_white));
				}
			}
		}
	}
}
