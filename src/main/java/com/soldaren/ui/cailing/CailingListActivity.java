/*
 * Hosts a titled screen holding a list fragment of recommended rings. The ring list's parameter
 * comes from the first availability check in CommonUtils that passes. Leaving through the top-bar
 * back button or the back key stops the shared PlayerService before finishing, so playback started
 * from the list does not continue after the screen closes.
 */
package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.soldaren.base.bean.ListType;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerServiceUtil;

public class CailingListActivity extends BaseActivity {
	private static final String LOG_TAG = CailingListActivity.class.getSimpleName();

	private RingList ringList;


	private void stopAndFinish(){
		// The service may not be bound yet, so stop is skipped when the util returns null and the
		// activity still finishes.
		PlayerService ps= PlayerServiceUtil.getInstance().getService();
		if(ps!=null){
			ps.stop();
		}
		finish();
	}

	/**
	 * 返回按钮的点击事件响应。
	 */
	private void onBackClicked(View v){
		stopAndFinish();
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 标题
		setContentView(R.layout.ringtone_activity_ringlist);
		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("彩铃");
		topBar.setLeftBackClickListener(v -> onBackClicked(v));

		// 彩铃列表
		if (CommonUtils.canShowCMCailing()) {
			// The checks run in order and only the first that passes is used; if none passes,
			// ringList stays null and the content area is left without a fragment.
			ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
		} else if (CommonUtils.canShowCTCailing()) {
			ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "27", false, "");
		} else if (CommonUtils.canShowCUCailing()) {
			ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "26", false, "");
		}
		if (ringList != null) {
			DDListFragment fragment = new DDListFragment();
			fragment.setOnItemClickListener(new ListClickListener.RingClickListenter(this));
			fragment.setListAndAdapter(ringList, new RingListAdapter(this, true));
			// Allowing state loss lets the commit go through even if the activity's state has
			// already been saved, instead of throwing.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, fragment).commitAllowingStateLoss();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The event is still passed to super afterwards, so the default back handling also
			// runs after finish has been requested.
			stopAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
