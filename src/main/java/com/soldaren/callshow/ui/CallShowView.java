/*
 * Container for the whole call screen, inflated from a layout with a close button and three slots
 * for content, caller info and phone buttons. Each setter ignores null and otherwise replaces what
 * its slot held. The close button reports to a CloseListener. Detaching empties all three slots
 * and drops their references, so the view must be filled again before it is reused.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.callshow.R;

class CallShowView extends FrameLayout {
    private CloseListener closeListener;
    private FrameLayout contentContainer;
    private FrameLayout phoneButtonContainer;
    private FrameLayout infoContainer;
    private BasePhoneButtonLayout phoneButtonLayout;
    private BaseInfoLayout infoLayout;
    private BaseCallShowLayout callShowLayout;

    public CallShowView(@NonNull Context context) {
        this(context, null);
    }

    public CallShowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallShowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Inflates with this view as the parent, so the layout's views become children that the id
        // lookups below find.
        LayoutInflater.from(context).inflate(R.layout.callshow_layout_call_show_view, this);
        View closeView = findViewById(R.id.closeButton);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeListener != null){
                    closeListener.onClickCloseButton();
                }
            }
        });
        // Pushes the close button below the status bar; the cast requires its parent to supply
        // MarginLayoutParams.
        MarginLayoutParams layoutParams = (MarginLayoutParams) closeView.getLayoutParams();
        layoutParams.setMargins(0, UiHelper.getStatusBarHeight(context), 0, 0);
        closeView.setLayoutParams(layoutParams);
        // These ids must exist in the layout as FrameLayouts for the casts and later addView calls
        // to work.
        contentContainer = (FrameLayout) findViewById(R.id.callShowContent);
        infoContainer = (FrameLayout) findViewById(R.id.infoView);
        phoneButtonContainer = (FrameLayout) findViewById(R.id.phoneButton);
    }

    void setCallShowLayout(BaseCallShowLayout layout) {
        if (layout != null) {
            callShowLayout = layout;
            contentContainer.removeAllViews();
            contentContainer.addView(layout);
        }
    }

    void setInfoLayout(BaseInfoLayout infoView) {
        if (infoView != null) {
            infoLayout = infoView;
            // getFitsSystemWindows needs API 16. BaseInfoLayout sets it true, so its panes get top
            // padding equal to the status-bar height; a pane that turns it off gets 0. Older
            // versions leave the padding unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int paddingTop = infoView.getFitsSystemWindows() ? UiHelper.getStatusBarHeight(getContext()) : 0;
                infoContainer.setPadding(0, paddingTop, 0, 0);
            }
            infoContainer.removeAllViews();
            infoContainer.addView(infoView);
        }
    }

    void setCloseListener(CloseListener listener){
        this.closeListener = listener;
    }

    void setPhoneButtonLayout(BasePhoneButtonLayout phoneButtonLayout) {
        if (phoneButtonLayout != null) {
            this.phoneButtonLayout = phoneButtonLayout;
            phoneButtonContainer.removeAllViews();
            phoneButtonContainer.addView(phoneButtonLayout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the panes detaches them, which lets BaseInfoLayout cancel its lookup.
        contentContainer.removeAllViews();
        infoContainer.removeAllViews();
        phoneButtonContainer.removeAllViews();

        phoneButtonLayout = null;
        callShowLayout = null;
        infoLayout = null;
    }

    interface CloseListener{
        void onClickCloseButton();
    }
}
