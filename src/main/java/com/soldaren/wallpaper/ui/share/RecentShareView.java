/*
 * Displays a horizontal row of users recently shared with, and forwards a tap on one as a user
 * pick. initData loads the list from RecentUserHelper on the disk executor and hands it to
 * showUsers on the main thread. showUsers sets up the RecyclerView with gaps, a horizontal layout
 * and a RecentUserAdapter. The avatar width is fixed in the constructor from the screen width so
 * that six avatars span a row.
 */
package com.soldaren.wallpaper.ui.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserData;

import java.util.List;

public class RecentShareView extends RelativeLayout {
    /**
     * Pixel values converted from dp. They feed both the avatar width formula and the item
     * decoration.
     */
    private final int sideMargin = (int) DensityUtils.dp2px(18);
    private final int itemGap = (int) DensityUtils.dp2px(15);
    /**
     * Example: with itemGap 45 px and sideMargin 54 px on a 1080 px screen, (1080 - 5*45 - 2*54) /
     * 6 = 747 / 6 = 124 px, with integer division dropping the remainder.
     */
    private final int avatarSize;
    private RecyclerView recyclerView = null;

    private OnShareItemClickListener shareItemClickListener;

    public RecentShareView(Context context) {
        this(context, null);
    }

    public RecentShareView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view itself, so recent_share_rv is a child that can be
        // found right after.
        View.inflate(context, R.layout.wallpaperdd_view_recent_share, this);
        recyclerView = findViewById(R.id.recent_share_rv);

        // six avatars per row: screen width minus five gaps and both side margins
        avatarSize = (ScreenUtils.getScreenWidth() - 5 * itemGap - sideMargin * 2) / 6;
    }

    /**
     * Does nothing if the RecyclerView was not found. The decoration gets the same gap and margin
     * values the avatar width was derived from.
     */
    private void showUsers(List<UserData> users) {
        if (recyclerView == null) {
            return;
        }

        RecyclerView.ItemDecoration itemDecoration = new LinearItemDecoration(itemGap, sideMargin, sideMargin);
        recyclerView.addItemDecoration(itemDecoration);

        RecyclerView.LayoutManager layoutManager = new FixLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        BaseQuickAdapter<UserData, BaseViewHolder> userAdapter = new RecentUserAdapter(avatarSize, users);
        recyclerView.setAdapter(userAdapter);

        // Taps are ignored until a listener is set. Once one is set, a tap is logged and the item
        // is passed on as the chosen user.
        userAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (shareItemClickListener != null) {
                    UmengEvent.logImShareDialog("点击最近分享列表");
                    shareItemClickListener.onUserClick((UserData) adapter.getItem(position));
                }
            }
        });
    }

    /**
     * Reads the list off the main thread and posts showUsers back to it, since the RecyclerView
     * may only be changed on the main thread.
     */
    public void initData() {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                List<UserData> users = RecentUserHelper.getRecentUserList();
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        showUsers(users);
                    }
                });
            }
        });
    }

    public void setOnShareItemClickListener(OnShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    private static class RecentUserAdapter extends BaseQuickAdapter<UserData, BaseViewHolder> {
        private int avatarSize = 0;

        public RecentUserAdapter(int avatarSize, @Nullable List<UserData> data) {
            super(R.layout.wallpaperdd_item_recent_im_share_user, data);
            this.avatarSize = avatarSize;
        }

        @Override
        protected void convert(BaseViewHolder helper, UserData item) {
            ImageView avatarIv = helper.getView(R.id.user_avatar_iv);
            ViewGroup.LayoutParams params = avatarIv.getLayoutParams();
            // Resizes each bound avatar only when it has layout params and a positive size, so a
            // narrow screen that yields zero or less keeps the layout's own size.
            if (params != null && avatarSize > 0) {
                params.width = avatarSize;
                params.height = avatarSize;
                avatarIv.setLayoutParams(params);
            }

            helper.setText(R.id.user_name_iv, item.getName());
            // Loads the avatar with the application context rather than the view's context.
            GlideImageLoader.bindImage(BaseApplication.getContext(), item.getPicurl(), avatarIv);
        }
    }
}
