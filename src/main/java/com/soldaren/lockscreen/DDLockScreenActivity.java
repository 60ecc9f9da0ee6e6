package com.soldaren.lockscreen;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.lockscreen.unlockcontrol.SudokuPadView;

/**
 * The lock screen turned on in DDLockSettingsActivity: the chosen picture with the clock. Dragging
 * the unlock button unlocks; with a number or pattern password set, the password must be entered
 * first and a wrong one is refused.
 */
public class DDLockScreenActivity extends BaseLockScreenActivity implements DragButton.IDragListener,
        NumberPasswordControl.PasswordListener, SudokuPadView.PatternListener {

    private NumberPasswordControl numberPad;
    private SudokuPadView sudokuPad;
    private TextView promptView;

    @Override
    protected int getLayoutId() {
        return R.layout.lockscreen_ddlock_activity;
    }

    @Override
    protected void initView() {
        ImageView pictureView = (ImageView) findViewById(R.id.ddlock_picture_iv);
        String picture = SPUtils.loadPrefString(this, "pref_current_ddlock_picture", "");
        if (!TextUtils.isEmpty(picture)) {
            ImageLoader.getInstance().displayImage(picture.startsWith("/") ? "file://" + picture : picture, pictureView);
        }

        DDLockCalenderControl calender = (DDLockCalenderControl) findViewById(R.id.ddlock_calender_control);
        calender.init(null);

        DragButton unlockButton = (DragButton) findViewById(R.id.ddlock_unlock_button);
        unlockButton.setListener(this);

        promptView = (TextView) findViewById(R.id.password_input_prompt);
        promptView.setVisibility(View.GONE);

        numberPad = (NumberPasswordControl) findViewById(R.id.number_keyboard_layout);
        numberPad.setListener(this);
        numberPad.init();
        numberPad.setVisibility(View.GONE);

        sudokuPad = (SudokuPadView) findViewById(R.id.sudoku_pad_view);
        sudokuPad.setListener(this);
        sudokuPad.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onActionReceived(String action, Intent intent) {
        // the clock refreshes itself every second
    }

    @Override
    public void onDragBegin(DragButton btn) {
    }

    @Override
    public void onDragEnd(DragButton btn) {
        requestUnlock();
    }

    /**
     * Unlocks at once without a password; otherwise shows the pad of the password type set.
     */
    void requestUnlock() {
        int setting = SPUtils.loadPrefInt(this, DDLockSettingsActivity.PREF_PASSWORD_SETTING, DDLockSettingsActivity.PS_NO_PASSWORD);
        String stored = SPUtils.loadPrefString(this, DDLockSettingsActivity.PREF_SUDOKU_PASSWORD, "");
        if (TextUtils.isEmpty(stored) || setting == DDLockSettingsActivity.PS_NO_PASSWORD) {
            finish();
        } else if (setting == DDLockSettingsActivity.PS_NUMBER_PASSWORD) {
            showPad(numberPad, "请输入四位数字密码");
        } else if (setting == DDLockSettingsActivity.PS_SUDOKU_PASSWORD) {
            showPad(sudokuPad, "请绘制解锁图案");
        } else {
            finish();
        }
    }

    private void showPad(View pad, String prompt) {
        promptView.setText(prompt);
        promptView.setVisibility(View.VISIBLE);
        pad.setVisibility(View.VISIBLE);
    }

    /**
     * Unlocks when the entry equals the stored password; otherwise refuses it and asks again.
     */
    private boolean checkPassword(String entered) {
        String stored = SPUtils.loadPrefString(this, DDLockSettingsActivity.PREF_SUDOKU_PASSWORD, "");
        if (!TextUtils.isEmpty(stored) && stored.equals(entered)) {
            finish();
            return true;
        }
        promptView.setText("密码错误，请重新输入");
        return false;
    }

    @Override
    public void onPasswordComplete(String password) {
        if (!checkPassword(password)) {
            numberPad.reset();
        }
    }

    @Override
    public void onPasswordCancel() {
        numberPad.reset();
        numberPad.setVisibility(View.GONE);
        promptView.setVisibility(View.GONE);
    }

    @Override
    public void onPatternComplete(String pattern) {
        if (!checkPassword(pattern)) {
            sudokuPad.reset();
        }
    }
}
