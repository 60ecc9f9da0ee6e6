package com.soldaren.lockscreen.unlockcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.lockscreen.DDLockSettingsActivity;
import com.soldaren.lockscreen.R;

/**
 * Two-pass pattern entry, like SetNumberPasswordActivity: a pattern of at least four dots is
 * drawn twice and, when both match, stored under pref_sudoku_password with RESULT_OK.
 */
@StatisticsPage("设置图案密码")
public class SudokuSetPasswordActivity extends BaseActivity implements SudokuPadView.PatternListener {
    private static final int MIN_DOTS = 4;

    private SudokuPadView pad;
    private TextView prompt;
    private String firstPattern = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_sudoku_set_password_layout);

        ImageButton back = (ImageButton) findViewById(R.id.wallpaperdd_activity_back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        prompt = (TextView) findViewById(R.id.password_input_prompt);
        prompt.setText("请绘制解锁图案，至少连接四个点");
        pad = (SudokuPadView) findViewById(R.id.sudoku_pad_view);
        pad.setListener(this);
    }

    @Override
    public void onPatternComplete(String pattern) {
        if (pattern.split(",").length < MIN_DOTS) {
            pad.reset();
            ToastUtils.showShort("至少连接四个点，请重新绘制");
            return;
        }
        if (firstPattern.length() == 0) {
            firstPattern = pattern;
            prompt.setText("请再绘制一遍");
            pad.reset();
        } else if (firstPattern.equals(pattern)) {
            SPUtils.savePrefString(this, DDLockSettingsActivity.PREF_SUDOKU_PASSWORD, pattern);
            setResult(RESULT_OK);
            finish();
        } else {
            firstPattern = "";
            prompt.setText("请绘制解锁图案，至少连接四个点");
            pad.reset();
            ToastUtils.showShort("两次图案不一致，请重新绘制");
        }
    }
}
