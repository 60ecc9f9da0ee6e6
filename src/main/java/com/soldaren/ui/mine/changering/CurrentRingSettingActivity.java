/*
 * Hosts the ring-setting flow in the R.id.frag container: it starts with RingSettingFragment, and
 * when that fragment reports a chosen type through onChangeRing, it retitles the header and swaps
 * in a ChangeRingFragment carrying that type. The swap is put on the back stack so back returns to
 * the settings list, and the finished flag blocks swaps once onDestroy has run.
 */
package com.soldaren.ui.mine.changering;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;

public class CurrentRingSettingActivity extends BaseFragmentActivity implements RingSettingFragment.ChangRingListener{
	private TextView titleView;
	private ImageButton backButton;
	/**
	 * Set in onDestroy so a late onChangeRing callback does not start fragment transactions on a
	 * destroyed activity.
	 */
	private boolean finished;
	
	@Override
	public void onChangeRing(int type) {
		if (finished){
			return;
		}
		// Type 3 and unknown types leave the current title unchanged but still open the picker.
		switch (type){
			case 1:{
				titleView.setText(R.string.set_notification);
				break;
			}
			case 2:{
				titleView.setText(R.string.set_alarm);
				break;
			}
			case 0:{
				titleView.setText(R.string.set_ringtone);
				break;
			}
		}
		Fragment fragment = new ChangeRingFragment();
		Bundle bundle = new Bundle();
		// ChangeRingFragment reads this key to choose its lists.
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frag, fragment);
		// Lets back navigation pop to the RingSettingFragment rather than leaving the activity.
		fragmentTransaction.addToBackStack("changering");
		// Allows the commit even after state has been saved, at the cost of the transaction not
		// being restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_current_ring);
		finished = false;
		titleView = (TextView) this.findViewById(R.id.header_title);
		backButton = (ImageButton) this.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole activity outright instead of popping the back stack, even
				// while a picker is shown.
				finish();
			}
		});
		RingSettingFragment fragment = new RingSettingFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frag, fragment);
		// No back stack entry, so this fragment is the base that back navigation returns to.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	protected void onDestroy() {
		finished = true;
		super.onDestroy();
	}

}
