/*
 * Shows a small debug-style dialog stating whether the current user counts as new or old for ad
 * strategy, plus one line per tracked counter beside its threshold from the ad regulation config.
 * The constructor builds the lines from the data manager, the ad manager and server config, and
 * initView binds them to a plain text-row adapter under the new/old label.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.AdReguConfig;

import java.util.ArrayList;
import java.util.List;

public class NewOldUserDialog extends BaseDialog {
    /**
     * Each entry is one pre-formatted row of counter, configured value and, for the last row, raw
     * timestamps.
     */
    private List<String> statItems = null;

    public NewOldUserDialog(@NonNull Context context) {
        super(context);

        buildStatItems();
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new StatsAdapter(statItems));

        TextView name = findViewById(R.id.name);
        name.setText(AdStrategy.isNewUser() ? "当前新用户" : "当前老用户");
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 270dp wide with height following content; back closes it but an outside touch does not.
        lp.width = (int) DensityUtils.dp2px(270);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_new_old_user;
    }

    @Override
    protected void initListener() {

    }

    /**
     * When no ad regulation config is loaded or the server's ad_regu_config string is empty, every
     * configured value shows "无" and only the local counters are real.
     */
    private void buildStatItems() {
        AdReguConfig adReguConfig = AdManager.getInstance().getAdReguConfig();
        boolean isDefault = adReguConfig == null || StringUtils.isEmpty(ServerConfig.getString("ad_regu_config", ""));

        statItems = new ArrayList<>();
        statItems.add("发帖: " + AppDepend.Ins.provideDataManager().getUserPostCount() + " 配置: " + ((isDefault) ? "无" : adReguConfig.getPost()));
        statItems.add("预览: " + (AppDepend.Ins.provideDataManager().getWallpaperViewCount()) + " 配置: " + ((isDefault) ? "无" : adReguConfig.getPreview()));
        statItems.add("点赞: " + (AppDepend.Ins.provideDataManager().getWallpaperCollectCount()) + " 配置: " + ((isDefault) ? "无" : adReguConfig.getFavorite()));
        statItems.add("下载: " + AppDepend.Ins.provideDataManager().getWallpaperDownloadCount() + " 配置: " + ((isDefault) ? "无" : adReguConfig.getDownload()));
        // Total use duration is divided by 1000, so 7,200,000 becomes 7200 seconds, and the same
        // seconds value is passed to getLogDuration for the hours shown in brackets.
        long userTime = AppDepend.Ins.provideDataManager().getTotalUseDuration() / 1000;
        statItems.add("前台时长(秒): " + userTime + "(" + AdStrategy.getLogDuration(userTime) +"h) 配置: " + ((isDefault) ? "无" : adReguConfig.getKeepAlive()));

        // The install age is the server-time value minus the current version's install time; with
        // 0 as the default argument, a returned default makes the difference negative.
        long currentTime = ServerConfig.getLong("current_server_time", 0);
        long installTime = AppDepend.Ins.provideDataManager().getCurVersionInstallTime();
        long duration = (currentTime - installTime);
        // The difference is divided by 60 for the minutes label, so 7200 prints as 120, and both
        // raw timestamps follow on separate lines of the same row.
        statItems.add("安装时长(分): " + (duration / 60) + "(" + AdStrategy.getLogDuration(duration) +"h) 配置: " + ((isDefault) ? "无" : adReguConfig.getInstallDuration())
            + "\n" + "安装时间戳: " + installTime
            + "\n" + "配置时间戳: " + currentTime);
    }

    private static class StatsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public StatsAdapter(@Nullable List<String> data) {
            super(R.layout.wallpaperdd_dialog_item_new_old_user, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.text_tv, item);
        }
    }
}
