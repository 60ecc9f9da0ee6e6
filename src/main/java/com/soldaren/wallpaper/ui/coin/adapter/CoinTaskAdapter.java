/*
 * Binds coin-earning task rows in a vlayout linear section. Each row gets a name, a coin reward
 * line, an action button, an icon and an optional progress bar. The name takes one of three forms,
 * and buildPassiveTaskName styles the intro and its digit runs when an intro exists. Button taps
 * are logged and then routed by the task's action code to a toast, a reward ad or TaskHelper. The
 * reward ad object is created on first need and kept for the adapter's lifetime.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;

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
import com.soldaren.wallpaper.utils.TaskHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoinTaskAdapter extends CommonVLAdapter<CoinTaskData> {
    /**
     * Created by the first button tap that needs it, then reused by every later tap on any row.
     */
    private CoinRewardAd rewardAd;
    public CoinTaskAdapter(Activity activity, int index, int position, @NonNull AdapterData<CoinTaskData> listData) {
        super(activity, new LinearLayoutHelper(),
				R.layout.wallpaperdd_view_coin_task_type_task, index, position, listData);
    }
    
    @Override
    protected void convert(ViewHolder holder, CoinTaskData itemData, int position) {
        if (itemData == null) {
            return;
        }
        String name = itemData.getName();
        // Daily tasks that can be done more than once use the format with done and maximum counts,
        // e.g. the name with 2 and 5. A daily task with a maximum of 1 falls through to the intro
        // or plain-name branches.
        if (itemData.isDayTask() && itemData.getMaxTime() > 1) {
            //名称 每日任务显示名称+(已经做/总共可做)
            holder.setText(R.id.task_name_tv, mActivity.getString(R.string.wallpaperdd_coin_task_name,
                    itemData.getName(), itemData.getDoTime(), itemData.getMaxTime()));
        } else {
            if (!StringUtils.isEmpty(itemData.getIntro())) {
                //名称 使用特殊显示规则
                holder.setText(R.id.task_name_tv, buildPassiveTaskName(itemData));
            } else {
                holder.setText(R.id.task_name_tv, name);
            }
        }
        holder.setSelected(R.id.task_name_tv, true);

        //子描述 显示：获取xxoo多多币
        holder.setText(R.id.task_sub_tv, mActivity.getString(R.string.wallpaperdd_coin_task_add_coin, itemData.getCoin()));
        //任务执行按钮的提示
        holder.setText(R.id.task_action_tv, itemData.getBtnTitle());
        // The selected state only mirrors isEnabled visually. The click listener checks isEnabled
        // again, so taps on a disabled button still arrive but do nothing.
        holder.setSelected(R.id.task_action_tv, itemData.isEnabled());

        //任务的icon图标
        GlideImageLoader.bindImage(mActivity, itemData.getIconUrl(), (ImageView) holder.getView(R.id.task_iv));
        //任务的进度
        if (itemData.isShowProgress()) {
            holder.setVisible(R.id.task_progress_bar, true);
            holder.setProgress(R.id.task_progress_bar, itemData.getDoTime(),itemData.getMaxTime());
        } else {
            // The bar is hidden explicitly because rows are recycled, and a view bound earlier to
            // a progress task would otherwise keep its bar.
            holder.setVisible(R.id.task_progress_bar, false);
        }

        //为任务按钮设置点击事件
        holder.setOnClickListener(R.id.task_action_tv, v -> {
            // The lambda captures the item of this bind, and the listener is registered again on
            // every bind with the current item.
            if (itemData.isEnabled()) {
                //任务是可用的
				UmengEvent.logCoinTaskListClick(String.valueOf(itemData.getId()), itemData.getName());
                // Action codes are compared as strings, ignoring case. Any code other than the two
                // checked here goes to TaskHelper with false as the third argument.
                if ("1022".equalsIgnoreCase(itemData.getAction())){
                    ToastUtils.showShort(itemData.getPrompt());
                } else if ("1016".equalsIgnoreCase(itemData.getAction())) {
                    if (rewardAd == null){
                        rewardAd = new CoinRewardAd();
                    }
                    rewardAd.showRewardAd(mActivity, null);
                } else {
                    TaskHelper.handleTask(mActivity, itemData.getAction(), false);
                }
            }
        });
        //显示进度时，点击居中区域弹出提示信息
        holder.setOnClickListener(R.id.task_middle_ll, v -> {
            // Tapping the middle area shows the prompt only when the row shows progress; otherwise
            // the tap is ignored.
            if (itemData.isShowProgress()) {
                ToastUtils.showShort(itemData.getPrompt());
            }
        });
    }

    private Spannable buildPassiveTaskName(CoinTaskData data){
        // If either part is empty, the name is returned unstyled and no span positions are
        // computed.
        if (StringUtils.isEmpty(data.getIntro())||StringUtils.isEmpty(data.getName())){
            return new SpannableString(data.getName());
        }

        String contentText = mActivity.getString(R.string.wallpaperdd_coin_passive_task_name, data.getName(), data.getIntro());
        Spannable styledText = new SpannableString(contentText);
        try {
            // If the intro is not found in the formatted text, start is -1 and the first setSpan
            // throws. The catch below then returns the text with no styling.
            int start = contentText.indexOf(data.getIntro());
            int end = start + data.getIntro().length();
            styledText.setSpan(new AbsoluteSizeSpan((int) DensityUtils.sp2px( 12.0f)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Digit runs are searched in the intro alone, so their offsets are shifted by the name
            // length. This lines up only when the string resource puts the name first with the
            // intro right after it. Example: a name of length 4 and a run "10" at intro index 1
            // give a bold span from 5 to 7.
            Pattern pattern = Pattern.compile("\\d*");
            Matcher matcher = pattern.matcher(data.getIntro());

            while (matcher.find()) {
                String str = matcher.group();
                int startStyle = matcher.start() + data.getName().length();
                int endStyle = startStyle + str.length();
                styledText.setSpan(new StyleSpan(Typeface.BOLD), startStyle, endStyle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color)), startStyle, endStyle, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        } catch (Exception e){
            e.printStackTrace();
        }
        return styledText;
    }

}
