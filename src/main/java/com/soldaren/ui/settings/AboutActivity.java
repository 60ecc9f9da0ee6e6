package com.soldaren.ui.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;

/**
 * 关于: the ringtone app's name and version.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_info_header);
        TextView text = new TextView(this);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setText(getString(R.string.about_info_header) + "\n\n" + getApplicationInfo().loadLabel(getPackageManager())
                + "\n版本 " + CommonUtils.getVersion());
        setContentView(text);
    }
}
