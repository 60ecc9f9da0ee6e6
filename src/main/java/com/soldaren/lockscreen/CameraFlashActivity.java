package com.soldaren.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.utils.ToastUtils;

/**
 * The lock screen's torch: the back flash is on while this page is open; a tap closes it.
 */
public class CameraFlashActivity extends Activity {

    public static void start(Activity activity) {
        try {
            activity.startActivity(new Intent(activity, CameraFlashActivity.class));
        } catch (Exception e) {
            ToastUtils.showShort("打开手电筒失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView close = new TextView(this);
        close.setText("点击关闭手电筒");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundColor(Color.BLACK);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(close);
        if (!setTorch(true)) {
            ToastUtils.showShort("打开手电筒失败");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        setTorch(false);
        super.onDestroy();
    }

    /** Switches every back camera with a flash; false when there is none or it fails. */
    private boolean setTorch(boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        boolean done = false;
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Boolean flash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (Boolean.TRUE.equals(flash) && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    manager.setTorchMode(id, on);
                    done = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return done;
    }
}
