package com.soldaren.common.ui.base.popup;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow that can dim what lies behind it: when isDimAmount() is true, the screen behind the
 * popup is darkened by the dim amount (0.5 unless setDimAmount was called) while it shows.
 */
public class BasePopupWindow extends PopupWindow {
    private final Context mContext;
    private float mDimAmount = 0.5f;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Whether the screen behind the popup is dimmed; subclasses turn it on. */
    protected boolean isDimAmount() {
        return false;
    }

    /** How dark the dim is, from 0 (none) to 1 (black). */
    public void setDimAmount(float dimAmount) {
        mDimAmount = Math.max(0f, Math.min(1f, dimAmount));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        applyDim();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        applyDim();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        applyDim();
    }

    /** Sets FLAG_DIM_BEHIND on the popup's own window, so the dim goes away with it. */
    private void applyDim() {
        if (!isDimAmount() || !isShowing() || getContentView() == null) {
            return;
        }
        View root = getContentView().getRootView();
        if (root == null || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = mDimAmount;
        try {
            wm.updateViewLayout(root, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
