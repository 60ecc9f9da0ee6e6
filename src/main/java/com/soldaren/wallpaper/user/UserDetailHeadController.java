/*
 * Builds and keeps up to date the header of a user detail screen inside a host Activity. The
 * constructor runs init, which looks up the header views, wires their listeners, fills them from
 * the given UserData, switches the controls that differ between the signed-in user's own page and
 * someone else's, and then fetches fresh user data whose success callback binds everything again.
 * The Activity is held only weakly, and handlers reach it through getActivity, which yields null
 * once the Activity is destroyed or onDestroy has run. An AppBarLayout offset listener fades the
 * toolbar in as the header collapses. Public update methods let the host push follow, avatar,
 * background and medal changes.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.material.appbar.AppBarLayout;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.round.RoundButton;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.DrawableUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.manager.follow.IFollowListener;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantShowDialog;
import com.soldaren.wallpaper.ui.medal.UserMedalActivity;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.user.adapter.UserDetailMedalAdapter;
import com.soldaren.wallpaper.user.view.UserDetailGoodsView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.FollowButton;
import com.soldaren.wallpaper.view.dialog.MedalDetailDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Create this only after the Activity's content view is in place, because the constructor looks up
 * every view by id straight away.
 */
public class UserDetailHeadController implements LifecycleObserver {

    /**
     * The spacing formula in findViews writes ten columns and nine gaps as literals, so changing
     * this constant alone leaves the spacing worked out for ten columns.
     */
    private static final int MEDAL_COLUMN_COUNT = 10;

    private TextView titleNameView;
    private View toolbarBkgView;
    private ImageView titleBackView;
    private FrameLayout toolbarContainer;
    private AppBarLayout appBarLayout;
    private ImageView topBgView;
    private View topBgMarkView;
    private TextView topTitleNameView;
    private CustomAvatarView userHeadView;
    private TextView fansNumView;
    private TextView fansPromptView;
    private TextView attentionNumView;
    private TextView attentionPromptView;
    private FollowButton followTopButton;
    private FollowButton followTitleButton;
    private TextView vipRightView;
    private TextView vipRightHolderView;
    private TextView descView;
    private ImageView originLogoView;
    private TextView melnodexIdView;
    private TextView chatView;
    private ImageView userVipView;
    private ImageView userLevelView;
    private ImageView userGenderView;
    private GridView medalGridView;
    private TextView medalTitleView;
    private ImageView medalExpendView;
    private LinearLayout bottomMedalLayout;
    private ImageView medal1View;
    private ImageView medal2View;
    private ImageView medal3View;
    private LinearLayout wearMedalLayout;
    private RoundButton wearMedalButton;
    private UserDetailGoodsView goodsView;
    private ImageView editUserView;
    /**
     * Replaced wholesale by the server response and set to null in onDestroy, which is why most
     * methods check it for null first.
     */
    private UserData userData;
    private boolean descExpanded = false;
    /**
     * Full height of the toolbar container including the status bar, set by adjustToolbarHeight;
     * it stays 0 until that posted call runs, and below KITKAT it stays 0 for good.
     */
    private int statusBarOffset;
    /**
     * Caches the status bar mode so the scroll listener calls StatusBarUtils only when the mode
     * actually flips, not on every offset change.
     */
    private boolean statusBarLightMode = false;
    /**
     * Starts true, which matches the medal grid being visible at first; the first tap on the
     * expand icon collapses it.
     */
    private boolean medalExpanded = true;
    private WeakReference<Activity> activityRef = null;

    /**
     * Keeps the data and a weak reference so this controller does not hold the Activity alive,
     * then does all view work synchronously through init.
     */
    public UserDetailHeadController(Activity activity, UserData userData) {
        this.userData = userData;
        activityRef = new WeakReference<>(activity);
        init();
    }

    private void onUserLevelClick(View view) {
        RouterManger.userLevel(getActivity(), userData.getSuid());
    }

    private void onEditInfoClick(View view) {
        if (userData != null) {
            UserEditInfoActivity.startForResult(getActivity(), userData);
        }
    }

    /**
     * Your own avatar opens the avatar screen. On another user's avatar, a pendant id above 0
     * shows that pendant's dialog, and 0 or less opens the coin shop.
     */
    private void onHeadClick(View view) {
        Activity activity = getActivity();
        if (userData != null && activity != null) {
            if (isSelf()) {
                UserAvatarActivity.start(activity);
            } else {
                if (userData.getHeadPendantId() > 0) {
                    PendantShowDialog.show(activity, userData.getHeadPendantId(), false);
                } else {
                    CoinShopActivity.start(activity);
                }
            }
        }
    }

    /**
     * Returning true consumes the long press, so the ordinary head click does not also fire;
     * non-admins get false and the press falls through to onHeadClick.
     */
    private boolean onHeadLongClick(View view) {
        if (userData != null && WallpaperLoginUtils.getInstance().isAdmin()) {
            AdminUtil.forbiddenUser(getActivity(), userData);
            return true;
        }
        return false;
    }

    /**
     * Runs from a post in findViews, once the toolbar has layout params. It grows the toolbar by
     * the status bar height so its content sits below the status bar, then stores the total for
     * the offset listener. For example, a 144px toolbar with a 72px status bar becomes 216. Each
     * call adds the status bar height again.
     */
    private void adjustToolbarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = toolbarContainer.getLayoutParams();
            layoutParams.height += ScreenUtils.getStatusBarHeight();
            statusBarOffset = layoutParams.height;
            toolbarContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据用户和自己是否是同一个用户，更新界面显示
     */
    private void updateViewsForUser() {
        // The VIP holder is INVISIBLE rather than GONE on your own page so it still takes up its
        // space. The fans and following counts get click listeners only on this branch, so on
        // other users' pages they open nothing.
        if (isSelf()) {
            medalTitleView.setText("我的勋章");
            editUserView.setVisibility(View.VISIBLE);
            vipRightView.setVisibility(View.VISIBLE);
            vipRightHolderView.setVisibility(View.INVISIBLE);
            followTopButton.setVisibility(View.GONE);
            followTitleButton.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);

            fansNumView.setOnClickListener(view -> onFansClick(view));
            fansPromptView.setOnClickListener(view -> onFansPromptClick(view));
            attentionNumView.setOnClickListener(view -> onAttentionClick(view));
            attentionPromptView.setOnClickListener(view -> onAttentionPromptClick(view));
        } else {
            medalTitleView.setText("他的勋章");
            editUserView.setVisibility(View.GONE);
            vipRightView.setVisibility(View.GONE);
            vipRightHolderView.setVisibility(View.GONE);
            followTopButton.setVisibility(View.VISIBLE);
            followTitleButton.setVisibility(View.VISIBLE);

            // Both follow buttons are given the viewed user's suid, so the one in the header and
            // the one in the toolbar show the same follow state.
            followTopButton.convert(userData.getSuid());
            followTitleButton.convert(userData.getSuid());
            chatView.setVisibility(View.VISIBLE);
            // Chat is offered only on other users' pages.
            chatView.setOnClickListener(new ChatClickListener());
        }
    }

    /**
     * 显示用户数据
     */
    private void bindUserData() {
        // Called from init and again after each successful server fetch, so every section sets
        // both its shown and its hidden state rather than assuming what came before.
        Activity activity = getActivity();
        if (activity == null || userData == null) {
            return;
        }

        updateHeadBgView();

        // 用户名
        CommonUtils.setUserName(topTitleNameView, userData.getName(), userData.isVip(), R.color.wallpaperdd_vip_color);
        CommonUtils.setUserName(titleNameView, userData.getName(), userData.isVip(), R.color.wallpaperdd_vip_color);
        // Asks for a new layout pass after the name text, which may carry VIP coloring, has
        // changed.
        topTitleNameView.requestLayout();

        fansNumView.setText(ConvertUtils.convertToWCount(userData.getFollower_count()));
        attentionNumView.setText(ConvertUtils.convertToWCount(userData.getFollowee_count()));
        // An empty or missing signature is replaced by a fixed placeholder text.
        if (!StringUtils.isEmpty(userData.getDesp())) {
            descView.setText(userData.getDesp());
        } else {
            descView.setText("本宝宝暂时没有想到个性签名~~~");
        }

        // 多多号
        melnodexIdView.setText(String.format(Locale.getDefault(), "多多号: %d", userData.getSuid()));

        // 头像
        userHeadView.displayWithBorder(getActivity(), userData.getPicurl(), userData.getHeadPendant(), (int) DensityUtils.dp2px(1), Color.WHITE);

        // 是否是vip
        userVipView.setVisibility(userData.isVip() ? View.VISIBLE : View.GONE);

        // 等级
        LevelData levelData = userData.getLevelInfo();
        // The level badge shows only when level info exists and has a non-empty icon URL.
        if (levelData != null && !StringUtils.isEmpty(levelData.getLvIcon())) {
            userLevelView.setVisibility(View.VISIBLE);
            GlideImageLoader.bindImage(getActivity(), levelData.getLvIcon(), userLevelView);
        } else {
            userLevelView.setVisibility(View.GONE);
        }

        // 性别
        int gender = userData.getGender();
        // Gender 1 and 2 each pick an icon; any other value, including 0, hides the icon.
        if (gender == 1) {
            userGenderView.setVisibility(View.VISIBLE);
            userGenderView.setImageResource(R.drawable.wallpaperdd_icon_user_detail_gender_man);
        } else if (gender == 2) {
            userGenderView.setVisibility(View.VISIBLE);
            userGenderView.setImageResource(R.drawable.wallpaperdd_icon_user_detail_gender_woman);
        } else {
            userGenderView.setVisibility(View.GONE);
        }

        // 原创logo
        if (userData.getOrigin_author() == 1 || userData.getAdmin() == 1) {
            originLogoView.setVisibility(View.VISIBLE);

            if (userData.getAdmin() == 1) {
                originLogoView.setImageResource(R.drawable.wallpaperdd_icon_user_detail_admin_logo);
            } else {
                originLogoView.setImageResource(R.drawable.wallpaperdd_icon_user_detail_origin_logo);
            }
        } else {
            originLogoView.setVisibility(View.GONE);
        }

        // 勋章
        List<MedalData> medalDataList = userData.getMedalList();
        // A new grid adapter is built on every bind. A null or empty medal list hides the whole
        // bottom medal block, which findViews also hides at the start.
        if (!ListUtils.isEmpty(medalDataList)) {
            UserDetailMedalAdapter adapter = new UserDetailMedalAdapter(getActivity(), medalDataList);
            medalGridView.setAdapter(adapter);
            bottomMedalLayout.setVisibility(View.VISIBLE);
        } else {
            bottomMedalLayout.setVisibility(View.GONE);
        }

        // 佩戴的勋章
        updateWearMedalView();

        // 商品
        goodsView.setGoodsData(userData);


        // vip权益：属于自己时显示
        if (isSelf()) {
            // Repeats the own-page visibility from updateViewsForUser, so a rebind after the fetch
            // leaves it consistent. The selected state tracks whether the user is a VIP.
            vipRightView.setVisibility(View.VISIBLE);
            vipRightHolderView.setVisibility(View.INVISIBLE);
            vipRightView.setSelected(userData.isVip());
        } else {
            vipRightView.setVisibility(View.GONE);
            vipRightHolderView.setVisibility(View.GONE);
        }

        // 编辑按钮：属于自己时显示
        editUserView.setVisibility(isSelf() ? View.VISIBLE : View.GONE);

    }

    /**
     * Returns null after onDestroy has cleared the reference or once ActivityUtils reports the
     * Activity destroyed; callers treat null as "stop".
     */
    private Activity getActivity() {
        if (activityRef == null || ActivityUtils.isDestroy(activityRef.get())) {
            return null;
        }

        return activityRef.get();
    }

    /**
     * The generic return type lets each field assignment infer its view type. It reads the
     * Activity straight from the reference, so it is used only during init, while the Activity is
     * alive.
     */
    private <T extends View> T findView(@IdRes int id) {
        return activityRef.get().findViewById(id);
    }

    /**
     * findViews must run first because every later step dereferences the view fields.
     * updateViewsForUser runs after the bind because it reads userData. The server request comes
     * last; it is asynchronous and binds again when it succeeds.
     */
    private void init() {
        findViews();
        bindListeners();
        // 绑定数据
        bindUserData();
        // 状态更新：数据依赖
        updateViewsForUser();
        // 从服务器请求数据
        requestUserInfoFromServer();
    }

    private void findViews() {
        titleNameView = findView(R.id.title_name_tv);
        titleBackView = findView(R.id.title_back_iv);
        toolbarBkgView = findView(R.id.toolbar_bkg);
        toolbarContainer = findView(R.id.toolbar_container);
        appBarLayout = findView(R.id.appbar_view);
        topBgView = findView(R.id.top_bg_iv);
        topBgMarkView = findView(R.id.top_bg_mark_view);
        topTitleNameView = findView(R.id.top_title_name_tv);
        userHeadView = findView(R.id.user_head_iv);
        fansNumView = findView(R.id.fans_num_tv);
        fansPromptView = findView(R.id.fans_prompt_tv);
        attentionNumView = findView(R.id.attention_num_tv);
        attentionPromptView = findView(R.id.attention_prompt_tv);
        followTopButton = findView(R.id.follow_top_btn);
        followTitleButton = findView(R.id.follow_title_btn);
        vipRightView = findView(R.id.vip_right_tv);
        descView = findView(R.id.desc_tv);
        originLogoView = findView(R.id.origin_logo_iv);
        melnodexIdView = findView(R.id.melnodex_id_tv);
        chatView = findView(R.id.chat_tv);
        userVipView = findView(R.id.user_vip_iv);
        userLevelView = findView(R.id.user_level_iv);
        userGenderView = findView(R.id.user_gender_iv);
        medalGridView = findView(R.id.medal_gv);
        medalTitleView = findView(R.id.medal_title_tv);
        medalExpendView = findView(R.id.medal_expend_iv);
        bottomMedalLayout = findView(R.id.bottom_medal_ll);
        medal1View = findView(R.id.medal1_iv);
        medal2View = findView(R.id.medal2_iv);
        medal3View = findView(R.id.medal3_iv);
        wearMedalLayout = findView(R.id.wear_medal_ll);
        wearMedalButton = findView(R.id.wear_medal_btn);
        goodsView = findView(R.id.user_detail_goods_view);
        editUserView = findView(R.id.edit_user_iv);
        vipRightHolderView = findView(R.id.vip_right_holder_tv);

        // Posting defers the height change until the container has been attached and given its
        // layout params.
        toolbarContainer.post(() -> adjustToolbarHeight());

        // 初始布局
        bottomMedalLayout.setVisibility(View.GONE);

        // 10列勋章之间的水平间距
        float horizontalSpace = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(24) * 10 - DensityUtils.dp2px(12) * 2) / 9;
        // Spacing is the screen width minus ten 24dp medals and two 12dp side margins, split over
        // nine gaps. At 1080px wide and density 3: 1080 − 720 − 72 = 288, and 288 / 9 = 32px.
        medalGridView.setNumColumns(MEDAL_COLUMN_COUNT);
        medalGridView.setHorizontalSpacing((int) horizontalSpace);
        // 允许嵌套滑动
        ViewCompat.setNestedScrollingEnabled(medalGridView, true);

        userHeadView.setFilterRepeatURL(true);
    }

    private void bindListeners() {
        titleBackView.setOnClickListener(view -> onBackClick(view));

        // Both follow buttons share one listener, so tapping either triggers the same follow
        // action.
        followTopButton.setOnClickListener(followClickListener);
        followTitleButton.setOnClickListener(followClickListener);

        descView.setOnClickListener(view -> onDescExpandClick(view));
        userVipView.setOnClickListener(view -> onVipClick(view));
        userLevelView.setOnClickListener(view -> onUserLevelClick(view));
        editUserView.setOnClickListener(view -> onEditInfoClick(view));

        userHeadView.setOnClickListener(view -> onHeadClick(view));
        userHeadView.setOnLongClickListener(view -> onHeadLongClick(view));

        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        // Each slot passes its position in the worn-medal list, from 0 to 2.
        medal1View.setOnClickListener(new MedalClickListener(0));
        medal2View.setOnClickListener(new MedalClickListener(1));
        medal3View.setOnClickListener(new MedalClickListener(2));
        wearMedalButton.setOnClickListener(view -> onMedalClick(view));
        vipRightView.setOnClickListener(view -> onVipRightClick(view));
        medalExpendView.setOnClickListener(view -> onMedalExpandClick(view));
    }

    private void onMedalClick(View view) {
        UserMedalActivity.start(getActivity());
    }

    private void onVipRightClick(View view) {
        VipActivity.start(getActivity(), "用户详情页会员权益");
    }

    /**
     * Checked against the signed-in user on every call, so a change of login is reflected the next
     * time it is called.
     */
    private boolean isSelf() {
        return WallpaperLoginUtils.getInstance().isCurrentUser(userData);
    }

    private void onBackClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onFansClick(View view) {
        if (getActivity() != null) {
            UserFansActivity.start(getActivity());
        }
    }

    /**
     * The label forwards its tap to the count so both respond the same way; the count only has a
     * listener on your own page.
     */
    private void onFansPromptClick(View view) {
        if (fansNumView != null) {
            fansNumView.performClick();
        }
    }

    private void onAttentionClick(View view) {
        if (getActivity() != null) {
            UserAttentionActivity.start(getActivity());
        }
    }

    private void onAttentionPromptClick(View view) {
        if (attentionNumView != null) {
            attentionNumView.performClick();
        }
    }

    /**
     * The icon shows the collapse graphic while the grid is expanded and the expand graphic while
     * it is hidden.
     */
    private void onMedalExpandClick(View view) {
        if (medalExpendView != null && medalGridView != null) {
            medalExpanded = !medalExpanded;
            if (medalExpanded) {
                medalExpendView.setImageResource(R.drawable.wallpaperdd_icon_un_expend_white);
                medalGridView.setVisibility(View.VISIBLE);
            } else {
                medalExpendView.setImageResource(R.drawable.wallpaperdd_icon_expend_white);
                medalGridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 1000 lines is in effect no limit; when collapsed, the text is capped at 5 lines.
     */
    private void onDescExpandClick(View view) {
        descExpanded = !descExpanded;
        descView.setMaxLines(descExpanded ? 1000 : 5);
    }

    private void onVipClick(View view) {
        VipActivity.start(getActivity(),  "用户详情页");
    }

    /**
     * Hands the follow toggle for this suid to FollowManager. The onStart callback puts both
     * buttons into loading together so they stay in step.
     */
    private final View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (followTopButton == null || followTitleButton == null || userData == null) {
                return;
            }
            FollowManager.getInstance().clickAction(getActivity(), 101, userData.getSuid(), new IFollowListener() {
                @Override
                public void onStart() {
                    if (followTopButton != null && followTitleButton != null) {
                        followTopButton.showLoadingView();
                        followTitleButton.showLoadingView();
                    }
                }
            });
        }
    };

    /**
     * Updates the stored count locally. The displayed value is clamped at 0, but the stored value
     * is not.
     */
    public void addFollow() {
        if (userData != null && fansNumView != null) {
            userData.setFollower_count(userData.getFollower_count() + 1);
            fansNumView.setText(ConvertUtils.convertToWCount(Math.max(userData.getFollower_count(), 0)));
        }
    }

    /**
     * Starting from 0, a cancel stores −1 while the screen still shows 0.
     */
    public void cancelFollow() {
        if (userData != null && fansNumView != null) {
            userData.setFollower_count(userData.getFollower_count() - 1);
            fansNumView.setText(ConvertUtils.convertToWCount(Math.max(userData.getFollower_count(), 0)));
        }
    }

    /**
     * 监听appbar滑动，改变标题透明度
     */
    private final AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // 如果Activity已经没了，直接返回
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // 关键View为空时直接返回
            if (titleBackView == null || titleNameView == null || editUserView == null || followTitleButton == null || toolbarBkgView == null) {
                return;
            }

            // 可滚动范围减去标题栏（含状态栏）高度
            int toolbarHeight = appBarLayout.getTotalScrollRange() - statusBarOffset;
            // AppBarLayout reports 0 when fully expanded and more negative values as it collapses,
            // so the absolute value is the collapse distance.
            verticalOffset = Math.abs(verticalOffset);
            float alpha = 0;
            // With toolbarHeight 400 and an offset of 100, alpha is 0.25; at 400 or beyond it
            // stays at 1.
            if (verticalOffset >= toolbarHeight) {
                alpha = 1f;
            } else if (verticalOffset == 0) {
                alpha = 0f;
            } else {
                alpha = (verticalOffset * 1.0f / toolbarHeight);
            }
            // 滑到一定高度之后，状态栏设置成黑色,如果之前已经设置了黑色，则忽略
            if (verticalOffset > toolbarHeight / 2) {
                if (!statusBarLightMode) {
                    // The flag takes the return value, so a failed switch is retried on the next
                    // offset change.
                    statusBarLightMode = StatusBarUtils.setStatusBarLightMode(getActivity());
                }
            } else {
                // 滑到一定高度之后，状态栏设置成白色，如果之前已经设置了白色，则忽略
                if (statusBarLightMode) {
                    // Negated so the flag stays true if switching back fails, and the switch is
                    // tried again.
                    statusBarLightMode = !StatusBarUtils.setStatusBarDarkMode(getActivity());
                }
            }

            titleNameView.setAlpha(alpha);
            toolbarBkgView.setAlpha(alpha);
            // mutate gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            Drawable backDrawable = ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.wallpaperdd_btn_back_to_main_user_detail);
            if (backDrawable != null) {
                // 按透明度在白色和灰色之间渐变
                int whiteColor = Color.WHITE;
                int blackColor = Color.rgb(0x99, 0x9d, 0xa7);
                int color = ColorUtils.computeColor(whiteColor, blackColor, alpha);
                titleBackView.setImageDrawable(DrawableUtils.setDrawableTintColor(backDrawable.mutate(), color));
            }

            // The edit icon is tinted only when it is visible, which is only on your own page.
            if (editUserView.getVisibility() == View.VISIBLE) {
                Drawable drawable = ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.wallpaperdd_icon_user_detail_edit);
                if (drawable != null) {
                    int whiteColor = Color.WHITE;
                    int blackColor = Color.rgb(0x99, 0x9d, 0xa7);
                    int color = ColorUtils.computeColor(whiteColor, blackColor, alpha);
                    editUserView.setImageDrawable(DrawableUtils.setDrawableTintColor(drawable.mutate(), color));
                }
            }

            // The toolbar follow button appears over the last third of the range. With
            // toolbarHeight 300 the third is 100: an offset of 250 gives alpha 0.5 and enables it,
            // while 150 gives a negative value and leaves it disabled.
            if (!isSelf()) {
                int subHeight = toolbarHeight / 3;
                followTitleButton.setAlpha(1.0f * (verticalOffset - subHeight * 2) / subHeight);
                followTitleButton.setEnabled(verticalOffset >= subHeight * 2);
            }
        }
    };

    /**
     * A fast-click guard drops rapid repeat taps; each tap that passes logs a statistics event and
     * then opens a one-to-one chat with this user's suid, name and avatar URL.
     */
    private class ChatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_DETAIL_CHAT_CLICK");
            ChatHelper.getInstance().chatC2C(getActivity(), userData.getSuid(), userData.getName(), userData.getPicurl());
        }
    }

    /**
     * When the worn-medal list has an entry at this index, its detail dialog opens. Otherwise the
     * medal page opens instead: when you have one medal on your own page, slot index 1 is the add
     * icon and size 1 sends it here.
     */
    private class MedalClickListener implements View.OnClickListener {

        private int index = 0;

        public MedalClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View view) {
            Activity activity = getActivity();
            if (userData == null || activity == null) {
                return;
            }
            List<MedalData> medalDataList = userData.getWearMedalList();
            // medalDataList有可能为null
            if (medalDataList != null && index < medalDataList.size()) {
                MedalData medalData = medalDataList.get(index);
                new MedalDetailDialog.Builder(activity)
                        .setMedalData(medalData)
                        .show();
            } else {
                UserMedalActivity.start(activity);
            }
        }
    }

    /**
     * Afterwards getActivity returns null, so a server callback still in flight returns early and
     * the click handlers stop.
     */
    public void onDestroy() {
        userData = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * The request is keyed by suid and utoken. On success the returned user replaces the field and
     * everything is bound again. For other users, FollowManager is also synced with is_followee
     * before the buttons are refreshed. Failures are ignored, and the header keeps the data it was
     * built with.
     */
    public void requestUserInfoFromServer() {
        if (userData == null) {
            return;
        }

        AppDepend.Ins.provideDataManager().getUserInfo(userData.getSuid(), userData.getUtoken())
                .enqueue(new HttpCallback<UserData>() {
                    @Override
                    public void onSuccess(ApiResponse<UserData> response) {
                        if (getActivity() == null) {
                            return;
                        }

                        UserData data = response.getData();
                        if (data != null) {
                            userData = data;
                            bindUserData();

                            // 如果不是自己的主页，关注内容可以变化
                            if (!isSelf()) {
                                // 更新关注管理器状态
                                if (data.isIs_followee()) {
                                    FollowManager.getInstance().addFollow(data.getSuid());
                                } else {
                                    FollowManager.getInstance().cancelFollow(data.getSuid());
                                }

                                updateAttentionView();
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg, int code) {

                    }
                });
    }

    /**
     * Both buttons are given the suid again so they pick up the current follow state; on your own
     * page nothing changes.
     */
    public void updateAttentionView() {
        if (followTopButton == null || followTitleButton == null || userData == null) {
            return;
        }

        if (!WallpaperLoginUtils.getInstance().isCurrentUser(userData)) {
            followTopButton.convert(userData.getSuid());
            followTitleButton.convert(userData.getSuid());
        }
    }

    /**
     * 如果是自己，当更改头像时，更新头像
     */
    public void updateAvatarPendant() {
        // The local variable hides the field on purpose: your own new avatar and pendant come from
        // the signed-in user's data, not from the profile that was passed in.
        if (userHeadView == null || !isSelf()) {
            return;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData != null) {
            userHeadView.display(getActivity(), userData.getPic(), userData.getHeadPendant());
        }
    }

    /**
     * When a background URL is present, it loads the image and applies a 20% transparent mask.
     * Without one, only your own page gets the skin's default background; on other pages the views
     * keep whatever they already showed.
     */
    public void updateHeadBgView() {
        if (topBgView == null || topBgMarkView == null || userData == null) {
            return;
        }

        if (!StringUtils.isEmpty(userData.getBg())) {
            GlideImageLoader.bindImage(getActivity(), userData.getBg(), topBgView);
            topBgMarkView.setBackgroundColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_color_20_transparent));
        } else {
            // 如果是自己，则显示自己的默认背景图。别人看不到
            if (isSelf()) {
                SkinManager.getInstance().setImageDrawable(topBgView, "head_myself_bg", false);
                SkinManager.getInstance().setViewBackgroundColor(topBgMarkView, "mine_head_bg_mark_color", false);
            }
        }
    }

    /**
     * Shows up to three worn medals; from a fourth onward, the entries are not displayed.
     */
    public void updateWearMedalView() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (userData == null || wearMedalLayout == null || wearMedalButton == null) {
            return;
        }
        List<MedalData> medalDataList = userData.getWearMedalList();
        boolean isSelf = isSelf();
        // An empty or null list hides the slots, and on your own page it shows a button for
        // quickly choosing a medal to wear.
        if (medalDataList == null || medalDataList.size() == 0) {
            wearMedalLayout.setVisibility(View.GONE);
            // 如果是自己佩戴空，有个快速佩戴入口
            wearMedalButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        } else {
            wearMedalLayout.setVisibility(View.VISIBLE);
            wearMedalButton.setVisibility(View.GONE);

            int medalCount = medalDataList.size();
            // One medal: slot 1 shows it, and on your own page slot 2 becomes the add icon.
            if (medalCount == 1) {
                medal1View.setVisibility(View.VISIBLE);
                medal3View.setVisibility(View.GONE);
                if (isSelf) {
                    medal2View.setVisibility(View.VISIBLE);
                    medal2View.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
                } else {
                    medal2View.setVisibility(View.GONE);
                }
                GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalDataList.get(0)), medal1View, GlideRequestOptions.getTransparentOptions());
            } else if (medalCount == 2) {
                medal1View.setVisibility(View.VISIBLE);
                medal2View.setVisibility(View.VISIBLE);
                if (isSelf) {
                    medal3View.setVisibility(View.VISIBLE);
                    medal3View.setImageResource(R.drawable.wallpaperdd_icon_user_medal_head_add);
                } else {
                    medal3View.setVisibility(View.GONE);
                }
                GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalDataList.get(0)), medal1View, GlideRequestOptions.getTransparentOptions());
                GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalDataList.get(1)), medal2View, GlideRequestOptions.getTransparentOptions());
            } else {
                medal1View.setVisibility(View.VISIBLE);
                medal2View.setVisibility(View.VISIBLE);
                medal3View.setVisibility(View.VISIBLE);
                GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalDataList.get(0)), medal1View, GlideRequestOptions.getTransparentOptions());
                GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalDataList.get(1)), medal2View, GlideRequestOptions.getTransparentOptions());
                GlideImageLoader.bindImage(activity, MedalData.getMedalUrl(medalDataList.get(2)), medal3View, GlideRequestOptions.getTransparentOptions());
            }
        }
    }
}
