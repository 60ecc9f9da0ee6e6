/*
 * Shows a user's profile page for a UserData that start passes as a Parcelable extra. onCreate
 * first validates that user in loadUserData, which also builds the single posts tab. Only then
 * does it set the layout, find and bind the views in initViews, and attach listeners in
 * setupListeners; the later steps dereference views and tabs that the earlier ones create.
 * initViews draws the intent's data at once and then asks DownloadUtils for fresh info, rebinding
 * on success. The edit button shows only for the logged-in user.
 */
package com.soldaren.wallpaper.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.upload.UserPostListFragment;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.wallpaper.utils.DownloadUtils;
import com.soldaren.wallpaper.utils.ImageLoader;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.blur.BlurBuilder;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends WallpaperBaseActivity {
    /**
     * Shared by start and loadUserData, so the user travels through the Intent and must be
     * Parcelable.
     */
    private static final String EXTRA_USER_KEY = "key_user";

    /**
     * Starts as the object read from the intent and is replaced by the server's UserData each time
     * loadUserInfo succeeds.
     */
    private UserData user;
    private ImageView topBgView;
    private ImageView userHeadView;
    private ViewPager viewPager;
    private TabStateAdapter tabAdapter;
    private List<TabFragmentData> tabs;
    private TextView fansNumView;
    private TextView attentionNumView;
    private TextView attentionTopView;
    private TextView attentionTitleView;
    private LinearLayout attentionLayout;
    private TabLayout tabLayout;
    private TextView titleNameView;
    private TextView topTitleView;
    private TextView editTopView;
    private TextView descView;

    public static void start(Context context, UserData user) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(EXTRA_USER_KEY, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When validation fails the activity has already called finish, so no layout or views are
        // created.
        if (loadUserData()) {
            setContentView(R.layout.wallpaperdd_activity_user_detail);
            initViews();
            setupListeners();
        }
    }

    private boolean loadUserData() {
        user = getIntent().getParcelableExtra(EXTRA_USER_KEY);
        if (user == null) {
            ToastUtils.show(context, "无法打开页面！");
            finish();
            return false;
        }
        // Rejects only a user with neither identifier: a suid above 0 or a non-empty utoken is
        // enough, e.g. suid 0 with a token still opens the page.
        if (user.getSuid() <= 0 && StringUtils.isEmpty(user.getUtoken())) {
            ToastUtils.show(context, "");
            finish();
            return false;
        }
        // tabs must exist before initViews, which hands it to TabStateAdapter.
        tabs = new ArrayList<>();
        // tab id of the user's posts
        tabs.add(new TabFragmentData(999999990, "", UserPostListFragment.newInstance(user.getSuid(), user.getUtoken())));
        return true;
    }

    private void initViews() {
        titleNameView = (TextView) findViewById(R.id.title_name_tv);
        topTitleView = (TextView) findViewById(R.id.top_title_name_tv);
        topBgView = (ImageView) findViewById(R.id.top_bg_iv);
        userHeadView = (ImageView) findViewById(R.id.user_head_iv);
        fansNumView = (TextView) findViewById(R.id.fans_num_tv);
        attentionLayout = (LinearLayout) findViewById(R.id.attention_ll);
        attentionNumView = (TextView) findViewById(R.id.attention_num_tv);
        attentionTopView = (TextView) findViewById(R.id.attention_top_tv);
        attentionTitleView = (TextView) findViewById(R.id.attention_title_tv);
        editTopView = (TextView) findViewById(R.id.edit_top_tv);
        descView = (TextView) findViewById(R.id.desc_tv);
        tabLayout = (TabLayout) findViewById(R.id.tab_view);
        viewPager = (ViewPager) findViewById(R.id.pager_view);

        // Draws the intent's data right away, before the network reload at the end of this method
        // replaces it.
        bindUserInfo();
        tabAdapter = new TabStateAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The strip is still linked to the pager but hidden; with one tab the pager shows only the
        // posts list.
        tabLayout.setVisibility(View.GONE);

        int serverId = PrefUtils.getInt(AppUtils.getAppContext(), "pref_wallpaperduoduo_user_serverid", 0);
        String token = PrefUtils.getString(AppUtils.getAppContext(), "pref_wallpaperduoduo_user_token", "");
        // only the logged-in user may edit this profile
        if (serverId > 0 && ConfigUtils.toInt(user.getSuid(), 0) == serverId) {
            editTopView.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmpty(token) && token.equalsIgnoreCase(user.getUtoken())) {
            editTopView.setVisibility(View.VISIBLE);
        } else {
            editTopView.setVisibility(View.GONE);
        }
        editTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context == null || user == null) {
                    return;
                }
                EditUserInfoActivity.start(context, user);
            }
        });

        loadUserInfo();
    }

    private void loadUserInfo() {
        // Fetches by both suid and utoken; the failure callback does nothing, so whatever was last
        // bound stays on screen.
        DownloadUtils.getUserInfo(user.getSuid(), user.getUtoken(), new DownloadUtils.UserInfoCallback<UserData>() {
            @Override
            public void onSuccess(UserData data) {
                // The fresh object replaces the field before rebinding, so a later tap on edit
                // passes the server data to EditUserInfoActivity.
                user = data;
                bindUserInfo();
            }

            @Override
            public void onFailure(String errMsg, int errCode) {

            }
        });
    }

    private void bindUserInfo() {
        if (context == null || user == null) {
            return;
        }

        // Requests the background at a 50 by 50 target size; only the completion callback acts and
        // the other three are empty, so a failed load leaves topBgView unchanged.
        ImageLoader.loadImage(user.getBg(), new ImageSize(50, 50), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (context == null || topBgView == null) {
                    return;
                }

                // Blurs with radius 1 and sampling 1, tints with a translucent gray (alpha 78 of
                // 255), and writes into topBgView asynchronously.
                BlurBuilder.with(context).radius(1).sampling(1).color(Color.argb(78, 78, 78, 78)).async().from(loadedImage).into(topBgView);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Prefers picurl for the avatar and falls back to pic only when picurl is empty.
        if (!StringUtils.isEmpty(user.getPicurl())) {
            ImageLoader.displayImage(user.getPicurl(), userHeadView);
        } else {
            ImageLoader.displayImage(user.getPic(), userHeadView);
        }

        titleNameView.setText(user.getName());
        topTitleView.setText(user.getName());
        if (!StringUtils.isEmpty(user.getDesp())) {
            descView.setText(user.getDesp());
        } else {
            descView.setText("本宝宝暂时没有想到个性签名~~~");
        }
        // Every bind hides the follow controls: the top button and title text are GONE, while the
        // layout is INVISIBLE and so still takes its space.
        attentionTopView.setVisibility(View.GONE);
        attentionLayout.setVisibility(View.INVISIBLE);
        attentionTitleView.setVisibility(View.GONE);
    }

    private void setupListeners() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        attentionTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attentionTopView == null || attentionTitleView == null) {
                    return;
                }

                // Selected state serves as the follow flag, and both follow views are flipped
                // together so they never disagree.
                if (attentionTopView.isSelected()) {
                    attentionTopView.setSelected(false);
                    attentionTitleView.setSelected(false);
                    attentionTopView.setText("");
                    attentionTitleView.setText("");
                } else {
                    attentionTopView.setSelected(true);
                    attentionTitleView.setSelected(true);
                    attentionTopView.setText("");
                    attentionTitleView.setText("");
                }
            }
        });

        attentionTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attentionTopView != null) {
                    // Forwards to attentionTopView so both views share one toggle path.
                    attentionTopView.performClick();
                }
            }
        });

        ((AppBarLayout) findViewById(R.id.appbar_view)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (attentionTitleView == null || titleNameView == null) {
                    return;
                }

                // fade the title in over the last third of the scroll range
                int alphaDelta = appBarLayout.getTotalScrollRange() / 3;
                // Alpha is 0 at two thirds of the scroll range and 1 at the full range; e.g. range
                // 300 gives alphaDelta 100, so offset -250 gives (250 - 200) / 100 = 0.5 and
                // offset -300 gives 1.0, while below two thirds the value is negative.
                int curVerticalOffset = Math.abs(verticalOffset) - alphaDelta - alphaDelta;
                attentionTitleView.setAlpha(curVerticalOffset * 1.0F / alphaDelta);
                titleNameView.setAlpha(curVerticalOffset * 1.0F / alphaDelta);
                // Both views become enabled only once the bar has scrolled at least two thirds,
                // e.g. 200 of 300, the point where their alpha starts rising above 0.
                if (Math.abs(verticalOffset) >= alphaDelta * 2) {
                    attentionTitleView.setEnabled(true);
                    titleNameView.setEnabled(true);
                } else {
                    attentionTitleView.setEnabled(false);
                    titleNameView.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only request code 1002 with RESULT_OK causes a
        // reload here.
        super.onActivityResult(requestCode, resultCode, data);
        // reload after the user info was edited
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            loadUserInfo();
        }
    }
}
