/*
 * Takes a logged-in user through deleting their account. destroyAccount is the entry point: it
 * sends a logged-out user to login, and otherwise shows a countdown warning dialog whose confirm
 * button opens this activity. Here the user ticks the agreement box, which toggles agreed and
 * enables the confirm text. A confirm tap shows a second alert, and confirming that sends the
 * delete request under a progress dialog that cannot be cancelled. On success the user is logged
 * out locally. The activity also finishes whenever a user status event reports a logout, since it
 * listens for those events from onCreate until onDestroy.
 */
package com.soldaren.wallpaper.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.CountDownDialog;

/**
 * 类描述：注销用户账号
 */
@StatisticsPage("注销")
public class AccountDestroyActivity extends BaseActivity implements Observer {

    private ImageView checkIcon;
    private TextView checkTip;
    /**
     * Changed only by onCheckClick; the confirm listener ignores taps while this is false.
     */
    private boolean agreed = false;
    /**
     * Created by showProgressDialog and set back to null by dismissProgressDialog once it has been
     * dismissed.
     */
    private ProgressDialog progressDialog;

    private TextView confirmView;

    /**
     * 注销账号
     */
    public static void destroyAccount(Activity activity) {
        // Without a login there is no account to delete, so the user is sent to login and no
        // dialog appears.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(activity);
            return;
        }

        new CountDownDialog.Builder(activity)
                .setTitle("温馨提示")
                .setCanceledOnTouchOutside(false)
                .setMessage("注销账号会把账号以及账号所有内容删除，不可撤销，请谨慎操作！")
                .setLeftButton("取消", new CountDownDialog.OnClickListener() {
                    @Override
                    public void onClick(CountDownDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightButton("确定", new CountDownDialog.OnClickListener() {
                    @Override
                    public void onClick(CountDownDialog dialog) {
                        dialog.dismiss();
                        // Uses the caller's activity as the context, so this page opens on top of
                        // the caller, and only after the user confirms the warning.
                        Intent intent = new Intent(activity, AccountDestroyActivity.class);
                        activity.startActivity(intent);
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.wallpaperdd_account_destroy_dialog_confirm_color))
                .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_account_destroy);
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("注销账号");
        topBar.setLeftBackClickListener((v) -> {
            onBackClick(v);
        });

        findViewById(R.id.cancel_tv).setOnClickListener((v) -> {
            onCancelClick(v);
        });
        checkIcon = findViewById(R.id.check_iv);
        checkTip = findViewById(R.id.check_tv);
        checkIcon.setOnClickListener((v) -> {
            onCheckClick(v);
        });
        confirmView = findViewById(R.id.confirm_tv);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking agreed here guards the second dialog whatever the view's enabled state
                // is; that state comes from the layout until the box is tapped for the first time.
                if (agreed) {
                    showDestroyConfirmDialog();
                }
            }
        });
        TextView text2 = findViewById(R.id.read_tip2_tv);
        text2.setText(getString(R.string.wallpaperdd_account_destroy_text2, CommonUtils.getAppName()));

        String tip3 = getString(R.string.wallpaperdd_account_destroy_tip3);
        // tip2 is formatted with tip3 inside it, so tip3 can be found in tip2 and coloured. For
        // example, if tip3 has 4 characters and starts at index 10, characters 10 to 13 are
        // coloured, because the end index 14 is exclusive.
        String tip2 = getString(R.string.wallpaperdd_account_destroy_tip2, tip3);
        SpannableString spannableString = new SpannableString(tip2);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.wallpaperdd_account_destroy_tip_color)),
                tip2.indexOf(tip3), tip2.indexOf(tip3) + tip3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        checkTip.setText(spannableString);

        EventManager.getInstance().registerEvent("event_user_status_changed", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the window if the activity ends
        // while a request is running.
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        dismissProgressDialog();
    }

    @Override
    public void update(Observable o, EventInfo info) {
        if (StringUtils.equalsIgnoreCase(info.getEventName(), "event_user_status_changed")) {
            // Only a status change whose bundle says oper_logout closes the page; other values and
            // missing bundles are ignored. The "" default keeps the comparison from running on
            // null.
            if (info.getBundle() != null
                    && info.getBundle().getString("key_user_status_changed", "").
                    equalsIgnoreCase("oper_logout")) {
                finish();
            }
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    /**
     * 确认注销
     */
    private void showDestroyConfirmDialog() {
        new DDAlertDialog.Builder(this)
                .setTitle("注销账号")
                .setMessage("点击确认注销，你的账号将被立即注销，所有内容会被删除，不可撤销，再次登录会创建一个新的账号，请谨慎操作！")
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }
                })
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog alertDialog) {
                        alertDialog.dismiss();
                        showProgressDialog();
                        // The response body is never read, so success only means the server
                        // accepted the request.
                        AppDepend.Ins.provideDataManager().accountDestroy().enqueue(new HttpCallback<byte[]>() {
                            @Override
                            public void onSuccess(ApiResponse<byte[]> data) {
                                dismissProgressDialog();
                                // The local logout follows only after the server succeeds; a
                                // logout status event that reaches update would finish this
                                // activity.
                                WallpaperLoginUtils.getInstance().logout();
                                DDTipToast.Builder.getInstance(mActivity).setIconType(2).setTipWord("注销账号成功").show();
                            }

                            @Override
                            public void onFail(String msg, int code) {
                                dismissProgressDialog();
                                // Uses a fixed failure message when the server sends none.
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "注销账号失败";
                                }
                                DDTipToast.Builder.getInstance(mActivity).setIconType(3).setTipWord(msg).show();
                            }
                        });
                    }
                }).show();
    }

    private void showProgressDialog() {
        // A new dialog is built when none exists or while the activity is not finishing; otherwise
        // the existing one is shown again as it is.
        if (progressDialog == null || !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("正在注销，请稍候...");
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog is showing, so onDestroy and both request callbacks can all
        // call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onCheckClick(View view) {
        // Each tap flips agreed and copies it onto the icon's selection, the confirm view's
        // enabled state and its text colour, so all three match agreed after the first tap.
        agreed = !agreed;
        if (agreed) {
            checkIcon.setSelected(true);
            confirmView.setEnabled(true);
            confirmView.setTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_theme_color));
        } else {
            checkIcon.setSelected(false);
            confirmView.setEnabled(false);
            confirmView.setTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
        }
    }
}
