/*
 * Lets the user pick one of three fixed gender labels and confirm the choice. The gender field
 * holds the current selection, starting from the constructor value. A row tap replaces it and
 * redraws every row, and confirm passes it to the listener and closes. Confirm refuses an empty
 * selection and keeps the dialog open.
 */
package com.soldaren.wallpaper.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class SelectGenderDialog extends BaseDialog {
    /**
     * Shared with GenderAdapter, whose rows read it to decide the highlight and write it on tap.
     */
    private String gender;
    private OnGenderSelectListener listener = null;

    public SelectGenderDialog(@NonNull Context context, String gender, OnGenderSelectListener listener) {
        super(context);
        this.gender = gender;
        this.listener = listener;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // Blocks confirmation while no gender is chosen; the message toast is shown and the dialog
        // stays open.
        if (StringUtils.isEmpty(gender)) {
            ToastUtils.showShort("您还未选择性别");
            return;
        }

        if (listener != null) {
            listener.onSelectGender(gender);
        }

        dismiss();
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) DensityUtils.dp2px(270);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Back closes the dialog, but an outside touch does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView() {
        // Row order is fixed: the two labels with icons first, then the one shown without an icon.
        List<String> list = new ArrayList<>();
        list.add("男");
        list.add("女");
        list.add("保密");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new FixLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new GenderAdapter(list));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.leftButton).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.rightButton).setOnClickListener(v -> onConfirmClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_pickerview_gender;
    }

    private class GenderAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public GenderAdapter(@Nullable List<String> data) {
            super(R.layout.wallpaperdd_item_dialog_select_gender, data);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            TextView genderTv = helper.getView(R.id.gender_tv);
            genderTv.setText(item);

            ImageView imageView = helper.getView(R.id.gender_iv);
            if ("男".equalsIgnoreCase(item)) {
                imageView.setVisibility(View.VISIBLE);
                if (StringUtils.equalsIgnoreCase(gender, item)) {
                    imageView.setImageResource(R.drawable.wallpaperdd_icon_gender_man_selected);
                    genderTv.setTextColor(ContextCompat.getColor(mContext, R.color.wallpaperdd_gender_man_selected_color));
                } else {
                    imageView.setImageResource(R.drawable.wallpaperdd_icon_gender_man_normal);
                    genderTv.setTextColor(ContextCompat.getColor(mContext, R.color.wallpaperdd_gender_normal_color));
                }
            } else if ("女".equalsIgnoreCase(item)) {
                imageView.setVisibility(View.VISIBLE);
                if (StringUtils.equalsIgnoreCase(gender, item)) {
                    imageView.setImageResource(R.drawable.wallpaperdd_icon_gender_woman_selected);
                    genderTv.setTextColor(ContextCompat.getColor(mContext, R.color.wallpaperdd_gender_woman_selected_color));
                } else {
                    imageView.setImageResource(R.drawable.wallpaperdd_icon_gender_woman_normal);
                    genderTv.setTextColor(ContextCompat.getColor(mContext, R.color.wallpaperdd_gender_normal_color));
                }
            } else {
                // The third label has no icon, so only its text colour marks selection.
                imageView.setVisibility(View.GONE);
                if (StringUtils.equalsIgnoreCase(gender, item)) {
                    genderTv.setTextColor(ContextCompat.getColor(mContext, R.color.wallpaperdd_gender_secrecy_selected_color));
                } else {
                    genderTv.setTextColor(ContextCompat.getColor(mContext, R.color.wallpaperdd_gender_normal_color));
                }
            }

            helper.getConvertView().setOnClickListener(v -> onItemClick(item, v));
        }

        /**
         * Rebinding all three rows is needed so the previously selected row loses its highlight
         * when another is chosen.
         */
        private void onItemClick(String clickedGender, View view) {
            gender = clickedGender;
            notifyDataSetChanged();
        }
    }

    public interface OnGenderSelectListener {
        void onSelectGender(String gender);
    }
}
