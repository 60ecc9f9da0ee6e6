/*
 * Binds coin task rows in a vlayout linear list. convert chooses the title format: a done/max
 * counter for repeatable daily tasks, a styled name plus intro for tasks with an intro, or else
 * the plain name. It also sets the reward text, action button, icon and optional progress bar. The
 * action button routes by the task's action code to a toast, a rewarded ad held in one lazily
 * created CoinRewardAd, or TaskHelper.
 */
package com.soldaren.wallpaper.ui.coin.task;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.rewardad.CoinRewardAd;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.CoinTaskData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.TaskHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoinTaskAdapter extends CommonVLAdapter<CoinTaskData> {

    /**
     * Created on the first ad-task tap and reused for later taps on this adapter.
     */
    private CoinRewardAd rewardAd;

    public CoinTaskAdapter(Activity activity, int spanCount, int viewType, @NonNull AdapterData<CoinTaskData> adapterData) {
        super(activity, new LinearLayoutHelper(), R.layout.wallpaperdd_view_coin_task_type_task, spanCount, viewType, adapterData);
    }

    private Spannable buildTaskTitle(CoinTaskData coinTaskData) {
        // If either the intro or the name is empty, no styling is applied and the name is returned
        // as is.
        if (StringUtils.isEmpty(coinTaskData.getIntro()) || StringUtils.isEmpty(coinTaskData.getName())) {
            return new SpannableString(coinTaskData.getName());
        }

        String content = mActivity.getString(R.string.wallpaperdd_coin_passive_task_name, coinTaskData.getName(), coinTaskData.getIntro());
        Spannable spannable = new SpannableString(content);

        try {
            // If the formatted string does not contain the intro, indexOf gives -1, setSpan
            // throws, and the catch below leaves the text unstyled.
            int start = content.indexOf(coinTaskData.getIntro());
            int end = start + coinTaskData.getIntro().length();
            int size = (int) DensityUtils.sp2px(12);

            // 简介部分使用小号字体字号
            spannable.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 简介部分使用黑3字体色
            spannable.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color)
                    ),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // 将多多币数字部分标粗
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(coinTaskData.getIntro());
            while (m.find()) {
                String numStr = m.group();
                // Digit runs found in the intro are shifted by the name length into the full
                // string, so the format resource must put the intro right after the name; name
                // "Sign in" (7) and intro "+10" put the digits at 8..10.
                start = coinTaskData.getName().length() + m.start();
                end = start + numStr.length();

                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 多多币数字部分使用专用数字颜色
                spannable.setSpan(
                        new ForegroundColorSpan(
                                ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color)
                        ),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    private void onTaskClick(CoinTaskData coinTaskData, View view) {
        // Disabled tasks ignore taps completely, including the analytics event.
        if (!coinTaskData.isEnabled()) {
            return;
        }

        UmengEvent.logCoinTaskListClick(String.valueOf(coinTaskData.getId()), coinTaskData.getName());
        // Action codes are compared as strings; code 1022 only toasts the prompt.
        if ("1022".equalsIgnoreCase(coinTaskData.getAction())) {
            ToastUtils.showShort(coinTaskData.getPrompt());
        } else if ("1016".equalsIgnoreCase(coinTaskData.getAction())) {
            // 观看激励视频
            if (CommonUtils.isFastClick()) return;
            // Rapid repeat taps have already returned above; the ad object is created once and
            // then reused.
            if (rewardAd == null)
                rewardAd = new CoinRewardAd();
            rewardAd.showRewardAd(mActivity, null);
        } else if ("1019".equalsIgnoreCase(coinTaskData.getAction())) {
            // Code 1019 goes to TaskHelper without a prompt; any other code toasts a non-empty
            // prompt first.
            TaskHelper.handleTask(mActivity, coinTaskData.getAction(), false);
        } else {
            if (!StringUtils.isEmpty(coinTaskData.getPrompt())) {
                ToastUtils.showShort(coinTaskData.getPrompt());
            }
            TaskHelper.handleTask(mActivity, coinTaskData.getAction(), false);
        }
    }

    @Override
    protected void convert(ViewHolder holder, CoinTaskData coinTaskData, int position) {
        if (coinTaskData == null) {
            return;
        }

        String taskName = coinTaskData.getName();

        // Daily tasks allowing more than one completion show done and max counts; single-run tasks
        // fall through to the intro or plain name.
        if (coinTaskData.isDayTask() && coinTaskData.getMaxTime() > 1) {
            holder.setText(R.id.task_name_tv, mActivity.getString(R.string.wallpaperdd_coin_task_name, coinTaskData.getName(), coinTaskData.getDoTime(), coinTaskData.getMaxTime()));
        } else if (!StringUtils.isEmpty(coinTaskData.getIntro())) {
            holder.setText(R.id.task_name_tv, buildTaskTitle(coinTaskData));
        } else {
            holder.setText(R.id.task_name_tv, taskName);
        }
        // 任务标题使用跑马灯滚动
        holder.setSelected(R.id.task_name_tv, true);
        holder.setText(R.id.task_sub_tv, mActivity.getString(R.string.wallpaperdd_coin_task_add_coin, coinTaskData.getCoin()));

        holder.setText(R.id.task_action_tv, coinTaskData.getBtnTitle());
        holder.setSelected(R.id.task_action_tv, coinTaskData.isEnabled());
        GlideImageLoader.bindImage(mActivity, coinTaskData.getIconUrl(), (ImageView) holder.getView(R.id.task_iv));

        if (coinTaskData.isShowProgress()) {
            holder.setVisible(R.id.task_progress_bar, true);
            holder.setProgress(R.id.task_progress_bar, coinTaskData.getDoTime(), coinTaskData.getMaxTime());
        } else {
            holder.setVisible(R.id.task_progress_bar, false);
        }

        // Listeners are set on every bind, so a recycled view acts on the current row's data.
        holder.setOnClickListener(R.id.task_action_tv, v -> {
            onTaskClick(coinTaskData, v);
        });
        // Tapping the middle area only toasts the prompt, and only for tasks that show progress.
        holder.setOnClickListener(R.id.task_middle_ll, v -> {
            if (coinTaskData.isShowProgress()) {
                ToastUtils.showShort(coinTaskData.getPrompt());
            }
        });
    }
}
