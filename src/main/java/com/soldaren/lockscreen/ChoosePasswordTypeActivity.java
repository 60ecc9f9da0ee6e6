/*
 * A screen for choosing the lock-screen password type, stored as an int under
 * pref_password_setting. The value 0 means no password, 1 is set after SudokuSetPasswordActivity
 * succeeds, and 2 after SetNumberPasswordActivity succeeds. The two setup options launch their
 * activity for a result. The preference is written only when that activity returns RESULT_OK, and
 * then this screen closes. Choosing no password asks for confirmation when a type is already
 * stored. onResume shows the check mark for the stored type, so the marks refresh on return.
 */
package com.soldaren.lockscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.lockscreen.unlockcontrol.SudokuSetPasswordActivity;

@StatisticsPage("选择锁屏密码类型")
public class ChoosePasswordTypeActivity extends BaseActivity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3088 and 3089 are the request codes used by the two click handlers below. A cancelled
        // setup, or any other request code, leaves the stored type and this screen as they were.
        if (requestCode == 3088) {
            if (resultCode == RESULT_OK) {
                ToastUtils.showShort("设置九宫格密码成功");
                SPUtils.savePrefInt(this, "pref_password_setting", 1);
                finish();
            }
        } else if (requestCode == 3089) {
            if (resultCode == RESULT_OK) {
                ToastUtils.showShort("设置数字密码成功，请牢记你的密码。");
                SPUtils.savePrefInt(this, "pref_password_setting", 2);
                finish();
            }
        }

        // The base class still receives every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_choose_password_type_layout);

        ImageButton backButton = (ImageButton) findViewById(R.id.upload_back_button);    //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.item_no_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing stored, the choice is saved and the screen closes at once.
                // Otherwise a dialog asks first, and only its positive button clears the setting.
                int old_style = SPUtils.loadPrefInt(ChoosePasswordTypeActivity.this, "pref_password_setting", 0);
                if (old_style != 0) {
                    new AlertDialog.Builder(ChoosePasswordTypeActivity.this)
                            .setTitle("提示")
                            .setMessage("确认要取消锁屏密码吗？之前设置的密码将会失效。")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SPUtils.savePrefInt(ChoosePasswordTypeActivity.this, "pref_password_setting", 0);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancelling only dismisses the dialog and leaves the stored type
                                // untouched.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    SPUtils.savePrefInt(ChoosePasswordTypeActivity.this, "pref_password_setting", 0);
                    finish();
                }
            }
        });

        findViewById(R.id.item_sudoku_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoosePasswordTypeActivity.this, SudokuSetPasswordActivity.class);
                // This code routes the result to the 3088 branch of onActivityResult.
                startActivityForResult(intent, 3088);
            }
        });

        findViewById(R.id.item_number_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoosePasswordTypeActivity.this, SetNumberPasswordActivity.class);
                // This code routes the result to the 3089 branch of onActivityResult.
                startActivityForResult(intent, 3089);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the marks update after a setup screen returns. A stored value
        // other than 0, 1 or 2 hides all three marks.
        int password_style = SPUtils.loadPrefInt(this, "pref_password_setting", 0);
        findViewById(R.id.no_password_check).setVisibility(password_style == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.sudoku_password_check).setVisibility(password_style == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.number_password_check).setVisibility(password_style == 2 ? View.VISIBLE : View.GONE);
    }
}
