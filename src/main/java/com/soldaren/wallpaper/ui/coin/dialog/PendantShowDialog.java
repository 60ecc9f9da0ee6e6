/*
 * Dialog fragment that previews one pendant at a time from a list, with arrows to step through
 * neighbours and one action button driven by the ViewModel's pendant status. show() stores the
 * list in LargeObjectDepository and puts only the returned int key and the position into the
 * arguments. onCreate takes the list back by that key and hands it, with the position, to
 * PendantShowViewModel. refreshView reads currentPendant, hasPrevious, hasNext and
 * getPendantStatus from the ViewModel, and runs from initView and again on each status LiveData
 * change. A successful purchase is forwarded to the activity-scoped PendantViewModel, and a
 * promotions event opens PendantPromotionsActivity when the current item is a GoodsData.
 */
package com.soldaren.wallpaper.ui.coin.dialog;

import android.app.Dialog;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.ui.base.dialog.BaseVMDialogFragment;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.ui.coin.PendantPromotionsActivity;
import com.soldaren.wallpaper.ui.coin.PendantViewModel;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;
import java.util.Locale;

public class PendantShowDialog extends BaseVMDialogFragment<PendantShowViewModel> {

    private ImageView closeImage;
    private CustomAvatarView avatarView;
    private TextView titleText;
    private TextView priceText;
    private TextView dateText;
    private TextView buyButton;
    private TextView buy2Button;
    private ImageView leftArrowImage;
    private ImageView rightArrowImage;

    private static final String keyPosition = "key_position";
    private static final String keyPendantList = "key_pendant_list";

    private static PendantShowDialog newInstance(int position, List<IPendantData> list) {
        PendantShowDialog dialog = new PendantShowDialog();

        Bundle bundle = new Bundle();
        bundle.putInt(keyPosition, position);
        // Only the int key from LargeObjectDepository goes into the Bundle; the list itself is not
        // stored in the arguments.
        bundle.putInt(keyPendantList, LargeObjectDepository.save(list));

        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The list is a raw type and is passed on unchecked as List<IPendantData>, so callers must
     * supply IPendantData elements.
     */
    public static void show(FragmentActivity activity, int position, List list) {
        newInstance(position, list).show(activity.getSupportFragmentManager());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_pendant_buy;
    }

    @Override
    protected void initListener() {
        buyButton.setOnClickListener(v -> {
            // isFastClick filters rapid repeated taps so the ViewModel action does not fire twice
            // in a row.
            if (!CommonUtils.isFastClick()) {
                mViewModel.onClick();
            }
        });

        closeImage.setOnClickListener(v -> dismiss());
        // A tap on the root view outside any child that handles its own clicks also dismisses the
        // dialog.
        mRootView.setOnClickListener(v -> dismiss());
        leftArrowImage.setOnClickListener(v -> {
            mViewModel.clickLeft();
        });
        rightArrowImage.setOnClickListener(v -> {
            mViewModel.clickRight();
        });
    }

    @Override
    protected void initView(View view) {
        titleText = view.findViewById(R.id.title_tv);
        avatarView = view.findViewById(R.id.avatar_iv);
        priceText = view.findViewById(R.id.price_tv);
        dateText = view.findViewById(R.id.date_tv);
        buyButton = view.findViewById(R.id.buy_btn);
        buy2Button = view.findViewById(R.id.buy2_btn);
        closeImage = view.findViewById(R.id.close_iv);
        leftArrowImage = view.findViewById(R.id.left_arrow_iv);
        rightArrowImage = view.findViewById(R.id.right_arrow_iv);

        avatarView.setFilterRepeatURL(true);

        // This is the initial draw, and it returns early if the ViewModel has no current pendant
        // yet.
        refreshView();
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();

        mViewModel.getPendantStatusLiveData().observe(this, status -> {
            refreshView();
        });

        mViewModel.getLoadingLiveData().observe(this, loading -> {
            // While loading is true, the buy button and both arrows are disabled, so no second
            // request or page change can start; null values are ignored.
            if (loading != null) {
                buyButton.setEnabled(!loading);
                leftArrowImage.setEnabled(!loading);
                rightArrowImage.setEnabled(!loading);
            }
        });

        mViewModel.getBuySuccessLiveData().observe(this, order -> {
            if (order != null) {
                if (mActivity instanceof FragmentActivity) {
                    // The new order is set on the activity-scoped PendantViewModel, so any
                    // observer of getAddOrderLiveData in the same activity receives it.
                    ViewModelProviders.of(((FragmentActivity) mActivity)).get(PendantViewModel.class).getAddOrderLiveData().setValue(order);
                }
            }
        });

        mViewModel.getPromotionsLiveData().observe(this, data -> {
            // Promotions are opened only for GoodsData items; other IPendantData types ignore the
            // event.
            if (!(mViewModel.currentPendant instanceof GoodsData)) {
                return;
            }

            PendantPromotionsActivity.start(mActivity, ((GoodsData) mViewModel.currentPendant));
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengEvent.logBuyAvatarPendantDialog("show");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The position defaults to 0 when the argument is missing. onCreate runs before the
            // view is built, so the ViewModel holds the list by the time initView refreshes.
            int position = bundle.getInt(keyPosition, 0);
            List<IPendantData> list = LargeObjectDepository.take(bundle.getInt(keyPendantList));
            mViewModel.setPendantDataList(list, position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are dropped once the view hierarchy is destroyed, so the fragment
        // instance does not keep the old views alive.
        closeImage = null;
        avatarView = null;
        titleText = null;
        priceText = null;
        dateText = null;
        buyButton = null;
        buy2Button = null;
        leftArrowImage = null;
        rightArrowImage = null;
    }

    @Override
    protected void setWindowStyle(Dialog dialog) {
        dialog.setCancelable(true);
    }

    private void refreshView() {
        if (mViewModel == null || mViewModel.currentPendant == null) {
            return;
        }

        IPendantData d = mViewModel.currentPendant;

        // GONE removes an arrow at either end of the list, according to the ViewModel's
        // hasPrevious and hasNext flags.
        leftArrowImage.setVisibility(mViewModel.hasPrevious ? View.VISIBLE : View.GONE);
        rightArrowImage.setVisibility(mViewModel.hasNext ? View.VISIBLE : View.GONE);

        titleText.setText(d.getName());
        // The preview pairs the signed-in user's picture URL with the pendant's content.
        avatarView.display(mActivity, WallpaperLoginUtils.getInstance().getUserPicUrl(), d.getContent());

        if (d.isPromotions()) {
            priceText.setText(d.getPromotionsTitle());
        } else {
            // A real price of 20 shows "20多多币" with "20" spanned at 18sp.
            Spannable span = SpannableUtils.getSpan(String.format(Locale.getDefault(), "%1$s多多币", d.getRealPrice()), d.getRealPrice(), 0, (int)DensityUtils.sp2px(18), false);
            priceText.setText(span);
        }

        // Extra info replaces the reward text only for a GoodsData flagged to show it; every other
        // item shows getPendantReward().
        if (d instanceof GoodsData && ((GoodsData) d).isShowExtraInfo()) {
            dateText.setText(((GoodsData) d).getExtraInfo());
        } else {
            dateText.setText(d.getPendantReward());
        }

        // 1: not owned yet, 2: owned and can be worn, 3: currently worn
        int status = mViewModel.getPendantStatus();
        // In status 1, a promotion offers a claim and a buyable item offers purchase, and both are
        // highlighted and enabled. Otherwise the button is unselected and disabled. A status
        // outside 1 to 3 leaves the button as it was last set.
        if (status == 1) {
            if (d.isPromotions()) {
                buyButton.setText("立即领取");
                buyButton.setSelected(true);
                buyButton.setEnabled(true);
            } else if (d.isCanBuy()) {
                buyButton.setText("立即购买");
                buyButton.setSelected(true);
                buyButton.setEnabled(true);
            } else {
                buyButton.setText("金币不足");
                buyButton.setSelected(false);
                buyButton.setEnabled(false);
            }
        } else if (status == 2) {
            buyButton.setText("立即佩戴");
            buyButton.setSelected(true);
            buyButton.setEnabled(true);
        } else if (status == 3) {
            // When the pendant is currently worn, the button stays enabled but unselected, so
            // removing the pendant is still possible.
            buyButton.setText("取消佩戴");
            buyButton.setSelected(false);
            buyButton.setEnabled(true);
        }
    }

}
