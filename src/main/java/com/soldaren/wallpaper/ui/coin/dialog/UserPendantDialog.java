/*
 * Shows the user's avatar with their current pendant on top, the pendant's name, a close button
 * and a button leading to the coin center. show packs the avatar URL, pendant URL and name into
 * the fragment arguments. onCreate reads them back, defaulting each to an empty string, and the
 * Fragment lifecycle runs it before the view exists, so initView can bind the values. Taps on the
 * close button or the root view dismiss the dialog, and the view references are released in
 * onDestroyView.
 */
package com.soldaren.wallpaper.ui.coin.dialog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.ui.base.dialog.BaseDialogFragment;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.coin.CoinCenterActivity;

/**
 * 我的挂件
 */
public class UserPendantDialog extends BaseDialogFragment {
    /**
     * These keys are shared by show, which writes them, and onCreate, which reads them back.
     */
    private static final String KEY_ARGUMENT_USER_PIC = "key_argument_user_pic";
    private static final String KEY_ARGUMENT_USER_PENDANT_URL = "key_argument_user_pendant_url";
    private static final String KEY_ARGUMENT_USER_PENDANT_NAME = "key_argument_user_pendant_name";

    /**
     * Empty defaults mean initView never receives null, even when no arguments were supplied.
     */
    private String userPicUrl= "";
    private String pendantUrl= "";
    private String pendantName= "";

    private TextView nameText;
    private CustomAvatarView avatarView;
    private TextView moreButton;
    private ImageView closeImage;

    /**
     * @param activity
     * @param picUrl 用户头像
     * @param pendantUrl 挂件的url
     * @param name 挂件的名称
     */
    public static void show(FragmentActivity activity, String picUrl, String pendantUrl, String name){
        UserPendantDialog dialog = new UserPendantDialog();
        // Values travel in the arguments Bundle rather than in fields, so they survive the
        // fragment being recreated.
        Bundle args = new Bundle();
        args.putString(KEY_ARGUMENT_USER_PIC, picUrl);
        args.putString(KEY_ARGUMENT_USER_PENDANT_URL, pendantUrl);
        args.putString(KEY_ARGUMENT_USER_PENDANT_NAME, name);

        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_user_pendant;
    }

    @Override
    protected void initListener() {
        // 更多
        moreButton.setOnClickListener(view -> {
            // getActivity returns null once the fragment is detached; the tap is then ignored and
            // the dialog stays open.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                UmengEvent.logUserPendantDetailDialog("click");
                // Opens the coin center first and then closes this dialog.
                CoinCenterActivity.start(activity, false);
                dismiss();
            }
        });
        // 关闭
        closeImage.setOnClickListener(view -> {
            dismiss();
        });
        //点到外部消除
        mRootView.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    protected void initView(View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.name_tv);
        avatarView = (CustomAvatarView) rootView.findViewById(R.id.avatar_iv);
        moreButton = (TextView) rootView.findViewById(R.id.more_btn);
        closeImage = (ImageView) rootView.findViewById(R.id.close_iv);
        avatarView.setFilterRepeatURL(true);
        moreButton.setSelected(true);
        nameText.setText(pendantName);
       // Draws the user's picture with the pendant overlaid, using the host activity as the
       // context.
       avatarView.display(mActivity, userPicUrl, pendantUrl);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on every creation, including when the fragment is recreated from saved state.
        UmengEvent.logUserPendantDetailDialog("show");

        Bundle argument = getArguments();
        if (argument != null) {
            userPicUrl = argument.getString(KEY_ARGUMENT_USER_PIC, "");
            pendantUrl = argument.getString(KEY_ARGUMENT_USER_PENDANT_URL, "");
            pendantName = argument.getString(KEY_ARGUMENT_USER_PENDANT_NAME, "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views die with the view hierarchy while the fragment object can outlive it, so the
        // references are cleared.
        closeImage = null;
        avatarView = null;
        nameText = null;
        moreButton = null;
    }

    @Override
    protected void setWindowStyle(Dialog dialog) {
        // Allows the back key to close the dialog.
        dialog.setCancelable(true);
    }
}
