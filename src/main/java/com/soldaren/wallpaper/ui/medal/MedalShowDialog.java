package com.soldaren.wallpaper.ui.medal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.base.dialog.BaseDialogFragment;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.utils.TaskHelper;

import java.util.List;
import java.util.Locale;

/**
 * A browsable dialog over a list of medals, showing one medal at a time in a ViewPager with its
 * name, progress, status and a context-dependent action button. The list arrives as an id from
 * LargeObjectDepository rather than as parcelled data. onCreate takes the list and the starting
 * position into MedalShowViewModel. initView sizes and fills the pager. Page changes update the
 * model's position and current medal, then refreshView redraws the text. The model's reward
 * LiveData triggers a redraw after a promotion reward is claimed.
 */
public class MedalShowDialog extends BaseDialogFragment {

    private static final String ARG_POSITION = "KEY_POSITION";
    private static final String ARG_MEDAL_LIST = "KEY_MEDAL_LIST";

    private ImageView closeButton;
    private TextView nameText;
    private TextView descText;
    private TextView progressText;
    private TextView gotStatusText;
    private TextView positionText;
    private TextView actionButton;
    private ViewPager pager;
    /**
     * Kept only on this fragment instance, not in the view model, so a recreated dialog has no
     * listener until setScrollListener is called again.
     */
    private OnScrollChangeListener scrollListener;

    private MedalShowViewModel viewModel;

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The action depends on the current medal. A promotion medal is shared if got, has its reward
     * claimed if achieved, or otherwise opens its promotion page. A normal medal is shared if
     * achieved, or otherwise starts its task. Whenever the user leaves for another screen, this
     * dialog is dismissed first.
     */
    private void onActionClick(View view) {
        if (viewModel == null) {
            return;
        }
        MedalData medalData = viewModel.getCurrentMedalData();
        if (medalData != null) {
            if (medalData.isPromotions()) {
                if (medalData.isGot()) {
                    MedalDialogManage.shareMedal(mActivity, getView(), medalData);
                } else if (medalData.isAchieved()) {
                    // 完成推广任务后的领取奖励
                    viewModel.getOnePromotionsTaskReward(medalData);
                } else {
                    dismiss();
                    PromotionsActivity.start(getActivity(), medalData.getPromotionsId(), true);
                }
            } else {
                if (medalData.isAchieved()) {
                    MedalDialogManage.shareMedal(mActivity, getView(), medalData);
                } else {
                    dismiss();
                    UmengEvent.logUserShowDialogGetClick(medalData.getId(), medalData.getName());
                    TaskHelper.handleTask(getActivity(), medalData.getAction(), true);
                }
            }
        } else {
            dismiss();
        }
    }

    private void onRootClick(View view) {
        dismiss();
    }

    /**
     * Redraws all pages and the text, since a claimed reward changes the current medal's got
     * state.
     */
    private void onRewardChanged(Void v) {
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
        refreshView();
    }

    /**
     * The list is handed to LargeObjectDepository, and only the returned int id goes into the
     * arguments; onCreate takes the list back by that id.
     */
    public static MedalShowDialog newInstance(List<MedalData> list, int position) {
        MedalShowDialog dialog = new MedalShowDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        bundle.putInt(ARG_MEDAL_LIST, LargeObjectDepository.save(list));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void setWindowStyle(Dialog dialog) {
        // Back closes the dialog while touches outside the window do not; a tap on the root view
        // is still handled by onRootClick.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_user_medal_show;
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.wallpaperdd_menuPopupStyle;
    }

    private void refreshView() {
        if (viewModel == null) {
            return;
        }
        MedalData medalData = viewModel.getCurrentMedalData();
        if (medalData == null) {
            return;
        }
        int position = viewModel.getPosition();
        int listSize = viewModel.getListSize();

        // The model's position is 0-based, so it is shifted for display: position 0 of 5 medals
        // reads "- 1/5 -".
        position++;
        String achievedTime = DateFormatController.getInstance()
                .formatDotDate(medalData.getAchievedTime() * 1000L);

        nameText.setText(medalData.getName());
        descText.setText(medalData.getIntro());
        // The button label shows share for a got medal, claim for an ungot promotion medal, and
        // get for any other.
        actionButton.setText(medalData.isGot() ? "炫耀一下" : (medalData.isPromotions() ? "立即领取" : "去获取"));
        // A got medal shows full progress, for example 10/10. Otherwise the live count is shown,
        // for example 3/10.
        int achievedCount = medalData.isGot() ? medalData.getAchieveCount() : medalData.getCurAchievedCount();
        progressText.setText(String.format(Locale.getDefault(), "当前进度 %1$d/%2$d", achievedCount, medalData.getAchieveCount()));
        gotStatusText.setText(medalData.isGot() ? String.format(Locale.getDefault(), "%1$s获得", achievedTime) : "未获得");
        positionText.setText(String.format(Locale.getDefault(), "- %1$d/%2$d -", position, listSize));
    }

    @Override
    protected void initView(View rootView) {
        closeButton = mRootView.findViewById(R.id.close_iv);
        pager = mRootView.findViewById(R.id.view_pager);
        nameText = mRootView.findViewById(R.id.medal_name_tv);
        descText = mRootView.findViewById(R.id.medal_desc_tv);
        progressText = mRootView.findViewById(R.id.medal_progress_tv);
        gotStatusText = mRootView.findViewById(R.id.medal_got_status_tv);
        positionText = mRootView.findViewById(R.id.medal_got_position_tv);
        actionButton = mRootView.findViewById(R.id.medal_btn);
        // Tapping any part of the dialog's root outside the child views closes it.
        mRootView.setOnClickListener(view -> onRootClick(view));
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) pager.getLayoutParams());
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        int screenWidth = ScreenUtils.getScreenWidth();
        int pagerHeight = (int) DensityUtils.dp2px(170);
        // Gives each page a width equal to the 170 dp height. For example, a 1080 px screen with
        // 510 px for 170 dp gives padding (1080 − 510) / 2 = 285 on each side, centring a 510 px
        // page.
        int padding = (screenWidth - pagerHeight) / 2;
        layoutParams.width = screenWidth;
        layoutParams.height = pagerHeight;
        pager.setLayoutParams(layoutParams);
        pager.setPadding(padding, 0, padding, 0);
        // Pages are child fragments built from the model's fragment data list, so their fragment
        // manager is this dialog's child manager.
        pager.setAdapter(new MedalShowFrgAdapter(getChildFragmentManager(), viewModel.getFragmentDataList()));
        pager.setPageTransformer(false, new MedalShowTransformer(pager));
        pager.addOnPageChangeListener(new PageListener());
        pager.setPageMargin((int) DensityUtils.dp2px(20));
        // Jumps to the starting position without animation; refreshView then fills the text for
        // that medal.
        pager.setCurrentItem(viewModel.getPosition(), false);

        refreshView();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps the model's position and current medal in step with the pager before redrawing,
         * and reports the new position with the medal id to the listener, or -1 when there is no
         * current medal.
         */
        @Override
        public void onPageSelected(int position) {
            if (viewModel == null) {
                return;
            }
            viewModel.setPosition(position);
            viewModel.updateCurrentMedalData();
            refreshView();

            if (scrollListener != null) {
                MedalData medalData = viewModel.getCurrentMedalData();
                scrollListener.onScrollSelected(position, medalData != null ? medalData.getId() : -1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(view -> onCloseClick(view));
        actionButton.setOnClickListener(view -> onActionClick(view));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MedalShowViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int listId = bundle.getInt(ARG_MEDAL_LIST);
            // The stored list is cast back unchecked, so the caller must have saved a List of
            // MedalData. An empty or missing list leaves the model's list untouched.
            List<MedalData> list = (List<MedalData>) LargeObjectDepository.take(listId);
            if (!ListUtils.isEmpty(list)) {
                viewModel.setMedalDataList(list);
            }
            // Position is set, and the current medal resolved, even when no list was found.
            viewModel.setPosition(bundle.getInt(ARG_POSITION));
            viewModel.updateCurrentMedalData();
        }

        // Observed with this fragment as the lifecycle owner, so reward updates stop once the
        // fragment is destroyed.
        viewModel.getRewardLiveData().observe(this, v -> onRewardChanged(v));
    }

    public void setScrollListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrollSelected(int pos, int medalId);
    }
}
