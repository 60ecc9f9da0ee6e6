/*
 * Hosts the settings fragment under a titled top bar and closes itself when a user-status event
 * reports a logout. The observer is registered while the top bar is set up and unregistered in
 * onDestroy.
 */
package com.soldaren.wallpaper.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;

@StatisticsPage("设置")
public class SettingsActivity extends SingleFragmentActivity<SettingsFragment> implements Observer {

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initTopBar(DDTopBar topBar) {
		super.initTopBar(topBar);
		topBar.setTitle("设置");
		topBar.setLeftBackClickListener(v -> onBackClick(v));

		// Registration happens here, so this page listens only if the base class calls initTopBar.
		EventManager.getInstance().registerEvent("event_user_status_changed", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
	}

	private void onBackClick(View v) {
		finish();
	}

	@Override
	public void update(Observable obj, EventInfo arg) {
		if (StringUtils.equalsIgnoreCase(arg.getEventName(), "event_user_status_changed")) {
			Bundle bundle = arg.getBundle();
			if (bundle == null) {
				return;
			}
			// A missing key yields "", which matches no status; only "oper_logout", compared
			// without regard to case, finishes the page.
			String status = bundle.getString("key_user_status_changed", "");
			if ("oper_logout".equalsIgnoreCase(status)) {
				finish();
			}
		}
	}

	@Override
	protected SettingsFragment createFragment() {
		return SettingsFragment.newInstance();
	}

}
