/*
 * Shows a card with today's experience total, a tappable line with today's coin gain, a VIP badge
 * and a vertical list of level tasks. The constructor inflates the layout, binds the child views
 * and sets up the list. setTaskData then fills the list through the inner adapter and writes both
 * summary lines. Tapping an unfinished task's button goes to the listener set by
 * setTaskClickListener with the task id and action; tapping the coin line opens the coin task
 * screen. The VIP badge follows the login state read at construction and on each updateVip call.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.level.LevelTaskData;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;
import java.util.Locale;

/**
 * 用户任务卡片
 *
 */
public class UserTaskCardView extends RelativeLayout{
	private RecyclerView upgradeList;
	private TextView todayExpView;
	private TextView finishAddCoinView;
	private ImageView vipIcon;
	
	/**
	 * Receives taps on unfinished tasks; it may stay null, and then those taps do nothing.
	 */
	private OnTaskClickListener taskClickListener;

	public interface OnTaskClickListener{
		void onTask(int taskId, String action);
	}

	public UserTaskCardView(Context context) {
		this(context, null);
	}

	public UserTaskCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserTaskCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.wallpaperdd_activity_sign_task_card_view, this);
		todayExpView = findViewById(R.id.today_exp_tv);
        upgradeList = findViewById(R.id.upgrade_rv);
        finishAddCoinView = findViewById(R.id.finish_add_coin_tv);

		vipIcon = findViewById(R.id.vip_up_iv);

        upgradeList.setHasFixedSize(true);
        // Nested scrolling is turned off so the list does not run its own nested scroll with a
        // scrolling parent.
        upgradeList.setNestedScrollingEnabled(false);
        upgradeList.setLayoutManager(new FixLinearLayoutManager(context, RecyclerView.VERTICAL,false));

        finishAddCoinView.setOnClickListener(view -> onTaskCenterClick(view));

        // Sets the badge once from the current login state; callers must call updateVip again when
        // VIP status changes.
        updateVip();
	}

	/**
	 * 查看任务大厅
	 * @param view
	 */
	private void onTaskCenterClick(View view){
		// Resolves the hosting Activity from the view's context and skips the launch when that
		// Activity has been destroyed.
		Activity activity = ActivityUtils.getActivityByContext(getContext());
		if(!ActivityUtils.isDestroy(activity)){
			CoinTaskActivity.start(activity);
		}
	}

	public void setTaskClickListener(OnTaskClickListener taskClickListener) {
		this.taskClickListener = taskClickListener;
	}

	public void setTaskData(List<LevelTaskData> taskDataList, int todayExp, String todayAddCoin){
        // A new adapter is created on every call, so the list is rebuilt from taskDataList rather
        // than updated in place.
        upgradeList.setAdapter(new TaskAdapter(taskDataList));

        updateTodayExp(String.valueOf(todayExp));

        // todayAddCoin is used as plain text with a "+" prefix, e.g. "12" becomes "+12", and is
        // passed with the string resource and a coin color to SpannableUtils.getSpan.
        Spannable span = SpannableUtils.getSpan(getContext(), R.string.wallpaperdd_level_detail_finish_add_coin, "+" + todayAddCoin, ContextCompat.getColor(getContext(), R.color.wallpaperdd_coin_price_color), 0, false);
        finishAddCoinView.setText(span);
    }

	public void updateTodayExp(String todayExp){
        String totalAddExp = getContext().getString(R.string.wallpaperdd_today_get_exp, todayExp);
        // Formats the string resource with todayExp and colors the first occurrence of todayExp
        // with the theme color; for "35" the span covers the two characters where "35" first
        // appears in the formatted text.
        int indexOf = totalAddExp.indexOf(todayExp);
        SpannableString style = new SpannableString(totalAddExp);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.wallpaperdd_theme_color)), indexOf, indexOf + todayExp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        todayExpView.setText(style);
    }

    /**
     * 更新VIP标志
     */
	public void updateVip(){
		// The null check covers a layout that has no badge view.
		if(vipIcon != null){
			vipIcon.setVisibility(WallpaperLoginUtils.getInstance().isVip()?VISIBLE:GONE);
		}
	}

    /**
     * Binds each LevelTaskData to one row. Rows are recycled, so convert sets every text, state
     * and listener on each bind.
     */
    private class TaskAdapter extends BaseQuickAdapter<LevelTaskData, BaseViewHolder>{

        public TaskAdapter(@Nullable List<LevelTaskData> data) {
            super(R.layout.wallpaperdd_item_user_level_task, data);
        }

        /**
         * 任务点击
         * @param taskData
         */
        private void onTaskClick(LevelTaskData taskData, View view){
        	// Finished tasks only show a toast. Unfinished ones pass the id and the action, turned
        	// into a string with String.valueOf, to the listener.
        	if(!taskData.isTaskFinish()){
            	// 任务未完成
            	if(taskClickListener != null){
            		taskClickListener.onTask(taskData.getId(), String.valueOf(taskData.getAction()));
				}
			}else{
				ToastUtils.showShort("任务已完成");
			}
        }

        @Override
        protected void convert(BaseViewHolder helper, LevelTaskData item) {
            if(item ==  null){
                return;
            }

            // 任务图标
            GlideImageLoader.bindImage(UserTaskCardView.this.getContext(), item.getIconUrl(), (ImageView)helper.getView(R.id.task_iv));
			// 任务名称
			if(item.getMaxTime() > 1){
				// Repeatable tasks (maxTime above 1) append progress, e.g. name "Share" with
				// doTime 2 and maxTime 5 gives "Share(2/5)"; single-run tasks show the name alone.
				helper.setText(R.id.task_name_tv, String.format(Locale.getDefault(), "%s(%d/%d)",item.getName(), item.getDoTime(), item.getMaxTime()));
			}else{
				helper.setText(R.id.task_name_tv, item.getName());
			}

            // The coin string is parsed to int with 0 as the fallback. The coin part of the
            // description appears only when the result is above 0, e.g. coin "5" with 20
            // experience shows both amounts, while "0" shows only the experience.
            int coin = ConvertUtils.convertToInt(item.getCoin(), 0);
            // Repeatable tasks label the experience as a per-time amount, because it is earned on
            // each completion.
            if(item.getMaxTime() > 1){
				//多次任务
				if(coin > 0){
					helper.setText(R.id.task_desc_tv, String.format(Locale.getDefault(), "单次经验值 +%d 多多币 +%d", item.getPreExpCount(), coin));
				}else{
					helper.setText(R.id.task_desc_tv, String.format(Locale.getDefault(), "单次经验值 +%d", item.getPreExpCount()));
				}
			}else{
				//一次任务
				if(coin > 0){
					helper.setText(R.id.task_desc_tv, String.format(Locale.getDefault(), "经验值 +%d 多多币 +%d", item.getPreExpCount(), coin));
				}else{
					helper.setText(R.id.task_desc_tv, String.format(Locale.getDefault(), "经验值 +%d", item.getPreExpCount()));
				}
			}

			TextView taskBtn = helper.getView(R.id.task_btn);
            // Finished tasks get a disabled, unselected button with a fixed done label. Unfinished
            // ones are enabled, selected and show the task's own button title. Both branches set
            // all three properties because the row may be reused for a task in the other state.
            if(item.isTaskFinish()){
            	// 任务已完成
				taskBtn.setSelected(false);
				taskBtn.setEnabled(false);
				taskBtn.setText("已完成");
            }else{
				taskBtn.setSelected(true);
				taskBtn.setEnabled(true);
				taskBtn.setText(item.getBtnTitle());
            }

            // The listener is attached on every bind so it captures the item now shown in this
            // row.
            taskBtn.setOnClickListener(taskBtn1 -> onTaskClick(item, taskBtn1));
        }
    }

}
