/*
 * Builds the settings screen as a list whose rows are chosen once, when the adapter is created,
 * based on lock screen support and the device manufacturer. A tap on a row opens the matching
 * screen, clears the image cache or opens the app store page. Rows are identified by their label
 * text, so each row's action is found by comparing its label with the adapter's label constants.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.autochange.AutoChangeSettingsActivity;
import com.soldaren.wallpaper.ddlockscreen.DDLockSettingsActivity;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.WallpaperBaseFragment;
import com.soldaren.wallpaper.utils.WallpaperUtils;
import com.soldaren.wallpaper.video.LiveWallpaperSettingsActivity;

import java.util.ArrayList;

public class SettingsFragment extends WallpaperBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		// A new adapter is built each time the view is created, so the choice of rows is made
		// again at that point.
		View view = inflater.inflate(R.layout.wallpaperdd_settings_fragment_layout, container, false);
		ListView listView = (ListView)view.findViewById(R.id.settings_list);

		SettingsAdapter adapter = new SettingsAdapter();
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * Keeps two parallel lists, itemLabels and itemIcons, in which entries at the same index
	 * describe one row. Every add must pair a label with an icon, or rows get the wrong icon or
	 * getView indexes past the end of itemIcons.
	 */
	class SettingsAdapter extends BaseAdapter {

		private final String liveWallpaperLabel = "动态壁纸设置";
		private final String lockScreenLabel = "锁屏设置";
		private final String autoChangeLabel = "自动更换壁纸";
		private final String clearCacheLabel = "清除图片缓存";
		private final String hotGamesLabel = "热门游戏";
		private final String praiseLabel = "五星支持我们";
		private final String feedbackLabel = "用户反馈";
		private final String aboutLabel = "帮助关于";

		private ArrayList<String> itemLabels;
		private ArrayList<Integer> itemIcons;

		public SettingsAdapter() {
			itemLabels = new ArrayList<String>();
			itemIcons = new ArrayList<Integer>();

			// 总是显示“动态壁纸设置”
			itemLabels.add(liveWallpaperLabel);
			itemIcons.add(R.drawable.wallpaperdd_icon_livewallpaper_setting);

			// The lock screen row is added only when isLockScreenSupported() returns true.
			if (WallpaperUtils.isLockScreenSupported()) {
				itemLabels.add(lockScreenLabel);
				itemIcons.add(R.drawable.wallpaperdd_icon_ddlock_settings);
			}

			itemLabels.add(autoChangeLabel);
			itemIcons.add(R.drawable.wallpaperdd_icon_auto_setting);

			itemLabels.add(clearCacheLabel);
			itemIcons.add(R.drawable.wallpaperdd_icon_menu_clear_cache);

			// 小米手机不显示五星支持我们
			if (!WallpaperUtils.getManufacturer().contains("xiaomi")) {
				// The check is case-sensitive: the row is hidden only when the manufacturer string
				// contains lowercase "xiaomi".
				itemLabels.add(praiseLabel);
				itemIcons.add(R.drawable.wallpaperdd_icon_praise);
			}

			itemLabels.add(feedbackLabel);
			itemIcons.add(R.drawable.wallpaperdd_icon_menu_feedback);

			// With lock screen support on a device whose manufacturer string lacks "xiaomi" there
			// are 7 rows. When neither optional row is added there are 5.
			itemLabels.add(aboutLabel);
			itemIcons.add(R.drawable.wallpaperdd_icon_menu_aboutinfo);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return itemLabels.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Only a null convertView causes inflation. This list uses a single row layout, so any
			// recycled view already has the icon and name views.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				view = inflater.inflate(R.layout.wallpaperdd_setting_list_item, parent, false);
			} else {
				view = convertView;
			}

			ImageView icon = (ImageView)view.findViewById(R.id.setting_item_icon);
			TextView name = (TextView)view.findViewById(R.id.setting_item_name);

			icon.setImageResource(itemIcons.get(position));
			final String label = itemLabels.get(position);
			name.setText(label);

			// A new listener is set on every bind so that a recycled row acts on its current label
			// rather than the one it showed before.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This check stands apart from the else-if chain below. Since the labels are
					// all different, a tap still triggers only one action.
					if (liveWallpaperLabel.equals(label)) {
						activity.startActivity(new Intent(
								activity, LiveWallpaperSettingsActivity.class));
					}

					if (autoChangeLabel.equals(label)) {
						Intent intent = new Intent(activity, AutoChangeSettingsActivity.class);
						activity.startActivity(intent);
					} else if (lockScreenLabel.equals(label)) {
						activity.startActivity(new Intent(
								activity, DDLockSettingsActivity.class));
					} else if (clearCacheLabel.equals(label)) {
						WallpaperUtils.clearImageCache(activity);
					} else if (hotGamesLabel.equals(label)) {
						try {
							Intent i = new Intent(activity, GameListActivity.class);
							activity.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (praiseLabel.equals(label)) {
						// If no app handles the market scheme, startActivity throws, and a toast
						// tells the user that no suitable app store was found.
						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldaren.wallpaper"));
							activity.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "未找到合适的应用商店", Toast.LENGTH_SHORT).show();
						}
					} else if (feedbackLabel.equals(label)) {
						startActivity(new Intent(activity, FeedbackActivity.class));
					} else if (aboutLabel.equals(label)) {
						Intent intent = new Intent(activity, WallpaperAboutActivity.class);
						activity.startActivity(intent);
					}
				}
			});

			return view;
		}
	}
}
