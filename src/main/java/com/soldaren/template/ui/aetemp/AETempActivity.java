/*
 * Screen with a titled top bar whose back button finishes it, hosting an AETempFragment created
 * with a null argument in its content area; start launches it from a given context.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.template.R;

@StatisticsPage("AE模板页面")
public class AETempActivity extends BaseActivity {
	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	private void onBackClick(View view) {
		finish();
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, AETempActivity.class);
		context.startActivity(intent);
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_activity_ae_temp);
		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("DIY小视频");
		topBar.setLeftBackClickListener(this::onBackClick);
		AETempFragment fragment = AETempFragment.newInstance(null);
		// commitAllowingStateLoss lets the transaction run even after state has been saved, at the
		// risk of losing it if the activity is later restored from that state.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_fl,fragment)
				.commitAllowingStateLoss();
	}
}
