/*
 * Builds the lock-screen settings page: onCreate works out the vendor flags once, then each setup
 * method fills one row of the layout. Rows that do not apply to the detected flags are hidden, and
 * the others get underlined text links that open a settings screen or a tutorial. Where the open
 * call returns true, a hint is shown through TopWindowTextService. The enable switch writes
 * PREF_ENABLE_DDLOCKSCREEN and starts or stops DDLockScreenService; that preference is read again
 * when the enable-changed event arrives through EventManager. onResume redraws the password row.
 */
package com.soldaren.lockscreen;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.lockscreen.utils.CommonUtils;

@StatisticsPage("锁屏设置")
public class DDLockSettingsActivity extends BaseActivity implements Observer {
    private static final String TAG = DDLockSettingsActivity.class.getSimpleName();
    /**
     * Int preference: 1 is written when the switch is turned on and 0 when it is turned off, and a
     * stored value of 0 or below is rewritten as 0 on read.
     */
    public static final String PREF_ENABLE_DDLOCKSCREEN = "PREF_ENABLE_DDLOCKSCREEN";

    /**
     * Int preference holding the chosen unlocker; 0 means none is chosen, and turning the lock on
     * stores 1 in that case.
     */
    public static final String PREF_CURRENT_DDLOCK_UNLOCKER = "pref_current_ddlock_unlocker";

    public static final String PREF_SUDOKU_PASSWORD = "pref_sudoku_password";
    /**
     * Int preference holding one of the PS_ codes below; refreshPasswordSetting turns the code
     * into the label on the password row.
     */
    public static final String PREF_PASSWORD_SETTING = "pref_password_setting";
    public static final int PS_NO_PASSWORD = 0;
    public static final int PS_SUDOKU_PASSWORD = 1;
    public static final int PS_NUMBER_PASSWORD = 2;

    /**
     * The setup methods read these flags at once to hide rows, and the click listeners read them
     * again on each click, so they must be set before the setup calls in onCreate.
     */
    private boolean isMiui = false;
    private boolean isEmui = false;
    private boolean isMeizu = false;
    private boolean isOppo = false;
    private boolean isVivo = false;
    /**
     * Only read when isEmui is true; it stays 0 on other devices.
     */
    private float emuiVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_setting_activity_layout);
        TextView topTitleTV = (TextView) findViewById(R.id.title_name_tv);
        topTitleTV.setText("锁屏设置");

        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Order matters: isMeizu and isVivo exclude isMiui, isEmui and isOppo, so those three must
        // be computed first. A meizu-brand device whose home launcher is com.miui.home gets isMiui
        // true and isMeizu false, so at most one of the brand-only flags overlaps the
        // launcher-based ones.
        isMiui = DeviceInfo.isMIUI(this);
        isEmui = DeviceInfo.isEMUI(this);
        if (isEmui) {
            emuiVersion = DeviceInfo.getEMUIVersion(this);
        }
        isOppo = DeviceInfo.isOppo(this);
        isMeizu = DeviceInfo.isMeizuDevice() && !isMiui && !isEmui && !isOppo;
        isVivo = DeviceInfo.isVivo() && !isMiui && !isEmui && !isOppo;
        DDLog.d(TAG, "isOppo = " + isOppo);
        // Each setup call decides visibility from the flags set above; the password row is left to
        // onResume.
        setupLockSwitch(); // 锁屏开关
        setupFloatingWindow(); // 悬浮窗设置
        setupCloseSystemLock(); // 关闭系统锁屏
        setupAutoStart(); // 打开自启动
        setupThirdPartyManage(); // 设置第三方，如手机管理、安全中心等
        setupTutorial(); // 查看详细教程
        // The same event name string is tested in update and removed in onDestroy, so all three
        // must stay identical.
        EventManager.getInstance().registerEvent("event_autochangelivewallpaper_lock_screen_enable_changed", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate, using the same event name and observer.
        EventManager.getInstance().unregisterEvent("event_autochangelivewallpaper_lock_screen_enable_changed", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a type chosen in ChoosePasswordTypeActivity shows when the user
        // comes back; it also sets the row's click listener again each time.
        refreshPasswordSetting();
    }

    @Override
    public void update(Observable obj, EventInfo info) {
        // The event payload is not used; the switch state comes from the preference, with the same
        // rule as the end of setupLockSwitch.
        if ("event_autochangelivewallpaper_lock_screen_enable_changed".equals(info.getEventName())) {
            final ImageButton lockSwitchButton = (ImageButton) findViewById(R.id.voice_switch_ib);
            int value = SPUtils.loadPrefInt(DDLockSettingsActivity.this, DDLockSettingsActivity.PREF_ENABLE_DDLOCKSCREEN, 0);
            // A stored -1, for example, is written back as 0 and shows the switch off; any
            // positive value shows it on and is left as is.
            if (value <= 0) {
                SPUtils.savePrefInt(DDLockSettingsActivity.this, DDLockSettingsActivity.PREF_ENABLE_DDLOCKSCREEN, 0);
                lockSwitchButton.setSelected(false);
            } else {
                lockSwitchButton.setSelected(true);
            }
        }
    }

    private void setupCloseSystemLock() {
        View rootView = findViewById(R.id.ddlock_close_syslock_layout);
        // 设置“关闭系统锁屏”为可点击的文本链接
        // 1、找到提示文字;
        if (isMeizu) {
            // The row is hidden, but its link and hint are still set up below, so they stay ready
            // if the row is shown again.
            rootView.setVisibility(View.GONE);
        }
        TextView linkTV = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn);
        linkTV.setText("点此关闭自带锁屏");
        // 2、添加下划线;
        linkTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 3、添加响应
        linkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are tested in this order, so the first true flag wins. Most branches show
                // the hint only when the open call returns true; isOppo and isVivo open the
                // "syslock" tutorial instead.
                if (isMiui) {
                    if (DDLockCommonUtils.openDeveloperOptions(DDLockSettingsActivity.this)) {
                        showTopWindowHint("打开「直接进入系统」\n完成后按返回键");
                    }
                } else if (isEmui) {
                    if (DDLockCommonUtils.openSystemLockSettings(DDLockSettingsActivity.this)) {
                        showTopWindowHint("请选择锁屏方式为：\n「不锁屏/无/关闭/停用」\n完成后点击手机返回键");
                    }
                } else if (isOppo) {
                    DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "syslock");
                } else if (isVivo) {
                    DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "syslock");
                } else {
                    if (DDLockCommonUtils.openSystemLockSettings(DDLockSettingsActivity.this)) {
                        showTopWindowHint("请选择锁屏方式为：\n「不锁屏/无/关闭/停用」\n完成后点击手机返回键");
                    }
                }
            }
        });
        TextView linkHint = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn_hint);
        linkHint.setText("必须关闭，否则会出现两次解锁的情况。");
    }

    private void setupThirdPartyManage() {
        View rootView = findViewById(R.id.ddlock_third_party_manage_layout);
        // The row is shown only when isOppo or isVivo is true; on other devices its views are left
        // untouched.
        if (!isOppo && !isVivo) {
            rootView.setVisibility(View.GONE);
        } else {
            TextView linkTV = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn);
            linkTV.setText("点此设置管理软件");
            // 2、添加下划线;
            linkTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // 3、添加响应
            linkTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOppo) {
                        DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "sysmgr");
                    } else if (isVivo) {
                        if (DDLockCommonUtils.openVivoCenter(DDLockSettingsActivity.this)) {
                            // The hint text includes the app name from CommonUtils.getAppName(),
                            // and it is shown only when openVivoCenter returns true.
                            showTopWindowHint("进入「手机清理」右上角「设置」或「白名单」\n在「白名单」内点击「" + CommonUtils.getAppName() + "」右边的小锁\n完成后按手机返回键");
                        }
                    }
                }
            });
            TextView linkHint = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn_hint);
            linkHint.setText("设置常用管理及软件的权限，以免锁屏被屏蔽。");
        }
    }

    private void setupAutoStart() {
        View rootView = findViewById(R.id.ddlock_auto_start_layout);
        // The row is shown for isEmui, isMiui, isOppo or isVivo; a device with only isMeizu set,
        // or with no flag set, gets it hidden.
        if (!isEmui && !isMiui && !isOppo && !isVivo) {
            rootView.setVisibility(View.GONE);
        } else {
            // 设置“允许自启动”为可点击的文本链接
            // 1、找到提示文字;
            TextView linkTV = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn);
            linkTV.setText("点此允许自启动");
            // 2、添加下划线;
            linkTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // 3、添加响应
            linkTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the other links: the first true flag picks the settings
                    // screen, and the hint is shown only when that screen opens.
                    if (isMiui) {
                        if (DDLockCommonUtils.openMIUIAutoStartManagement(DDLockSettingsActivity.this)) {
                            showTopWindowHint("请找到「" + CommonUtils.getAppName() + "」\n点击右边的「开关」\n完成后按手机返回键");
                        }
                    } else if (isEmui) {
                        if (DDLockCommonUtils.openHuaweiAutoStartManagement(DDLockSettingsActivity.this)) {
                            showTopWindowHint("允许「" + CommonUtils.getAppName() + "」右边开关\n完成后按手机返回键");
                        }
                    } else if (isOppo) {
                        if (DDLockCommonUtils.openOppoAutoStart(DDLockSettingsActivity.this)) {
                            showTopWindowHint("进入「自启动管理」\n允许「" + CommonUtils.getAppName() + "」\n完成后按手机返回键");
                        }
                    } else if (isVivo) {
                        if (DDLockCommonUtils.openVivoCenter(DDLockSettingsActivity.this)) {
                            showTopWindowHint("进入「软件管理」「自启动管理」\n打开「" + CommonUtils.getAppName() + "」右边的开关\n完成后按手机返回键");
                        }
                    }
                }
            });
            TextView linkHint = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn_hint);
            linkHint.setText("必须设置，否则重新开机后锁屏失效");
        }
    }

    private void setupLockSwitch() {
        // 图标
        TextView title = (TextView) findViewById(R.id.voice_switch_prompt_tv);
        title.setText("锁屏开关");
        Drawable drawable = getResources().getDrawable(R.drawable.lockscreen_auto_change_when_unlock_icon);
        // setCompoundDrawables draws a drawable at its bounds, so without this call the icon would
        // have zero size; the bounds use the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        title.setCompoundDrawables(drawable, null, null, null);

        TextView hint = (TextView) findViewById(R.id.voice_switch_hint_tv);
        hint.setVisibility(View.VISIBLE);
        hint.setText("打开/关闭" + CommonUtils.getAppName() + "锁屏功能");

        final ImageButton lockSwitchButton = (ImageButton) findViewById(R.id.voice_switch_ib);
        lockSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is the only in-memory record of on or off; the flip
                // happens before the preference is written.
                boolean selected = !lockSwitchButton.isSelected();
                lockSwitchButton.setSelected(selected);
                if (selected) {
                    DDLog.d(TAG, "enable ddlockscreen.");
                    SPUtils.savePrefInt(DDLockSettingsActivity.this,
                            DDLockSettingsActivity.PREF_ENABLE_DDLOCKSCREEN, 1);
                    // 当前锁屏类型未选中，则设置一个默认锁屏类型
                    int current_ddlock_unlocker = SPUtils.loadPrefInt(DDLockSettingsActivity.this,
                            DDLockSettingsActivity.PREF_CURRENT_DDLOCK_UNLOCKER, 0);
                    // If no unlocker was chosen before, unlocker 1 becomes the default when the
                    // lock is turned on.
                    if (current_ddlock_unlocker == 0) {
                        SPUtils.savePrefInt(DDLockSettingsActivity.this,
                                DDLockSettingsActivity.PREF_CURRENT_DDLOCK_UNLOCKER, 1);
                    }

                    // 下载默认锁屏图片
                    String picurl = SPUtils.loadPrefString(DDLockSettingsActivity.this, "pref_current_ddlock_picture", "");
                    // Only runs when no picture URL is stored. It takes the remote config value
                    // "default_lockscreen_pic_url", falls back to the fixed URL when that value is
                    // null or empty, saves the URL, then starts loading it with no listener.
                    if (picurl == null || picurl.length() == 0) {
                        String url = StatisticsHelper.getConfigParams(DDLockSettingsActivity.this, "default_lockscreen_pic_url");
                        if (url == null || url.length() == 0) {
                            url = "http://images.example/wallpaper/20160225/pic/1391841.jpg";
                        }
                        SPUtils.savePrefString(DDLockSettingsActivity.this, "pref_current_ddlock_picture", url);
                        ImageLoader.getInstance().loadImage(url, null);
                    }

                    // On enable, the service is started after the preferences are written,
                    // followed by the onLockScreenClose config call; on disable, the flag is
                    // cleared and the service is stopped.
                    startService(new Intent(DDLockSettingsActivity.this,
                            com.soldaren.lockscreen.DDLockScreenService.class));
                    App.getConfig().config().onLockScreenClose();
                    ToastUtils.showShort("锁屏功能已开启");
                } else {
                    DDLog.d(TAG, "disable ddlockscreen.");
                    SPUtils.savePrefInt(DDLockSettingsActivity.this,
                            DDLockSettingsActivity.PREF_ENABLE_DDLOCKSCREEN, 0);
                    stopService(new Intent(DDLockSettingsActivity.this,
                            com.soldaren.lockscreen.DDLockScreenService.class));
                    ToastUtils.showShort("锁屏功能已关闭");
                }
            }
        });
        // Sets the starting switch state from the preference, using the same rewrite-to-0 rule as
        // update.
        int value = SPUtils.loadPrefInt(this, PREF_ENABLE_DDLOCKSCREEN, 0);
        if (value <= 0) {
            SPUtils.savePrefInt(this, PREF_ENABLE_DDLOCKSCREEN, 0);
            lockSwitchButton.setSelected(false);
        } else {
            lockSwitchButton.setSelected(true);
        }
    }

    private void setupFloatingWindow() {
        View rootView = findViewById(R.id.ddlock_floating_window_layout);
        // The row is hidden only below API level N when none of isEmui, isMiui or isMeizu is set.
        // For example, API 23 with isMiui shows the row, API 23 with only isOppo hides it, and API
        // 24 shows it on any device.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && !isEmui && !isMiui && !isMeizu) {
            rootView.setVisibility(View.GONE);
        } else {
            TextView linkTV = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn);
            linkTV.setText("点此允许悬浮窗");
            // 2、添加下划线;
            linkTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // 3、添加响应
            linkTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMiui) {
                        if (DDLockCommonUtils.opoenMIUIPermissionEditor(DDLockSettingsActivity.this)) {
                            showTopWindowHint("请在屏幕往下滑\n点击「显示悬浮窗」选择「允许」\n完成后按手机返回键");
                        }
                    } else if (isEmui) {
                        // For example, an emuiVersion of 4.0 opens the floating-window screen,
                        // while 3.0, or 0 from an unreadable version, opens notification
                        // management with a different hint.
                        if (emuiVersion > 3.01f) {
                            if (DDLockCommonUtils.openHuaweiFloatingWindow(DDLockSettingsActivity.this)) {
                                showTopWindowHint("请找到「" + CommonUtils.getAppName() + "」\n允许右边的「开关」\n完成后按手机返回键");
                            }
                        } else {
                            if (DDLockCommonUtils.openHuaweiNotifManagement(DDLockSettingsActivity.this)) {
                                showTopWindowHint("点击右上角「悬浮窗管理」\n允许「" + CommonUtils.getAppName() + "」右边开关\n完成后按手机返回键");
                            }
                        }
                    } else if (isMeizu) {
                        if (DDLockCommonUtils.openFlymeAppDetails(DDLockSettingsActivity.this)) {
                            showTopWindowHint("点击「权限管理」\n允许「悬浮窗」、「自启动」\n完成后按手机返回键");
                        }
                    } else {
                        // Devices with none of the three flags, such as isOppo or isVivo devices
                        // on API N or above, get the "floatwnd" tutorial.
                        DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "floatwnd");
                    }
                }

            });
            TextView linkHint = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn_hint);
            linkHint.setText("必须设置，否则锁屏不生效。");
        }
    }

    private void setupTutorial() {
        // This row is always visible; its link hands off to showGuideHelp in the app config.
        View rootView = findViewById(R.id.ddlock_tutorial_layout);
        TextView linkTV = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn);
        linkTV.setText("查看更多设置教程");
        // 2、添加下划线;
        linkTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 3、添加响应
        linkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getConfig().config().showGuideHelp(DDLockSettingsActivity.this);
            }
        });
        TextView linkHint = (TextView) rootView.findViewById(R.id.ddlock_settings_text_btn_hint);
        linkHint.setText("锁屏消失、无法正常使用，请查看此教程。");
    }

    private void refreshPasswordSetting() {
        // 密码
        TextView title2 = (TextView) findViewById(R.id.switch_item_name2);
        title2.setText("锁屏密码");
        final TextView val = (TextView) findViewById(R.id.switch_item_value);
        int passwordSetting = SPUtils.loadPrefInt(this, PREF_PASSWORD_SETTING, PS_NO_PASSWORD);
        // Any code other than the three PS_ values gets the same label as PS_NO_PASSWORD; a stored
        // 5, for example, shows as "无".
        switch (passwordSetting) {
            case PS_NO_PASSWORD:
                val.setText("无");
                break;
            case PS_SUDOKU_PASSWORD:
                val.setText("图案密码");
                break;
            case PS_NUMBER_PASSWORD:
                val.setText("数字密码");
                break;
            default:
                val.setText("无");
                break;
        }

        ViewGroup passwordLayout = (ViewGroup) findViewById(R.id.ddlock_password_settings_layout);
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DDLockSettingsActivity.this, ChoosePasswordTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks isMIUI again here rather than using the field. On those devices the hint is skipped
     * when the version code is 6 or higher.
     */
    private void showTopWindowHint(String text) {
        if (DeviceInfo.isMIUI(this)) {
            try {
                // A null or non-numeric version string throws here, and the catch falls through,
                // so the hint is still shown. For example, "5" shows the hint and "8" returns
                // early.
                int version = Integer.valueOf(DeviceInfo.getMIUIVersion(this)).intValue();
                if (version >= 6) {
                    return;
                }
            } catch (Exception e) {
            }
        }


        // The hint text is passed to the service under the extra key "text".
        Intent intent = new Intent(this, TopWindowTextService.class);
        intent.putExtra("text", text);
        startService(intent);
    }
}
