/*
 * Shows a dialog for sharing a Parcelable payload with a chosen user or circle. It has a
 * recent-contacts strip, tabbed follow, fans and circle lists, and a search overlay. show checks
 * login and stores the payload in the arguments. initView reads it back and builds one
 * ShareClickDelegate, which the recent strip, every tab list and the search fragment report their
 * picks to. A pick of a user or circle opens SharePreviewDialog with that target and the payload,
 * then dismisses this dialog. The back key first closes the search overlay if one is showing, and
 * only otherwise reaches the dialog.
 */
package com.soldaren.wallpaper.ui.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.dialog.BaseDialogFragment;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.circles.CirclesFollowListFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorSubTabAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class ImShareDialog extends BaseDialogFragment {
    private static final String SHARE_DATA_KEY = "key_share_data";
    /**
     * The same tag is used to add the search fragment and to find it again for removal.
     */
    private static final String SEARCH_FRAGMENT_TAG = "ShareSearchFragment";

    private ImageView closeView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private List<TabFragmentData> tabDataList;
    private Parcelable shareData;
    private ImageView searchView;

    /**
     * Created in initView and shared by the recent strip, the tab fragments and the search
     * fragment, so each pick goes through one delegate.
     */
    private OnShareItemClickListener shareItemClickListener;

    /**
     * Adds the search fragment into fragment_container, and the listener set here lets it close
     * itself through removeSearchFragment. commitAllowingStateLoss lets the add go through even
     * after state has been saved.
     */
    private void showShareSearch() {
        if (CommonUtils.isFastClick()) {
            return;
        }

        ShareSearchFragment fragment = ShareSearchFragment.newInstance();
        fragment.setOnShareItemClickListener(shareItemClickListener);
        fragment.setOnShareSearchListener(this::removeSearchFragment);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, SEARCH_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onDismissClick(View v) {
        dismiss();
    }

    private void onSearchClick(View v) {
        showShareSearch();
        UmengEvent.logImShareDialog("点击搜索");
    }

    /**
     * Returns true, consuming the back key, only when a search fragment was found and removed.
     * Otherwise it returns false and the dialog handles back normally.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return removeSearchFragment();
        }

        return false;
    }

    /**
     * Returns whether a search fragment was present; this result decides whether back is consumed.
     */
    private boolean removeSearchFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(SEARCH_FRAGMENT_TAG);
        if (fragment != null) {
            fm.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * A logged-out caller is routed to login and no dialog is created. The payload travels in the
     * arguments Bundle, so it is there again when the fragment is recreated.
     */
    public static void show(Activity activity, Parcelable shareData) {
        if (!UserInfoMgr.getInstance().isLogin()) {
            RouterManger.login(activity);
            return;
        }

        Bundle bundle = new Bundle();
        ImShareDialog dlg = new ImShareDialog();
        bundle.putParcelable(SHARE_DATA_KEY, shareData);
        dlg.setArguments(bundle);
        dlg.show(activity);
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.wallpaperdd_menuPopupStyle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_im_share;
    }

    @Override
    protected void setWindowStyle(Dialog dialog) {

    }

    @Override
    protected void initListener() {
        closeView.setOnClickListener(v -> onCloseClick(v));

        // A tap on the root view that no child handles dismisses the dialog.
        mRootView.setOnClickListener(v -> onDismissClick(v));

        searchView.setOnClickListener(v -> onSearchClick(v));
    }

    @Override
    protected void initView(View v) {
        UmengEvent.logImShareDialog("展示");
        Bundle bundle = getArguments();
        if (bundle != null) {
            shareData = bundle.getParcelable(SHARE_DATA_KEY);
        }

        // The delegate captures shareData as read here, so it still holds the payload after
        // onDestroyView clears the field.
        shareItemClickListener = new ShareClickDelegate(shareData, new WeakReference<>(this));
        closeView = mRootView.findViewById(R.id.close_iv);
        magicIndicator = mRootView.findViewById(R.id.magic_indicator);
        viewPager = mRootView.findViewById(R.id.view_pager);
        searchView = mRootView.findViewById(R.id.search_user_iv);
        RecentShareView recentShareView = mRootView.findViewById(R.id.recent_share_view);
        recentShareView.setOnShareItemClickListener(shareItemClickListener);
        recentShareView.initData();

        // Tabs are built only when no list exists. onDestroyView clears the list, so each new view
        // gets fresh tab fragments.
        if (tabDataList == null) {
            tabDataList = new ArrayList<>();
            ShareUserFragment shareFragment = ShareUserFragment.newAttentionInstance();
            shareFragment.setOnShareItemClickListener(shareItemClickListener);
            tabDataList.add(new TabFragmentData(0, "关注", shareFragment));

            shareFragment = ShareUserFragment.newFansInstance();
            shareFragment.setOnShareItemClickListener(shareItemClickListener);
            tabDataList.add(new TabFragmentData(1, "粉丝", shareFragment));

            // A CirclesData payload gets only the follow and fans tabs (ids 0 and 1). Any other
            // payload, including null, also gets the followed circles tab as id 2.
            if (!(shareData instanceof CirclesData)) {
                CirclesFollowListFragment crclFragment = CirclesFollowListFragment.newInstance();
                crclFragment.setOnShareItemClickListener(shareItemClickListener);
                tabDataList.add(new TabFragmentData(2, "关注圈子", crclFragment));
            }
        }

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        NavigatorSubTabAdapter adapter = new NavigatorSubTabAdapter(viewPager, true, tabDataList);
        commonNavigator.setAdapter(adapter);
        commonNavigator.setLeftPadding((int) DensityUtils.dp2px(10));
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // A limit of 2 keeps all three pages alive, since from any tab the other two are within
        // two pages.
        viewPager.setOffscreenPageLimit(2);
        // Uses the child fragment manager because the tab fragments live inside this dialog
        // fragment.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager(), tabDataList));
        viewPager.setCurrentItem(0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // The key listener goes on the Dialog itself, because back presses are delivered to the
        // dialog window.
        dlg.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
        return dlg;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeView = null;
        magicIndicator = null;
        viewPager = null;
        shareData = null;
        searchView = null;
        shareItemClickListener = null;

        // Clearing the list drops the tab fragment references along with the view.
        if (tabDataList != null) {
            tabDataList.clear();
            tabDataList = null;
        }
    }

    /**
     * Holds the dialog only through a WeakReference. Each callback fetches it first and does
     * nothing once it has been collected.
     */
    private static class ShareClickDelegate implements OnShareItemClickListener {
        private Parcelable shareData = null;
        private WeakReference<ImShareDialog> dialogRef = null;

        public ShareClickDelegate(Parcelable shareData, WeakReference<ImShareDialog> dialogRef) {
            this.shareData = shareData;
            this.dialogRef = dialogRef;
        }

        @Override
        public void dismiss() {
            ImShareDialog dlg = dialogRef.get();
            if (dlg != null) {
                dlg.dismiss();
            }
        }

        @Override
        public void onUserIconClick(UserData userData) {
            ImShareDialog dlg = dialogRef.get();
            if (userData == null || dlg == null) {
                return;
            }

            // Opening a user profile leaves this dialog showing, unlike the user and circle picks
            // below.
            RouterManger.userDetail(dlg.mActivity, userData);
        }

        @Override
        public void onCirclesClick(CirclesData circlesData) {
            UmengEvent.logImShareDialog("点击关注圈子列表");
            ImShareDialog dlg = dialogRef.get();
            if (circlesData == null || dlg == null) {
                return;
            }

            // Builds the preview from the dialog's activity while the dialog is still referenced,
            // then dismisses the dialog.
            new SharePreviewDialog(dlg.mActivity, circlesData, shareData).show();
            dlg.dismiss();
        }

        @Override
        public void onUserClick(UserData otherUser) {
            ImShareDialog dlg = dialogRef.get();
            if (otherUser == null || dlg == null) {
                return;
            }

            new SharePreviewDialog(dlg.mActivity, otherUser, shareData).show();
            dlg.dismiss();
        }
    }
}
