/*
 * Base for sign-in panels: it inflates a subclass layout holding a weekly sign-in list and a
 * consecutive-days label, fills them from a SignInfo, and posts the sign request when the user
 * taps sign in. setSignData() picks real data when logged in or UserLevelManager's placeholder
 * otherwise, and both routes go through setSignData(SignInfo), which subclasses may override. A
 * successful request flows into signSuccess, which marks today's entry signed, bumps the day
 * count, redraws, notifies the listener and broadcasts an event. While a request is in flight, the
 * click listener is detached from the list view and restored on success or failure.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.LoadingDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.level.SignData;
import com.soldaren.wallpaper.model.level.SignInfo;
import com.soldaren.wallpaper.ui.level.UserLevelManager;
import com.soldaren.wallpaper.ui.level.view.signin.SignInView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;

public abstract class BaseSignView extends RelativeLayout {

    /**
     * Receives the server's result of a successful sign-in after the panel has redrawn itself.
     */
    public interface OnSignSuccessListener {
        void onSignIn(LogTaskData data);
    }

    protected SignInView mSignInView;
    protected TextView mSerialSignDaysTv;
    protected SignInfo mSignInfo;
    protected OnSignSuccessListener mSignSuccessListener;
    /**
     * Created lazily per request and nulled once the request finishes, so each tap gets a fresh
     * dialog.
     */
    private LoadingDialog loadingDialog;

    public BaseSignView(Context context) {
        this(context, null);
    }

    public BaseSignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId runs inside this superclass constructor, before subclass fields are
        // initialized, so implementations must return a constant; the layout must contain
        // sign_in_view and serial_sign_days_tv.
        View.inflate(context, getLayoutId(), this);
        mSignInView = findViewById(R.id.sign_in_view);
        mSerialSignDaysTv = findViewById(R.id.serial_sign_days_tv);
        // The field initializer for signClickListener has already run here, because instance
        // initializers execute before the constructor body.
        mSignInView.setSignClickListener(signClickListener);
    }

    protected abstract int getLayoutId();

    public void setSignData() {
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            // Logged in but with no user data: the view keeps whatever it showed before.
            if (userData != null) {
                setSignData(userData.getSignInfo());
            }
        } else {
            setSignData(UserLevelManager.getFakeSignInfo());
        }
    }

    /**
     * Ignores null input. Because subclasses override this, calls from setSignData() and
     * signSuccess reach the override too.
     */
    public void setSignData(SignInfo signInfo) {
        if (signInfo == null) {
            return;
        }

        this.mSignInfo = signInfo;
        mSignInfo.updateDate();
        mSignInView.setSignDataList(this.mSignInfo.getSignList());

        String days = String.valueOf(mSignInfo.getDays());
        String serialSignDays = getContext().getString(R.string.wallpaperdd_serial_sign_days, days);
        // Only the first occurrence of the day count in the formatted text is colored; for
        // example, days 12 colors just the characters "12".
        int indexDays = serialSignDays.indexOf(days);

        SpannableString color = new SpannableString(serialSignDays);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(getContext(), R.color.wallpaperdd_theme_color));
        color.setSpan(colorSpan, indexDays, indexDays + days.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSerialSignDaysTv.setText(color);
    }

    public void setSignSuccessListener(OnSignSuccessListener signSuccessListener) {
        mSignSuccessListener = signSuccessListener;
    }

    private SignInView.OnSignClickListener signClickListener = new SignInView.OnSignClickListener() {
        @Override
        public void onSignIn() {
            // Repeated quick taps are dropped before any login check or request.
            if (CommonUtils.isFastClick()) {
                return;
            }

            Activity activity = ActivityUtils.getActivityByContext(getContext());
            if (activity == null) {
                return;
            }

            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                RouterManger.login(activity);
            } else {
                // Detaching the listener blocks further taps until the response arrives; both
                // callbacks reattach the same listener object.
                mSignInView.setSignClickListener(null);

                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog();
                }
                loadingDialog.showDialog(activity);

                AppDepend.Ins.provideDataManager().sign().enqueue(new HttpCallback<LogTaskData>() {
                    @Override
                    public void onSuccess(ApiResponse<LogTaskData> response) {
                        // The response data is passed unchanged to signSuccess and from there to
                        // the registered listener.
                        signSuccess(response.getData());
                        mSignInView.setSignClickListener(signClickListener);
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog();
                            loadingDialog = null;
                        }
                    }

                    @Override
                    public void onFail(String message, int error) {
                        // Shows the server message when present, else a fixed failure text.
                        if (!StringUtils.isEmpty(message)) {
                            ToastUtils.showShort(message);
                        } else {
                            ToastUtils.showShort("签到失败");
                        }
                        mSignInView.setSignClickListener(signClickListener);
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog();
                            loadingDialog = null;
                        }
                    }
                });
            }
        }
    };

    protected void signSuccess(LogTaskData data) {
        // Updated locally rather than refetched: a count of 4 becomes 5, and today's entry shows
        // as signed.
        if (mSignInfo != null) {
            updateSignList(mSignInfo.getSignList());
            mSignInfo.setDays(mSignInfo.getDays() + 1);
            setSignData(mSignInfo);
        }

        if (mSignSuccessListener != null) {
            mSignSuccessListener.onSignIn(data);
        }

        // Sent even when no SignInfo has been loaded yet.
        EventManager.getInstance().sendEvent("event_user_sign_in");
    }

    protected void updateSignList(ArrayList<SignData> signDataList) {
        if (signDataList != null) {
            for (int position = 0; position < signDataList.size(); position++) {
                SignData signData = signDataList.get(position);
                if (signData != null) {
                    // Case-insensitive match; every entry typed "today" is marked, and null
                    // entries are skipped.
                    if (StringUtils.equalsIgnoreCase(signData.getDateType(), "today")) {
                        signData.setSignIn(true);
                    }
                }
            }
        }
    }
}
