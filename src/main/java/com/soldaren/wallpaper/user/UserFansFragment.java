/*
 * Shows a paged, refreshable list of one user's fans and lets the viewer follow or unfollow each
 * fan inline. The list object and adapter come from getList and getAdapter and are driven by the
 * base list fragment. The user id and token come from the arguments that newInstance writes and
 * getList reads. Follow clicks go through AttentionClickListener: it updates the item
 * optimistically, calls the data manager, mirrors the result into the logged-in user's own
 * attention list and rebinds the row with a payload. Follow and unfollow events from elsewhere are
 * observed only between onPause and onResume.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserAttentionAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 用户的粉丝列表
 */
public class UserFansFragment extends BaseListFragment<UserAttentionList, UserAttentionAdapter> implements Observer {

	/**
	 * Bundle keys shared by newInstance and getList; both sides must use the same key for the id
	 * and token to be found again.
	 */
	private static final String userIdKey = "key_user_id";
	private static final String userUtokenKey = "key_user_utoken";

	private int userId;
	private String userUtoken;

	/**
	 * Set when the first load starts and cleared after the first non-cache result, so the extra
	 * network refresh in onSuccessRetrieveData happens at most once per start.
	 */
	private boolean awaitingInitialRefresh = false;

	/**
	 * Values go into the arguments Bundle rather than fields so getList can read them after the
	 * system recreates the fragment.
	 */
	public static UserFansFragment newInstance(int userId, String userUtoken) {
		Bundle bundle = new Bundle();
		bundle.putInt(userIdKey, userId);
		bundle.putString(userUtokenKey, userUtoken);
		UserFansFragment userFansFragment = new UserFansFragment();
		userFansFragment.setArguments(bundle);
		return userFansFragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// mAdapter is dereferenced here, so this must run after super.initViews has produced the
		// adapter.
		mAdapter.setOnAttentionClickListener(new AttentionClickListener());

		// Replaces the load-more footer with a view that only overrides its layout id.
		setLoadMoreView(new SimpleLoadMoreView() {
			@Override
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});

	}

	@Override
	protected void onActivityCreatedRetrieveData() {
		awaitingInitialRefresh = true;
		startRefreshing();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Also unregisters here, because onPause registers the observer and a view destroyed while
		// paused would otherwise stay registered.
		EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
		EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
	}

	@Override
	protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(v, holder, position);
		// When the list has no data for this position the click does nothing.
		UserAttentionData data = mList.getListData(position);
		if (data == null) {
			return;
		}
		// Copies the fan's id, name and picture into a fresh UserData for the detail screen; the
		// picture URL fills both pic and picurl.
		UserData pushlishUser = new UserData();
		pushlishUser.setSuid(data.getSuid());
		pushlishUser.setName(data.getUname());
		pushlishUser.setPic(data.getPicurl());
		pushlishUser.setPicurl(data.getPicurl());
		UserDetailActivity.start(mActivity, pushlishUser);
	}

	@Override
	protected void onLoadMoreFailedClick() {
		if (mList == null) {
			return;
		}
		// Retries by asking the list to retrieve data again rather than restarting the refresh.
		mList.retrieveData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Listening starts only while the fragment is paused, so changes made on another screen
		// reach this list; onResume stops it again.
		EventManager.getInstance().registerEvent("event_user_attention_add", this);
		EventManager.getInstance().registerEvent("event_user_attention_delete", this);
	}


	@Override
	public void onResume() {
		super.onResume();
		EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
		EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
	}


	@Override
	protected void onSuccessRetrieveData(boolean isCacheData) {
		super.onSuccessRetrieveData(isCacheData);
		// Cached results neither trigger the follow-up refresh nor clear the flag, so the first
		// network result is still checked.
		if (isCacheData) {
			return;
		}
		if (awaitingInitialRefresh) {
			// Example: onActivityCreatedRetrieveData sets the flag, a cache hit returns early,
			// then a result with isFromNet true starts one more refresh; the flag is cleared right
			// after, so the second result does not repeat it.
			if (mList.isFromNet()) {
				startRefreshing();
			}
		}
		awaitingInitialRefresh = false;
	}

	@Override
	public void update(Observable obj, EventInfo arg) {
		if ("event_user_attention_add".equalsIgnoreCase(arg.getEventName())
				|| "event_user_attention_delete".equalsIgnoreCase(arg.getEventName())) {
			if(mAdapter == null || mList == null) {
				return;
			}
			if(arg.getBundle() == null) {
				return;
			}
			int position = arg.getBundle().getInt("key_position");
			// Position only gates the update, and every row is rebound with the attention payload.
			// For example, with 10 rows, key_position 3 rebinds rows 0 to 9, while 10 or -1 does
			// nothing.
			if(position >= 0 && position < mList.getListSize()) {
				mAdapter.notifyItemRangeChanged(0, mList.getListSize(), "payloads_notify_attention_view");
			}
		}
	}

	@Override
	protected UserAttentionAdapter getAdapter() {
		return new UserAttentionAdapter(mActivity, mList);
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		// No native ad source is supplied for this list.
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_fans;
	}

	@Override
	protected UserAttentionList getList() {
		// Without arguments no list is built, and userId and userUtoken keep their defaults.
		if (getArguments() == null) {
			return null;
		}
		// Fields are filled here so they are set whenever the base class asks for the list.
		userId = getArguments().getInt(userIdKey);
		userUtoken = getArguments().getString(userUtokenKey);
		return WallpaperListManager.getInstance().getUserAttentionList(2,
				userId, userUtoken);
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	private class AttentionClickListener implements UserAttentionAdapter.OnAttentionClickListener {

		/**
		 * 处理关注/取消关注的点击逻辑
		 */
		@Override
		public void onAttentionClick(TextView attentionView, ProgressBar loadingView, final int position, final UserAttentionData attention) {
			// Rapid repeat taps are dropped before any state changes.
			if (CommonUtils.isFastClick()) {
				return;
			}

			if (attentionView == null || loadingView == null) {
				return;
			}
			// Either loading marker means a request for this item is still pending, so the click
			// is ignored until a callback resets temp to attention_status_loading_none.
			if (attention.getTemp().equalsIgnoreCase("attention_status_loading_add")
					|| attention.getTemp().equalsIgnoreCase("attention_status_loading_delete")) {
				return;
			}

			// Unfollowing asks for confirmation first; following sends its request at once.
			if (attention.isIs_followee()) {
				new DDAlertDialog.Builder(mActivity)
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.setMessage("您确定要取消关注吗？")
						.setLeftButton("确定", new DDAlertDialog.OnClickListener() {
							@Override
							public void onClick(DDAlertDialog dialog) {
								// The item is marked loading and shown as unfollowed before the
								// request returns; onFail restores is_followee to true.
								attention.setTemp("attention_status_loading_add");
								attention.setIs_followee(false);
								if (mAdapter != null) {
									mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
								}

								AppDepend.Ins.provideDataManager().deleteUserAttention(attention.getSuid())
										.enqueue(new HttpCallback<Void>() {
											@Override
											public void onSuccess(ApiResponse<Void> response) {
												attention.setTemp("attention_status_loading_none");
												UserData loginUser = WallpaperLoginUtils.getInstance().getUserData();
												attention.setIs_followee(false);
												// Removes the fan from the logged-in user's type 1
												// attention list so that list matches without
												// refetching.
												WallpaperListManager.getInstance()
														.getUserAttentionList(1,
																loginUser.getSuid(), loginUser.getUtoken())
														.deleteData(attention.getSuid());
												if (mAdapter != null) {
													mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
												}
												ToastUtils.showShort("已取消关注");
											}

											@Override
											public void onFail(String msg, int errorCode) {
												attention.setTemp("attention_status_loading_none");
												attention.setIs_followee(true);
												if (mAdapter != null) {
													mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
												}
												if (StringUtils.isEmpty(msg)) {
													ToastUtils.showShort("取消关注失败");
												} else {
													ToastUtils.showShort(msg);
												}
											}
										});
								// The dialog closes right after enqueueing, without waiting for
								// the response.
								dialog.dismiss();
							}
						})
						.setRightButton("取消", null)
						.show();
			} else {
				// Unlike unfollow, is_followee stays false until onSuccess, so only the loading
				// marker changes now.
				attention.setTemp("attention_status_loading_delete");
				if (mAdapter != null) {
					mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
				}
				AppDepend.Ins.provideDataManager().addUserAttention(attention.getSuid())
						.enqueue(new HttpCallback<UserAttentionData>() {
							@Override
							public void onSuccess(ApiResponse<UserAttentionData> response) {
								attention.setTemp("attention_status_loading_none");
								attention.setIs_followee(true);
								UserData loginUser = WallpaperLoginUtils.getInstance().getUserData();
								// The returned record is flagged as followed before it is added to
								// the logged-in user's type 1 attention list.
								response.getData().setIs_followee(true);
								WallpaperListManager.getInstance()
										.getUserAttentionList(1,
												loginUser.getSuid(), loginUser.getUtoken())
										.addData(response.getData());
								if (mAdapter != null) {
									mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
								}
								ToastUtils.showShort("已关注");
							}

							@Override
							public void onFail(String msg, int errorCode) {
								attention.setTemp("attention_status_loading_none");
								// -4: the server reports the user is already followed
								if (errorCode == -4) {
									attention.setIs_followee(true);
									if (mAdapter != null) {
										mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
									}
								}
								// Rebinds the row on every failure so the cleared loading marker
								// is shown.
								if (mAdapter != null) {
									mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
								}
								if (StringUtils.isEmpty(msg)) {
									ToastUtils.showShort("关注失败");
								} else {
									ToastUtils.showShort(msg);
								}
							}
						});
			}
		}
	}
}
