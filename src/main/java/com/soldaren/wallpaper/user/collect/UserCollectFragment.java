/*
 * Hosts one collection tab that toggles between two child fragments, a UserMediaFragment list and
 * an AutoChangeListFragment, with isCollectPage deciding which one is shown. Loading is lazy and
 * gated by AndroidRPathCompat.checkPathCompat. On success the children and listeners are built; on
 * denial a stubbed permission prompt appears, and its button reruns loadData. Edit and back
 * commands from the activity go to whichever child is active, and the children's edit-mode changes
 * are forwarded to the listener the activity sets.
 */
package com.soldaren.wallpaper.user.collect;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.user.autochange.AutoChangeListFragment;
import com.soldaren.wallpaper.user.autochange.AutoChangeOptionsView;
import com.soldaren.wallpaper.utils.AndroidRPathCompat;
import com.soldaren.wallpaper.utils.CommonUtils;

public class UserCollectFragment extends BaseLazyFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private final static String videoListKey = "key_is_video_list";
    private final static String collectPageKey = "key_is_collect_page"; //是否为我的收藏页
    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean isEdit);
    }

    private TextView moreTextView;
    private ImageView moreArrowView;
    private LinearLayout moreExpandLayout;
    private AutoChangeOptionsView autoChangeOptionsView;
    private UserMediaFragment mediaFragment;
    private AutoChangeListFragment autoChangeListFragment;

    private OnEditModeChangeListener editModeChangeListener;

    /**
     * Child now shown. switchFragment hides it before showing the next one.
     */
    private Fragment currentFragment = null;
    private boolean isVideoList = false;
    /**
     * True shows the media list and false shows the auto-change list. onSwitchClick flips it, and
     * every routing method reads it.
     */
    private boolean isCollectPage = true;

    private View permissionView;

    /**
     * isVideo picks video or image content. showCollect decides which child is shown first.
     */
    public static UserCollectFragment newInstance(boolean isVideo, boolean showCollect) {
        UserCollectFragment fragment = new UserCollectFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(videoListKey, isVideo);
        bundle.putBoolean(collectPageKey, showCollect);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Back first asks the active child to leave edit mode. The activity is finished only when that
     * call returns false and the activity is not destroyed.
     */
    public void clickBack() {
        if (!exitEditMode() && !ActivityUtils.isDestroy(mActivity)) {
            mActivity.finish();
        }
    }

    public void clickEdit() {
        // Rapid repeat taps are dropped so edit mode is not toggled twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (isCollectPage) {
            // Children are null until loadData succeeds and again after onDestroyView, so edit
            // taps are ignored at those times.
            if (mediaFragment != null) {
                mediaFragment.onEditBtnClick();
            }
        }
        else {
            if (autoChangeListFragment != null) {
                autoChangeListFragment.onEditBtnClick();
            }
        }
    }

    /**
     * Returns the active child's result, or false when that child does not exist yet.
     */
    public boolean exitEditMode() {
        if (isCollectPage) {
            if (mediaFragment != null) {
                return mediaFragment.exitEditMode();
            }
        }
       else {
            if (autoChangeListFragment != null) {
                return autoChangeListFragment.exitEditMode();
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_media_collect;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {}

    @Override
    protected void loadData() {
        // Both callbacks return early once the view is destroyed, because the views they touch
        // would no longer exist.
        AndroidRPathCompat.checkPathCompat(mActivity, new AndroidRPathCompat.OnCheckPermissionListener() {
            @Override
            public void onAction() {
                if (isDestroyView()) {
                    return;
                }
                // initView must run before initListener, which uses the views and children that
                // initView creates.
                initView();
                initListener();
            }

            @Override
            public void onDeniedPermission() {
                if (isDestroyView()) {
                    return;
                }

                // A ViewStub can be inflated only once, so the inflated view is kept and reused on
                // later denials.
                if (permissionView == null) {
                    ViewStub stub = findViewById(R.id.requestPermissionStub);
                    permissionView = stub.inflate();
                }

                TextView tv = permissionView.findViewById(R.id.permissionRationale);
                tv.setText("开启存储权限才能正常使用");
                permissionView.findViewById(R.id.openButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retries the check. On success, initView hides this prompt.
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    protected boolean isLazyLoadData() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            isVideoList = bundle.getBoolean(videoListKey, false);
            // If arguments exist but lack the key, isCollectPage becomes false. Without any
            // arguments the field keeps its default of true.
            isCollectPage = bundle.getBoolean(collectPageKey, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        currentFragment = null;
        mediaFragment = null;
        autoChangeListFragment = null;
        // Cleared so that a later view inflates its own stub instead of reusing a view from the
        // old hierarchy.
        permissionView = null;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        editModeChangeListener = listener;
    }

    private void initView() {
        if (permissionView != null) {
            permissionView.setVisibility(View.GONE);
        }

        // The main layout becomes visible only here, after the check passes.
        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

        moreExpandLayout = findViewById(R.id.more_expend_ll);
        moreArrowView = findViewById(R.id.more_expend_iv);
        moreTextView = findViewById(R.id.more_expend_tv);

        autoChangeOptionsView = findViewById(R.id.auto_change_options_view);
        autoChangeOptionsView.initView(isVideoList);

        // Both children are created up front, but only one is attached now; the other is added on
        // its first switch. The argument is 103 for a video list and 102 otherwise.
        mediaFragment = UserMediaFragment.newInstance(isVideoList ? 103 : 102);
        autoChangeListFragment = AutoChangeListFragment.newInstance(isVideoList);

        switchFragment(isCollectPage ? mediaFragment : autoChangeListFragment);
    }

    private void initListener() {
        moreExpandLayout.setOnClickListener(this::onSwitchClick);
        mediaFragment.setOnEditModeChangeListener(this::onMediaEditModeChange);
        autoChangeListFragment.setOnEditModeChangeListener(this::onAutoChangeEditModeChange);
    }

    /**
     * Both children's changes go to the same activity listener, which relabels the top bar button.
     */
    private void onMediaEditModeChange(boolean isEdit) {
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChange(isEdit);
        }
    }

    private void onAutoChangeEditModeChange(boolean isEdit) {
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChange(isEdit);
        }
    }

    private void onSwitchClick(View view) {
        // 快速点击，则直接返回
        if (CommonUtils.isFastClick()) {
            return;
        }

        StatisticsHelper.onEvent(mActivity, "EVENT_MINE_PAGE_CLICK_SWITCH_USING", isVideoList ? "video" : "image");

        // The outgoing child leaves edit mode before it is hidden. The flag is flipped before
        // switchFragment because the labels there read it.
        exitEditMode();
        isCollectPage = !isCollectPage;
        if (isCollectPage) {
            switchFragment(mediaFragment);
        }
        else {
            switchFragment(autoChangeListFragment);
        }
    }

    /**
     * Shows 更多玩法 with a down arrow while the media list is shown, and 收起 with an up arrow when the
     * auto-change options are expanded.
     */
    private void switchFragment(Fragment targetFragment) {
        if(moreTextView != null) {
            moreTextView.setText(isCollectPage ? "更多玩法" : "收起");
        }

        if (moreArrowView != null) {
            moreArrowView.setImageResource(isCollectPage ? R.drawable.wallpaperdd_arrow_down : R.drawable.wallpaperdd_arrow_up);
        }

        if (autoChangeOptionsView != null) {
            autoChangeOptionsView.setVisibility(isCollectPage ? View.GONE : View.VISIBLE);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Each child is added once and afterwards only hidden and shown, which keeps its state
        // across switches.
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.content_fl, targetFragment);
        }

        if (currentFragment != null) {
            transaction.hide(currentFragment);
            // The media child gets notifyDownloadStatus only when it returns after being hidden,
            // never on the first show.
            if(targetFragment instanceof UserMediaFragment) {
                ((UserMediaFragment) targetFragment).notifyDownloadStatus();
            }
        }

        transaction.show(targetFragment);

        currentFragment = targetFragment;
        // commitAllowingStateLoss does not throw if the host state is already saved, but the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
