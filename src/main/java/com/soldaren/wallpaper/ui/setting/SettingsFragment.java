/*
 * Builds and handles the settings screen as a list of entries. Which entries appear depends on
 * server config, the app build, device support, the install source and login state. getSettingList
 * decides the entries and their order, onViewCreated gives that list to a SettingItemAdapter on
 * the ListView, and the click listener maps the tapped row back to its SettingItem and dispatches
 * on its title. Each title constant is the visible label, the key that picks the action and the
 * name sent to analytics. The list is built once each time the view is created.
 */
package com.soldaren.wallpaper.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.soldaren.callshow.CallShowSupport;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.base.adapter.BaseLvAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.callshow.CallshowSettingActivity;
import com.soldaren.wallpaper.video.lockscreen.LockScreenSettingActivity;
import com.soldaren.wallpaper.video.ui.LiveWallpaperSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment {
    /**
     * Each title is matched with equals in the click handler, so titles must stay distinct. With
     * two entries sharing the same text, both rows would run the first matching branch.
     */
    private static final String SETTING_LIVE_WALLPAPER = "视频桌面设置";
    private static final String SETTING_CALLSHOW = "来电秀设置";
    private static final String SETTING_LOCKSCREEN = "锁屏设置";
    private static final String SETTING_NOTIFICATION = "通知设置";
    private static final String SETTING_ACCOUNT = "账号设置";
    private static final String SETTING_PRIVACY = "隐私设置";
    private static final String SETTING_CLEAR_CACHE = "清除图片缓存";
    private static final String SETTING_PRAISE = "五星支持我们";
    private static final String SETTING_FEEDBACK = "用户反馈";
    private static final String SETTING_ABOUT = "帮助关于";
    private static final String SETTING_LOGOUT = "退出登录";
    private static final String SETTING_CHAT_BLACKLIST = "私信黑名单";

    /**
     * Created in onViewCreated and set to null in onDestroyView. The click listener checks it for
     * null before using it.
     */
    private SettingItemAdapter settingAdapter;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * The order of the adds is the display order, and a row's ListView position indexes straight
     * into this list through the adapter. Blacklist, feedback, privacy and about are always added;
     * every other entry depends on a condition.
     */
    public List<SettingItem> getSettingList() {
        List<SettingItem> settingList = new ArrayList<>();

        // Any converted value other than 0 shows the live wallpaper entry. The second argument, 3,
        // is nonzero, so only a config that converts to 0 hides it.
        int value = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
        if (value != 0) {
            settingList.add(new SettingItem(SETTING_LIVE_WALLPAPER, R.drawable.wallpaperdd_icon_setting_livewp));
        }

        // Needs both the wallpaper app build and call-show support on this device.
        if (BaseApplication.isWallpaperApp() && CallShowSupport.isSupport()) {
            settingList.add(new SettingItem(SETTING_CALLSHOW, R.drawable.wallpaperdd_icon_setting_callshow));
        }

        // Offered only in the wallpaper app, and hidden whenever CommonUtils.shouldHideLockscreen
        // returns true.
        if (!CommonUtils.shouldHideLockscreen() && BaseApplication.isWallpaperApp()) {
            settingList.add(new SettingItem(SETTING_LOCKSCREEN, R.drawable.wallpaperdd_icon_setting_ddlock));
        }

        // Listed even when logged out; the click handler sends logged-out users to login instead.
        settingList.add(new SettingItem(SETTING_CHAT_BLACKLIST, R.drawable.wallpaperdd_icon_setting_black));

        // Notification settings need both the wallpaper app and a logged-in user, while the
        // account entry below needs only login.
        if (BaseApplication.isWallpaperApp() && WallpaperLoginUtils.getInstance().isLogin()) {
            settingList.add(new SettingItem(SETTING_NOTIFICATION, R.drawable.wallpaperdd_icon_setting_notification));
        }

        if (WallpaperLoginUtils.getInstance().isLogin()) {
            settingList.add(new SettingItem(SETTING_ACCOUNT, R.drawable.wallpaperdd_icon_setting_account));
        }

        if (BaseApplication.isWallpaperApp()) {
            settingList.add(new SettingItem(SETTING_CLEAR_CACHE, R.drawable.wallpaperdd_icon_setting_clear_cache));
        }

        // The rating entry is left out when the install source string contains the marker checked
        // here.
        if (!CommonUtils.getInstallSrc().contains("xiaomi")) {
            settingList.add(new SettingItem(SETTING_PRAISE, R.drawable.wallpaperdd_icon_setting_praise));
        }

        settingList.add(new SettingItem(SETTING_FEEDBACK, R.drawable.wallpaperdd_icon_setting_feedback));
        settingList.add(new SettingItem(SETTING_PRIVACY, R.drawable.wallpaperdd_icon_setting_privacy));
        settingList.add(new SettingItem(SETTING_ABOUT, R.drawable.wallpaperdd_icon_setting_aboutinfo));

        // Logout comes last and is shown only to a logged-in user.
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            settingList.add(new SettingItem(SETTING_LOGOUT, R.drawable.wallpaperdd_icon_setting_logout));
        }

        return settingList;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager.
        View view = inflater.inflate(R.layout.wallpaperdd_settings_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter along with the view. A click that arrives after this sees null and
        // is ignored.
        settingAdapter = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.settings_list);

        // getSettingList runs here, so login and config state are read again each time the view is
        // created.
        settingAdapter = new SettingItemAdapter(getContext(), getSettingList());
        listView.setAdapter(settingAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps reported by isFastClick are dropped, so one tap does not start
                // the same screen twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                if (settingAdapter == null) {
                    return;
                }

                // The position maps to the adapter data in the same order getSettingList built it.
                // A null item is skipped.
                SettingItem item = settingAdapter.getData(position);
                if (item == null) {
                    return;
                }
                // Logged before dispatch, so every handled tap is recorded by its display title,
                // including blacklist taps that then go to login.
                UmengEvent.logSettingsItemClick(item.title);

                String title = item.title;
                // mActivity comes from BaseFragment, and every branch starts its screen or dialog
                // from it.
                if (SETTING_LIVE_WALLPAPER.equals(title)) {
                    mActivity.startActivity(new Intent(mActivity, LiveWallpaperSettingsActivity.class));
                } else if (SETTING_LOCKSCREEN.equals(title)) {
                    LockScreenSettingActivity.start(mActivity);
                } else if (SETTING_CALLSHOW.equals(title)) {
                    CallshowSettingActivity.start(mActivity);
                } else if (SETTING_CLEAR_CACHE.equals(title)) {
                    CommonUtils.showClearCacheDlg(mActivity);
                } else if (SETTING_PRAISE.equals(title)) {
                    // 跳转到应用商店中本应用的详情页面
                    try {
                        // Opens the store detail page for this package through a market URI. If no
                        // installed app handles that URI, startActivity throws, and a short toast
                        // is shown instead.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.soldaren.wallpaper")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort("未找到合适的应用商店");
                    }
                } else if (SETTING_FEEDBACK.equals(title)) {
                    FeedbackActivity.start(mActivity);
                } else if (SETTING_ABOUT.equals(title)) {
                    AboutActivity.start(mActivity);
                } else if (SETTING_LOGOUT.equals(title)) {
                    // 退出账号
                    new AlertDialog.Builder(mActivity)
                            .setTitle("提示")
                            .setMessage("确认退出当前账号吗？")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                                // Logout runs only on confirmation. The negative button has a null
                                // listener, so it just closes the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which){
                                    //点击确定按钮后的动作
                                    WallpaperLoginUtils.getInstance().logout();
                                    ToastUtils.showShort("成功退出登录");
                                }
                            })
                            .setNegativeButton("取消",null)
                            .show();
                } else if (SETTING_ACCOUNT.equals(title)) {
                    AccountSettingActivity.start(mActivity);
                } else if (SETTING_PRIVACY.equals(title)) {
                    PolicySettingActivity.start(mActivity);
                } else if (SETTING_NOTIFICATION.equals(title)) {
                    NotificationSettingActivity.start(mActivity);
                } else if (SETTING_CHAT_BLACKLIST.equals(title)) {
                    // The blacklist row is visible while logged out, so login is checked here. A
                    // logged-out user is routed to login and nothing else happens.
                    if (!WallpaperLoginUtils.getInstance().isLogin()) {
                        RouterManger.login(mActivity);
                        return;
                    }

                    // The chat service must be logged in before the blacklist screen opens.
                    // loginIM reports back either through error, with a message that is toasted,
                    // or through work once ready.
                    ChatHelper.getInstance().loginIM(new IChatCheckListener() {
                        @Override
                        public void error(String errStr) {
                            ToastUtils.showShort(errStr);
                        }

                        @Override
                        public void work() {
                            // work can run after the activity is gone, so ActivityUtils.isDestroy
                            // is checked before opening the screen.
                            if (!ActivityUtils.isDestroy(mActivity)) {
                                ChatComponent.Ins.service().openBlackManager(mActivity);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Row model: title is both the label and the dispatch key, and iconRes is a drawable resource
     * id.
     */
    private static class SettingItem {
        public String title;
        public int iconRes;

        public SettingItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /**
     * Binds every SettingItem into the same row layout, setting the name text and the icon.
     */
    private static class SettingItemAdapter extends BaseLvAdapter<SettingItem> {
        public SettingItemAdapter(Context context, List<SettingItem> datas) {
            super(context, datas);
        }

        @Override
        protected void convert(SettingItem data, ViewHolder holder, int pos, int type) {
            holder.setText(R.id.setting_item_name, data.title);
            holder.setImageResource(R.id.setting_item_icon, data.iconRes);
        }

        @Override
        protected int getLayoutId(int i) {
            return R.layout.wallpaperdd_setting_list_item;
        }
    }
}
