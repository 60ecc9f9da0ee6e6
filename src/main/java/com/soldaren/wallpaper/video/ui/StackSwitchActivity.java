package com.soldaren.wallpaper.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 无界面的中转页面：从插件等其它应用返回时启动它，把本应用的任务栈带到前台后立即关闭。
 */
public class StackSwitchActivity extends Activity {

	public static void start(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, StackSwitchActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
