/*
 * Binds each promotion task row: title, description, an action button and, for tasks with several
 * operates, a nested list of numbered operate rows. convert handles extra-reward tasks first, then
 * tasks with no operates. For all other tasks it styles the button from the got and achieved state
 * and builds either the nested list or the single-operate title. Operate-row buttons pass their
 * action and content to the OnTaskActionListener set on this adapter; each nested adapter captures
 * that listener when the row is bound, so it must be set before binding.
 */
package com.soldaren.wallpaper.ui.promotions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.promotions.PromotionsOperateData;
import com.soldaren.wallpaper.model.promotions.PromotionsTaskData;
import com.soldaren.wallpaper.view.ListLinearLayout;

import java.util.List;
import java.util.Locale;

/**
 * 活动任务列表
 * */
public class PromotionsTaskAdapter extends BaseQuickAdapter<PromotionsTaskData, BaseViewHolder> {
    /**
     * Handed to every OperateListAdapter created in convert; while it is null, operate buttons do
     * nothing.
     */
    private PromotionsTaskFragment.OnTaskActionListener actionListener = null;

    public PromotionsTaskAdapter(@Nullable List<PromotionsTaskData> data) {
        super(R.layout.wallpaperdd_item_promotions_task, data);
    }

    public void setOnTaskActionListener(PromotionsTaskFragment.OnTaskActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, PromotionsTaskData item) {
        if (item == null) {
            return;
        }

        // Registers action_tv for the adapter's child-click callback.
        helper.addOnClickListener(R.id.action_tv);
        helper.setText(R.id.desc_tv, item.getDesp());
        TextView actionTV = helper.getView(R.id.action_tv);
        ListLinearLayout listLinearLayout = helper.getView(R.id.operate_list_layout);

        // Extra-reward tasks never show the operate list, and their button appears only once the
        // task is got, styled with state 3 and the received label.
        if (item.isExtraReward()) {
            listLinearLayout.setVisibility(View.GONE);
            helper.setText(R.id.title_tv, item.getTitle());

            if (item.isGot()) {
                updateBtnState(actionTV, 3);
                helper.setText(R.id.action_tv, "已领取");
                helper.setVisible(R.id.action_tv, true);
            } else {
                helper.setVisible(R.id.action_tv, false);
            }
            return;
        }

        List<PromotionsOperateData> operateDataList = item.getOperates();
        // A normal task without operates shows its title and description, with no button or operate list.
        if (operateDataList == null || operateDataList.size() == 0) {
            listLinearLayout.setVisibility(View.GONE);
            helper.setText(R.id.title_tv, item.getTitle());
            helper.setVisible(R.id.action_tv, false);
            return;
        }

        // Rows are recycled, so visibility is restored here in case an earlier bind hid the
        // button.
        helper.setVisible(R.id.action_tv, true);
        if (item.isGot()) {
            updateBtnState(actionTV, 3);
            helper.setText(R.id.action_tv, "已领取");
        } else if (item.isAchieved()) {
            updateBtnState(actionTV, 1);
            helper.setText(R.id.action_tv, "领取");
        } else {
            updateBtnState(actionTV, 2);
            // With several operates and nothing achieved, the row button is hidden and each
            // operate row gets its own button instead.
            if (operateDataList.size() > 1) {
                helper.setVisible(R.id.action_tv, false);
            } else {
                helper.setText(R.id.action_tv, operateDataList.get(0).getBtnTitle());
            }
        }

        if (operateDataList.size() > 1) {
            listLinearLayout.setVisibility(View.VISIBLE);

            // Operate buttons stay active only while the task is neither got nor achieved.
            boolean clickable = !item.isGot() && !item.isAchieved();
            listLinearLayout.setAdapter(new OperateListAdapter(mContext, operateDataList, clickable, actionListener));

            // Relation "or" shows the bare title; any other relation shows progress, e.g. the
            // title "Share" with 1 of 3 achieved gives "Share(1/3)".
            if (StringUtils.equalsIgnoreCase(item.getRelation(), "or")) {
                helper.setText(R.id.title_tv, item.getTitle());
            } else {
                helper.setText(R.id.title_tv, String.format(Locale.getDefault(), "%1$s(%2$d/%3$d)",
                        item.getTitle(), item.getAchievedCount(), operateDataList.size()));
            }
        } else {
            listLinearLayout.setVisibility(View.GONE);
            PromotionsOperateData operate = operateDataList.get(0);
            if (operate != null) {
                // Copies the single operate's action and content onto the task item, so the
                // row-button click can read them from the task.
                item.setAction(operate.getAction());
                item.setActionContent(operate.getActionContent());

                // Progress is shown only when more than one repetition is needed, e.g. 2 done of 5
                // gives "Title(2/5)".
                if (operate.getNeedTimes() > 1) {
                    helper.setText(R.id.title_tv, String.format(Locale.getDefault(), "%1$s(%2$d/%3$d)",
                            item.getTitle(), operate.getDoTimes(), operate.getNeedTimes()));
                } else {
                    helper.setText(R.id.title_tv, item.getTitle());
                }
            }
        }
    }

    /**
     * Picks background and text colour by state: 1 is used for achieved but unclaimed tasks, 2 for
     * tasks or operates still to do, and any other value (3 in convert) for claimed tasks.
     */
    public static void updateBtnState(TextView actionTV, int state) {
        Context context = actionTV.getContext();
        if (state == 1) {
            actionTV.setBackground(ContextCompat.getDrawable(context, R.drawable.wallpaperdd_promotions_task_btn_bg_shape1));
            actionTV.setTextColor(ContextCompat.getColor(context, R.color.common_text_white_color));
        } else if (state == 2) {
            actionTV.setBackground(ContextCompat.getDrawable(context, R.drawable.wallpaperdd_promotions_task_btn_bg_shape2));
            actionTV.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_coin_price_color));
        } else {
            actionTV.setBackground(ContextCompat.getDrawable(context, R.drawable.wallpaperdd_promotions_task_btn_bg_shape3));
            actionTV.setTextColor(ContextCompat.getColor(context, R.color.common_text_black_3_color));
        }
    }

    private static class OperateListAdapter extends ListLinearLayout.ListLinearLayoutAdapter<PromotionsOperateData> {
        private boolean clickable = false;
        private PromotionsTaskFragment.OnTaskActionListener actionListener = null;

        public OperateListAdapter(Context context, List<PromotionsOperateData> data,
                                  boolean clickable, PromotionsTaskFragment.OnTaskActionListener actionListener) {
            super(context, data);
            this.clickable = clickable;
            this.actionListener = actionListener;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View view, ViewGroup container) {
            // A new row is inflated on every call and the passed view is never reused, hence the
            // ViewHolder lint suppression.
            View contentView = View.inflate(mContext, R.layout.wallpaperdd_item_promotions_task_operate, null);

            bindOperateItem(contentView, position);
            return contentView;
        }

        private void bindOperateItem(View operateItemLayout, int index) {
            if (index >= mData.size()) {
                return;
            }

            // The first row hides its divider, so the list starts without a leading line.
            if (index == 0) {
                operateItemLayout.findViewById(R.id.divider_view).setVisibility(View.GONE);
            }
            PromotionsOperateData operate = mData.get(index);
            if (operate == null) {
                operateItemLayout.setVisibility(View.GONE);
                return;
            }

            ((TextView) operateItemLayout.findViewById(R.id.operate_title_tv)).setText(
                    String.format(Locale.getDefault(), "%1$d. %2$s", index + 1, operate.getTitle()));
            TextView actionTV = operateItemLayout.findViewById(R.id.operate_action_tv);

            // The button is hidden when the task is locked or the operate is done, e.g. 3 of 3;
            // INVISIBLE keeps the button's space in the row.
            if (!clickable || operate.getDoTimes() >= operate.getNeedTimes()) {
                actionTV.setVisibility(View.INVISIBLE);
            } else {
                actionTV.setVisibility(View.VISIBLE);
                actionTV.setText(operate.getBtnTitle());
                updateBtnState(actionTV, 2);
                actionTV.setOnClickListener(v -> onOperateAction(operate, v));
            }
        }

        private void onOperateAction(PromotionsOperateData operate, View v) {
            if (actionListener != null) {
                // The action is passed in string form together with the content; with no listener,
                // the tap is ignored.
                actionListener.onAction(String.valueOf(operate.getAction()), operate.getActionContent());
            }
        }
    }
}
