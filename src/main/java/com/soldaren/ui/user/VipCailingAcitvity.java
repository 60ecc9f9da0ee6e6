/*
 * Shows a ring list in a DDListFragment, filled from a list_ring_recommon RingList with the
 * argument "21", and hands item taps to RingClickListenter. The back button finishes the screen,
 * and onDestroy stops the player service.
 */
package com.soldaren.ui.user;

import android.os.Bundle;
import android.view.View;

import com.soldaren.base.bean.ListType;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerServiceUtil;

public class VipCailingAcitvity extends BaseFragmentActivity {
	private DDListFragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_cailing);
		// The fragment comes from the layout, so this lookup has to follow setContentView.
		listFragment = (DDListFragment)getSupportFragmentManager().findFragmentById(R.id.vipcaiing_frag);
		listFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(this));
		listFragment.setListAndAdapter(new RingList(ListType.LIST_TYPE.list_ring_recommon, "21", false, ""), new RingListAdapter(this));

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止播放
		PlayerService ps = PlayerServiceUtil.getInstance().getService();
		// The service can be null, so stop is called only when one exists; this keeps playback
		// from continuing after the screen closes.
		if (ps != null)
			ps.stop();
	}
}
