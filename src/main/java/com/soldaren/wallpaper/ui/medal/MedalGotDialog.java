/*
 * A full-screen celebration dialog for one newly earned medal, used by MedalDialogManage's queue.
 * onCreate reads the medal from the fragment arguments into a MedalGotViewModel. initView binds
 * the views and fills them from that model, and onStart plays the medal animation once. Its
 * buttons close the dialog, share the medal, or go to the medal screen. The detail path also sets
 * breakQueue, which the manager reads on dismiss to stop showing the remaining medals.
 */
package com.soldaren.wallpaper.ui.medal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.dialog.BaseDialogFragment;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.Locale;

public class MedalGotDialog extends BaseDialogFragment {

    private static final String ARG_MEDAL_DATA = "KEY_MEDAL_DATA";

    private ImageView closeButton;
    private TextView nameText;
    private TextView descText;
    private TextView actionButton;
    private TextView gotDateText;
    private TextView detailButton;
    private MedalShowView medalView;

    private MedalGotViewModel viewModel;
    /**
     * Read through isBreakDialogQueue by the dismiss listener in MedalDialogManage, so it must be
     * set before dismiss is called.
     */
    private boolean breakQueue = false;

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onShareClick(View view) {
        if (viewModel == null || viewModel.getMedalData() == null) {
            ToastUtils.showShort("分享失败");
            return;
        }
        // The dialog's root view serves as the popup anchor; if the view is null, shareMedal
        // returns without showing anything.
        MedalDialogManage.shareMedal(mActivity, getView(), viewModel.getMedalData());
    }

    private void onDetailClick(View view) {
        // Ignores rapid repeat taps so the medal screen is not started twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        StatisticsHelper.onEvent(getContext(), "EVENT_MEDAL_GOT_DIALOG_CLICK_SEE_MEDAL");
        breakQueue = true;
        Activity activity = mActivity;
        // When this dialog is already shown over UserMedalActivity, that screen is asked to show
        // the worn medal instead of a new copy being started.
        if (activity instanceof UserMedalActivity) {
            ((UserMedalActivity) activity).showWearMedal();
        } else {
            UserMedalActivity.start(getActivity(), false);
        }
        dismiss();
    }

    private void bindMedalData() {
        if (viewModel == null) {
            return;
        }
        MedalData medalData = viewModel.getMedalData();
        if (medalData == null) {
            return;
        }
        medalView.setMedalData(medalData);
        nameText.setText(medalData.getName());
        descText.setText(medalData.getIntro());
        // The achieved time is multiplied by 1000L, a long, so a seconds value becomes
        // milliseconds without int overflow.
        String achievedTime = DateFormatController.getInstance().formatDotDate(medalData.getAchievedTime() * 1000L);
        gotDateText.setText(String.format(Locale.getDefault(), "%1$s获得", achievedTime));
        actionButton.setText("炫耀一下");
    }

    public static MedalGotDialog newInstance(MedalData medalData) {
        MedalGotDialog dialog = new MedalGotDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_MEDAL_DATA, medalData);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void setWindowStyle(Dialog dialog) {
        // Back and outside touches cannot close the dialog, so only the close and detail buttons
        // end it and move the queue along.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_user_medal_got;
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.wallpaperdd_menuPopupStyle;
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(view -> onCloseClick(view));
        actionButton.setOnClickListener(view -> onShareClick(view));
        detailButton.setOnClickListener(view -> onDetailClick(view));
    }

    @Override
    protected void initView(View rootView) {
        closeButton = rootView.findViewById(R.id.close_iv);
        medalView = rootView.findViewById(R.id.medal_view);
        nameText = rootView.findViewById(R.id.medal_name_tv);
        descText = rootView.findViewById(R.id.medal_desc_tv);
        gotDateText = rootView.findViewById(R.id.medal_got_date_tv);
        actionButton = rootView.findViewById(R.id.medal_btn);
        detailButton = rootView.findViewById(R.id.medal_detail_btn);
        // Views are filled here, after lookup, from the medal that onCreate stored in the view
        // model.
        bindMedalData();
    }

    public boolean isBreakDialogQueue() {
        return breakQueue;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so the medal and the animation flag survive a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(MedalGotViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            MedalData medalData = bundle.getParcelable(ARG_MEDAL_DATA);
            if (medalData != null) {
                viewModel.setMedalData(medalData);
                // The show event is logged whenever onCreate finds a medal in the arguments.
                UmengEvent.logUserGotDialogShow(medalData.getId(), medalData.getName());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeButton = null;
        nameText = null;
        descText = null;
        actionButton = null;
        detailButton = null;
        gotDateText = null;
        medalView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The animation plays only once per view model lifetime, so a later onStart does not
        // replay it. The null check covers onStart after onDestroyView has cleared the views.
        if (medalView != null && !viewModel.isShowedAnimator()) {
            viewModel.setShowedAnimator(true);
            medalView.onStart();
        }
    }
}
