/*
 * Screen for the user's selfies: start() opens it with a list id in the LIST_ID extra, which a
 * hosted UserListFragment reads from this activity's intent, and the back icon finishes it.
 */
package com.soldaren.wallpaper.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;

public class UserSelfieActivity extends WallpaperBaseActivity {
	public static void start(Context context) {
		Intent intent = new Intent(context, UserSelfieActivity.class);
		// The fixed id is passed as it stands, and UserListFragment looks it up in
		// WallpaperListManager.
		intent.putExtra(UserListFragment.LIST_ID, 999999992);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaperdd_activity_myselfie);

		TextView titleTv;

		titleTv = (TextView) findViewById(R.id.title_name_tv);
		titleTv.setText("我的自拍");

		View backView = findViewById(R.id.title_back_iv);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
