/*
 * Builds the settings screen as a single list: onCreateView inflates the layout and attaches a
 * SettingsAdapter, whose constructor decides which rows exist from remote config, the lock-screen
 * flag and the app channel. Each row is an icon plus a title kept in two parallel lists. A click
 * is routed by comparing the row's title with the title fields, which opens a settings, feedback
 * or about activity, clears the cache, fires a VIEW intent, or asks the user to confirm logout.
 */
package com.soldaren.wallpaper.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.FeedbackActivity;
import com.soldaren.wallpaper.activity.WallpaperAboutActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.autochange.AutoChangeSettingsActivity;
import com.soldaren.wallpaper.ddlockscreen.DDLockSettingsActivity;
import com.soldaren.wallpaper.utils.AppSettings;
import com.soldaren.wallpaper.utils.AccountManager;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.video.LiveWallpaperSettingsActivity;

import java.util.ArrayList;

public class SettingsFragment extends WallpaperBaseFragment {
    /**
     * Attaches an empty argument Bundle; nothing in this class reads from it.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.wallpaperdd_settings_fragment_layout, container, false);
        ListView settingsListView = (ListView) view.findViewById(R.id.settings_list);
        settingsListView.setAdapter(new SettingsAdapter());
        return view;
    }

    /**
     * Rows are fixed in the constructor and never change afterwards, so getCount is just the list
     * size and no notifyDataSetChanged is needed.
     */
    class SettingsAdapter extends BaseAdapter {
        /**
         * Parallel to iconIds: index i of both lists describes row i, so every add below adds to
         * both lists together.
         */
        private ArrayList<String> titles;
        private ArrayList<Integer> iconIds;
        private final String liveWallpaperTitle = "视频桌面设置";
        private final String ddLockTitle = "";
        private final String autoChangeTitle = "自动更换壁纸";
        private final String clearCacheTitle = "";
        private final String praiseTitle = "五星支持我们";
        private final String feedbackTitle = "";
        private final String aboutTitle = "";
        private final String logoutTitle = "";

        public SettingsAdapter() {
            titles = new ArrayList<>();
            iconIds = new ArrayList<>();

            // The live wallpaper row is shown unless the "vwp_setting" config value converts to 0;
            // 3 is the fallback passed to ConfigUtils.toInt.
            boolean isLiveEnable = ConfigUtils.toInt(AppSettings.getInstance().getConfig("vwp_setting"), 3) != 0;
            if (isLiveEnable) {
                titles.add(liveWallpaperTitle);
                iconIds.add(R.drawable.wallpaperdd_icon_livewallpaper_setting);
            }

            // The lock screen row appears only when AppUtils does not report that feature as
            // disabled.
            if (!AppUtils.isDDLockDisabled()) {
                titles.add(ddLockTitle);
                iconIds.add(R.drawable.wallpaperdd_icon_ddlock_settings);
            }

            titles.add(autoChangeTitle);
            iconIds.add(R.drawable.wallpaperdd_icon_auto_setting);

            titles.add(clearCacheTitle);
            iconIds.add(R.drawable.wallpaperdd_icon_menu_clear_cache);

            if (!AppUtils.getChannel().contains("")) {
                titles.add(praiseTitle);
                iconIds.add(R.drawable.wallpaperdd_icon_praise);
            }

            titles.add(feedbackTitle);
            iconIds.add(R.drawable.wallpaperdd_icon_menu_feedback);

            titles.add(aboutTitle);
            iconIds.add(R.drawable.wallpaperdd_icon_menu_aboutinfo);

            titles.add(logoutTitle);
            iconIds.add(R.drawable.wallpaperdd_icon_logout);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Rows are not looked up through getItem or getItemId; each row view carries its own title
         * in the click listener set in getView.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView supplies one, so only the icon, the
            // text and the listener are rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_setting_list_item, parent, false);
            }
            ImageView itemIcon = (ImageView) convertView.findViewById(R.id.setting_item_icon);
            TextView itemName = (TextView) convertView.findViewById(R.id.setting_item_name);
            itemIcon.setImageResource(iconIds.get(position));
            final String title = titles.get(position);
            itemName.setText(title);

            // A new listener is set on every bind because a recycled view would otherwise keep the
            // listener, and so the title, of the row it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This check stands apart from the else-if chain below, so a title that
                    // matches liveWallpaperTitle is still compared against the later titles.
                    if (liveWallpaperTitle.equals(title)) {
                        activity.startActivity(new Intent(activity, LiveWallpaperSettingsActivity.class));
                    }

                    if (autoChangeTitle.equals(title)) {
                        Intent intent = new Intent(activity, AutoChangeSettingsActivity.class);
                        activity.startActivity(intent);
                    } else if (ddLockTitle.equals(title)) {
                        activity.startActivity(new Intent(activity, DDLockSettingsActivity.class));
                    } else if (clearCacheTitle.equals(title)) {
                        AppUtils.clearCache(activity);
                    } else if (praiseTitle.equals(title)) {
                        // Starting a VIEW intent throws ActivityNotFoundException when no app can
                        // handle it; the catch turns that into a short toast instead of a crash.
                        try {
                            activity.startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("")));
                        } catch (Exception e) {
                            com.google.a.a.a.a.a.a_2.b(e);
                            Toast.makeText(activity, "未找到合适的应用商店", Toast.LENGTH_SHORT).show();
                        }
                    } else if (feedbackTitle.equals(title)) { // 应用反馈
                        FeedbackActivity.start(activity);
                    } else if (aboutTitle.equals(title)) {
                        // 关于我们页面
                        Intent intent = new Intent(activity, WallpaperAboutActivity.class);
                        activity.startActivity(intent);
                    } else if (logoutTitle.equals(title)) { //退出登录
                        // Logout happens only from the dialog's positive button; the negative
                        // button has no listener, so it just closes the dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle(logoutTitle)
                                .setMessage("确认退出当前账号吗？")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(logoutTitle, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Signs out through the shared AccountManager singleton
                                        // and then confirms with a toast; the list itself is not
                                        // rebuilt.
                                        AccountManager.getInstance().logout();
                                        ToastUtils.show(activity, "成功退出登录！");
                                    }
                                })
                                .setNegativeButton("", null).show();
                    }
                }
            });

            return convertView;
        }
    }
}
