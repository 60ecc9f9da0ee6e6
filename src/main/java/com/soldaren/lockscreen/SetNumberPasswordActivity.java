/*
 * Screen that asks for a four-digit PIN twice and saves it under "pref_sudoku_password" when both
 * entries match. It listens to NumberPasswordControl: the first completed entry is stored, the
 * prompt changes and the keypad is reset; the second entry is compared with the first. A mismatch
 * starts over from the first entry, and cancel or the back button closes the screen without
 * saving.
 */
package com.soldaren.lockscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;

@StatisticsPage("设置锁屏密码")
public class SetNumberPasswordActivity extends BaseActivity implements NumberPasswordControl.PasswordListener
    {
    NumberPasswordControl keyboard = null;
    private String firstPassword = "";
    private String confirmPassword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_set_number_password_layout);

        ImageButton return_btn = (ImageButton)findViewById(R.id.wallpaperdd_activity_back_button);
        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        keyboard = (NumberPasswordControl) findViewById(R.id.number_keyboard_layout);
        keyboard.setListener(this);
        keyboard.init();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPasswordCancel() {
        finish();
    }

    @Override
    public void onPasswordComplete(String password) {
        // An empty firstPassword marks the first round; completed entries always have four digits,
        // so it is non-empty afterwards.
        if (firstPassword == null || firstPassword.length() == 0) {
            firstPassword = password;
            TextView prompt = (TextView) findViewById(R.id.password_input_prompt);
            prompt.setText("请重复输入一遍");
            keyboard.reset();
        } else {
            confirmPassword = password;
            if (firstPassword.equals(confirmPassword)) {
                SPUtils.savePrefString(this, "pref_sudoku_password", firstPassword);
                // RESULT_OK tells the caller a PIN was saved; any other way of closing leaves the
                // default canceled result.
                setResult(RESULT_OK);
                finish();
            } else {
                TextView prompt = (TextView) findViewById(R.id.password_input_prompt);
                prompt.setText("请输入四位数字密码");
                // Both fields are cleared so the next completed entry is treated as the first
                // again.
                firstPassword = "";
                confirmPassword = "";
                keyboard.reset();
                ToastUtils.showShort("输入有误，请重新输入");
            }
        }
    }
}
