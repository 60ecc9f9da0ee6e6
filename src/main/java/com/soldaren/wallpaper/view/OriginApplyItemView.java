/*
 * A form row inflated into this RelativeLayout, made of a left label and an edit field. Its
 * setters ignore null or empty text, and the getter returns the trimmed entry.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.R;

public class OriginApplyItemView extends RelativeLayout {
    private TextView titleView;
    private EditText editView;

    public OriginApplyItemView(Context context) {
        this(context, null);
    }

    /**
     * Returns an empty string when the edit view is missing from the inflated layout.
     */
    public String getEditInfo(){
        return editView != null ? editView.getText().toString().trim() : "";
    }

    public void setHintEditInfo(String hint){
        if (editView != null && !TextUtils.isEmpty(hint)) {
            editView.setHint(hint);
        }
    }

    public void setLeftText(String text){
        if (titleView != null && !TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public OriginApplyItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginApplyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children, so the lookups below
        // can find them.
        inflate(context, R.layout.wallpaperdd_origin_apply_item_view, this);
        titleView = findViewById(R.id.left_text_tv);
        editView = findViewById(R.id.edit_info);
    }
}
