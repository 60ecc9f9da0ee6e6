/*
 * Lists privacy settings: one row per permission showing whether it is granted, then a
 * personalized-recommendation switch and an account-deletion row. Tapping a permission row opens
 * the matching system settings screen and remembers the row in pendingItem. onResume re-checks
 * only that row and redraws the list, so its label reflects what the user changed outside the app.
 * Permission rows are told apart by type, while the last two rows share type -1 and are told apart
 * by their title text.
 */
package com.soldaren.wallpaper.ui.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.core.permissioncompat.check.PermissionCheckUtil;
import com.soldaren.core.permissioncompat.lockscreen.PermissionSettingUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicySettingActivity extends BaseActivity {
	/**
	 * These titles also act as identifiers: both click handling and row binding compare against
	 * them, so editing the text affects behaviour as well as display.
	 */
	private final static String PERSONAL_RECOMMEND_TEXT = "允许壁纸多多个性化推荐";
	private final static String ACCOUNT_DESTROY_TEXT = "注销账号";
	/**
	 * The permission row last tapped. It is set before leaving for system settings and cleared in
	 * onResume once re-checked; null means there is nothing to refresh.
	 */
	private PolicySettingItem pendingItem;
	private PolicySettingAdapter adapter;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, PolicySettingActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaperdd_activity_policy_setting);

		initView();
	}

	private void onBackClick(View v) {
		finish();
	}

	private void initView() {
		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("隐私设置");
		topBar.setLeftBackClickListener(v -> onBackClick(v));

		RecyclerView recyclerView = findViewById(R.id.recycler_view);
		FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new PolicySettingAdapter(mActivity, new AdapterListData<>(buildPermissionItems()));
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				PolicySettingItem item = adapter.getListData(position);
				if (item == null) {
					return;
				}

				String title = item.title;
				// Matching is by title because both tail rows share type -1.
				if (StringUtils.equalsIgnoreCase(title, ACCOUNT_DESTROY_TEXT)) {
					AccountDestroyActivity.destroyAccount(mActivity);
				} else if (StringUtils.equalsIgnoreCase(title, PERSONAL_RECOMMEND_TEXT)) {
					//no op
				} else {
					// Stored before leaving the page so onResume can re-check this row when the
					// user comes back.
					pendingItem = item;

					// 7: 悬浮窗, 8: 应用通知, 9: 系统设置, 其余跳转应用设置页
					if (item.type == 7) {
						PermissionSettingUtil.manageFloatWindowPermission(mActivity);
					} else if (item.type == 8) {
						PermissionSettingUtil.managerNotificationListenerPermission(mActivity);
					} else if (item.type == 9) {
						PermissionSettingUtil.managerWriteSettingsPermission(mActivity);
					} else {
						PermissionSettingUtil.finalStartSetting(mActivity);
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
	}

	private List<PolicySettingItem> buildPermissionItems() {
		List<PolicySettingItem> items = new ArrayList<>();
		// Permission rows exist only on API 23 and above, where runtime permissions apply; on
		// older devices the list holds just the two trailing rows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			items.add(new PolicySettingItem(1, "允许壁纸多多访问存储权限", "查看详细: 存储权限使用规则"));
			items.add(new PolicySettingItem(2, "允许壁纸多多访问电话权限", "查看详细: 电话权限使用规则"));
			items.add(new PolicySettingItem(3, "允许壁纸多多访问相机权限", "查看详细: 相机权限使用规则"));
			items.add(new PolicySettingItem(4, "允许壁纸多多访问麦克风权限", "查看详细: 麦克风权限使用规则"));
			items.add(new PolicySettingItem(5, "允许壁纸多多访问通讯录权限", "查看详细: 通讯录权限使用规则"));
			items.add(new PolicySettingItem(6, "允许壁纸多多访问通话记录权限", "查看详细: 通话记录权限使用规则"));
			items.add(new PolicySettingItem(7, "允许壁纸多多访问悬浮窗权限（显示在其他应用上层）", "查看详细: 悬浮窗权限使用规则"));
			items.add(new PolicySettingItem(8, "允许壁纸多多读取应用通知权限", "查看详细: 应用通知权限使用规则"));
			items.add(new PolicySettingItem(9, "允许壁纸多多修改系统设置权限", "查看详细: 系统设置权限使用规则"));

			for (PolicySettingItem item : items) {
				// Computes each row's initial granted state before the adapter first shows the
				// list.
				refreshPermissionState(item);
			}
		}

		// The recommendation row's state comes from the stored preference, not from a permission
		// check; the account row has no enabled state.
		items.add(new PolicySettingItem(-1, PERSONAL_RECOMMEND_TEXT, "", AppDepend.Ins.provideDataManager().getPersonalRecommendEnable()));

		items.add(new PolicySettingItem(-1, ACCOUNT_DESTROY_TEXT, ""));

		return items;
	}

	@Override
	@SuppressLint("NotifyDataSetChanged")
	protected void onResume() {
		super.onResume();

		// Runs only after returning from a permission tap. The whole list is redrawn because the
		// row's position is not kept.
		if (pendingItem != null) {
			refreshPermissionState(pendingItem);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pendingItem = null;
		}
	}

	/**
	 * Derives enabled in one of two ways. Types 1–6 map to runtime permissions and count as
	 * granted only if every listed one is granted; for example, storage needs both read and write.
	 * Types 7–9 use dedicated special-permission checks, and any other type, such as -1, is left
	 * unchanged.
	 */
	private void refreshPermissionState(PolicySettingItem item) {
		if (item == null) {
			return;
		}

		List<String> permissions = new ArrayList<>();
		switch (item.type) {
			case 1:
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				break;
			case 2:
				permissions.add(Manifest.permission.READ_PHONE_STATE);
				break;
			case 3:
				permissions.add(Manifest.permission.CAMERA);
				break;
			case 4:
				permissions.add(Manifest.permission.RECORD_AUDIO);
				break;
			case 5:
				permissions.add(Manifest.permission.READ_CONTACTS);
				permissions.add(Manifest.permission.WRITE_CONTACTS);
				break;
			case 6:
				permissions.add(Manifest.permission.READ_CALL_LOG);
				break;
			case 7:
				// Below API 23, enabled keeps whatever value it already had.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					item.enabled = PermissionCheckUtil.checkDrawOverlaysPermission(mActivity);
				}
				break;
			case 8:
				item.enabled = PermissionCheckUtil.checkNotificationListenerEnable(mActivity);
				break;
			case 9:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					item.enabled = PermissionCheckUtil.checkWriteSettingsPermission(mActivity);
				}
				break;
			default:
				break;
		}

		// The list stays empty for types 7–9, so the results of their special checks are not
		// overwritten here.
		if (permissions.size() > 0) {
			boolean granted = true;
			for (String permission : permissions) {
				int denied = ContextCompat.checkSelfPermission(mActivity, permission);
				if (denied != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			item.enabled = granted;
		}
	}

	/**
	 * Row model whose enabled field is changed in place by refreshPermissionState and by the
	 * recommendation switch, and then redrawn from the model.
	 */
	private static class PolicySettingItem {
		public int type; // 权限类型
		public String title; //标题
		public String desc; //描述
		public boolean enabled; //是否开启


		public PolicySettingItem(int type, String title, String desc) {
			this.type = type;
			this.title = title;
			this.desc = desc;
		}

		public PolicySettingItem(int type, String title, String desc, boolean enabled) {
			this.type = type;
			this.title = title;
			this.desc = desc;
			this.enabled = enabled;
		}
	}

	/**
	 * Each row is bound in one of three ways chosen by title: account deletion, the recommendation
	 * switch, or a permission row with a status label.
	 */
	private static class PolicySettingAdapter extends CommonAdapter<PolicySettingItem> {

		public PolicySettingAdapter(Activity activity, @NonNull AdapterData<PolicySettingItem> listData) {
			super(activity, listData, R.layout.wallpaperdd_item_policy_setting);
		}

		@Override
		protected void convert(ViewHolder holder, PolicySettingItem item, int position) {
			holder.setText(R.id.setting_name_tv, item.title);
			// The description link appears only when desc is non-empty, so the two trailing rows
			// (desc "") have none.
			if (!StringUtils.isEmpty(item.desc)) {
				holder.setText(R.id.setting_desc_tv, item.desc);
				holder.setVisible(R.id.setting_desc_tv, true);

				holder.setOnClickListener(R.id.setting_desc_tv, v -> onDescriptionClick(item, v));
			} else {
				holder.setVisible(R.id.setting_desc_tv, false);
			}
			if (StringUtils.equalsIgnoreCase(item.title, ACCOUNT_DESTROY_TEXT)) {
				// The account row hides the switch and shows an empty status text.
				holder.setVisible(R.id.switch_btn, false);

				holder.setVisible(R.id.setting_enable_tv, true);
				holder.setText(R.id.setting_enable_tv, "");
			} else if (StringUtils.equalsIgnoreCase(item.title, PERSONAL_RECOMMEND_TEXT)){
				holder.setVisible(R.id.switch_btn, true);
				holder.setVisible(R.id.setting_enable_tv, false);
				holder.setSelected(R.id.switch_btn, item.enabled);
				holder.setOnClickListener(R.id.switch_btn, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rapid repeated taps are ignored.
						if (CommonUtils.isFastClick()) {
							return;
						}
						// Flips the model, the view and the stored preference immediately, then
						// sends the request with a null callback, so the local value does not
						// depend on the server's answer.
						item.enabled = !item.enabled;
						holder.setSelected(R.id.switch_btn, item.enabled);
						AppDepend.Ins.provideDataManager().setPersonalRecommendEnable(item.enabled);
						AppDepend.Ins.provideDataManager().personalRecommend(item.enabled).enqueue(null);
					}
				});
			} else {
				holder.setVisible(R.id.switch_btn, false);

				holder.setVisible(R.id.setting_enable_tv, true);
				// Permission rows show "已设置" when granted and "去设置" otherwise.
				holder.setText(R.id.setting_enable_tv, item.enabled ? "已设置" : "去设置");
			}
		}

		private void onDescriptionClick(PolicySettingItem item, View v) {
			if (CommonUtils.isFastClick()) {
				return;
			}

			// The query carries item.type, so the details page matches the row's permission number
			// (1–9).
			String url = "http://serv.app-host.example/wallpaper/privacy_permission_wp.php?permission=" + item.type;
			WebViewActivity.start(mActivity, url, "权限详情", false);
		}

	}
}
