/*
 * Hosts the popular original-author list: a title bar whose back button finishes the page, shown
 * above an OriginAuthorListFragment placed in the content container.
 */
package com.soldaren.wallpaper.ui.original;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;

/**
 * 原创作者页面
 */
@StatisticsPage("原创作者页面")
public class OriginAuthorActivity extends BaseActivity {
	private final static String PAGE_TITLE = "原创作者";// 页面标题
	
	/**
	 * 启动原创作者页面
	 *
	 * @param context context
	 */
	public static void start(Activity context) {
		// Takes no extras and checks no login, so every caller gets the same list.
		context.startActivity(new Intent(context, OriginAuthorActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_origin);
		findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
		((TextView) findViewById(R.id.title_name_tv)).setText(PAGE_TITLE);
		
		// A new fragment instance replaces whatever is in content_fl each time onCreate runs,
		// including when the Activity is recreated.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, OriginAuthorListFragment.newInstance()).commitAllowingStateLoss();
	}
}
