package com.soldaren.wallpaper.ui.level.view;

import android.content.Context;
import android.util.AttributeSet;

import com.soldaren.wallpaper.R;

/**
 * Sign-in card of the "mine" page (MineHomeFragmentV2): the week of sign-in days and the run of
 * days signed, all from BaseSignView.
 */
public class MineSignView extends BaseSignView {

    public MineSignView(Context context) {
        this(context, null);
    }

    public MineSignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineSignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_view_mine_sign_layout;
    }
}
