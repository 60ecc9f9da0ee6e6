/*
 * A bottom bar with delete and select-all text views inflated from a layout. Taps are forwarded to
 * a BatchSelectCallBack set by the caller. updateView takes the same three values as
 * OnEditListener.onSelectUpdate and sets the delete button's enabled state, colour and the
 * select-all label from them.
 */
package com.soldaren.wallpaper.user.mulitselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soldaren.wallpaper.R;

/**
 * 批量选择时底部的删除和全选 view
 */
public class MultiSelectView extends RelativeLayout {

    private Context context;

    private TextView deleteTv;
    private TextView selectAllTv;

    public MultiSelectView(Context context) {
        // Both shorter constructors chain to the three-argument one, so inflation and click wiring
        // happen once in every case.
        this(context, null);
    }

    public MultiSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // The layout is inflated with this view as its parent, so findViewById can find the two
        // children.
        View.inflate(context, R.layout.wallpaperdd_view_multi_select_bottom, this);
        deleteTv = findViewById(R.id.delete_tv);
        selectAllTv = findViewById(R.id.select_all_tv);

        deleteTv.setOnClickListener(this::onDeleteTvClick);
        selectAllTv.setOnClickListener(this::onSelectAllClick);
    }

    private void onDeleteTvClick(View view) {
        if (callBack != null) {
            callBack.onDeleteClick();
        }
    }

    private void onSelectAllClick(View view) {
        if (callBack != null) {
            callBack.onSelectClick();
        }
    }

    /**
     * Stays null until setCallBack is called; until then both taps are ignored.
     */
    private BatchSelectCallBack callBack;

    public void setCallBack(BatchSelectCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateView(boolean allSelect, int totalCount, int selectCount) {
        if (deleteTv == null || selectAllTv == null) {
            return;
        }

        // 根据选中的情况更新 UI 信息
        if (allSelect) {
            // 全选了
            deleteTv.setEnabled(true); // 全选后删除按钮可点击
            deleteTv.setText("删除");
            deleteTv.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_multi_delete_color));
            selectAllTv.setText("取消全选");
        } else if (selectCount == 0) {
            // 没有选中任何一项
            deleteTv.setEnabled(false);
            deleteTv.setText("删除");
            deleteTv.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_multi_delete_un_click_color));
            selectAllTv.setText("全选");
        } else {
            // 选中部分
            deleteTv.setEnabled(true);
            deleteTv.setText("删除");
            deleteTv.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_multi_delete_color));
            selectAllTv.setText("全选");
        }
    }

    public interface BatchSelectCallBack {
        void onSelectClick();
        void onDeleteClick();
    }
}
