/*
 * Shows the call-show settings screen with two toggles. The open switch writes its new state
 * straight to CallShowHelper.Settings. The replace switch appears only on Android N and later; it
 * flips at once and then leaves the system to confirm. Turning it on asks to become the default
 * dialer, and turning it off opens the system screen that hands the role back to the built-in
 * dialer. Both requests share one request code, so onActivityResult resyncs the replace switch
 * from a permission check whichever path started it, and warns when the result is not OK.
 */
package com.soldaren.wallpaper.video.callshow;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.model.CallShowInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.InCallUiUtils;

import java.lang.reflect.Method;

/**
 * 来电秀设置的界面。
 */
public class CallshowSettingActivity extends BaseActivity {
    private static final String TAG = "CallshowSettingActivity";
    /**
     * Used by both requestDefaultDialer and openSystemDialerChooser, which is why onActivityResult
     * handles both in a single branch.
     */
    private final int defaultDialerRequestCode = 1;
    private ImageButton replaceSwitch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CallshowSettingActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == defaultDialerRequestCode) {
            int result = PermissionCompat.getInstance()
                    .checkPermission(101);
            // The switch follows the outcome of the check, where 0 means selected, rather than the
            // state the click set.
            replaceSwitch.setSelected(result == 0);
            if (resultCode != RESULT_OK) {
                ToastUtils.showShort("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
            }
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_callshow_setting);

        DDTopBar topbar = findViewById(R.id.top_bar);
        topbar.setTitle("来电秀设置");
        topbar.setLeftBackClickListener(this::closeActivity);
        findViewById(R.id.tool_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionCompat.getInstance().openPermissionFixPage();
            }
        });
        final ImageButton callshowSwitch = findViewById(R.id.open_switch);
        CallShowInfo settings = CallShowHelper.Settings.getSettings(getApplicationContext());
        // Missing settings count as disabled, so with no stored settings the switch shows off.
        callshowSwitch.setSelected(settings != null && settings.isEnable());
        callshowSwitch.setOnClickListener(v -> {
            toggleCallShow(callshowSwitch, v);
        });

        replaceSwitch = findViewById(R.id.replace_switch);
        final View replaceContainer = findViewById(R.id.replaceContainer);
        // Below N the container is hidden and the switch gets no click listener. replaceSwitch is
        // still assigned above, so onActivityResult can use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            replaceContainer.setVisibility(View.VISIBLE);
            replaceSwitch.setSelected(InCallUiUtils.isDefaultDialer());
            replaceSwitch.setOnClickListener(v -> {
                toggleDefaultDialer(v);
            });
        } else {
            replaceContainer.setVisibility(View.GONE);
        }
    }

    private void closeActivity(View view) {
        finish();
    }

    private void toggleCallShow(ImageButton openSwitch, View view) {
        // The button's selected state supplies the new value: it is inverted in the UI, and the
        // same inverted value is saved.
        boolean currStatus = openSwitch.isSelected();
        openSwitch.setSelected(!currStatus);
        CallShowHelper.Settings.setEnable(getApplicationContext(), !currStatus);
    }

    private void toggleDefaultDialer(View view) {
        boolean currStatus = replaceSwitch.isSelected();
        // The switch flips before the system answers. onActivityResult, or the catch in
        // openSystemDialerChooser, corrects it afterwards.
        replaceSwitch.setSelected(!currStatus);
        if (!currStatus) {
            requestDefaultDialer();
        } else {
            openSystemDialerChooser();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestDefaultDialer() {
        InCallUiUtils.asDefaultDialer(this, defaultDialerRequestCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void openSystemDialerChooser() {
        try {
            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            Class systemManagerClass = telecomManager.getClass();
            // Uses reflection to find the built-in dialer. Any failure, including a missing
            // method, is caught below, logged and the switch reset, so no screen opens.
            Method getSystemDialerPackageMethod = systemManagerClass.getMethod("getSystemDialerPackage");
            getSystemDialerPackageMethod.setAccessible(true);
            // The returned package name goes into the change-dialer intent, so the system screen
            // proposes the built-in dialer as the new default.
            String packageName = (String) getSystemDialerPackageMethod.invoke(telecomManager);
            DDLog.d(TAG, "setDefaultPhoneDialer: " + packageName);

            // 这个Action跳转到一个UI界面，让用户选择更换默认的拨号应用
            Intent changeDialer = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER");
            changeDialer.putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME",
                    packageName);
            startActivityForResult(changeDialer, defaultDialerRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the switch to the actual default-dialer state, undoing the flip made in
            // toggleDefaultDialer.
            replaceSwitch.setSelected(InCallUiUtils.isDefaultDialer());
        }
    }
}
