/*
 * A LinearLayout that holds four image buttons found by id; setupButtons looks them up and
 * attaches a click listener to the camera button. The constructors only pass through to
 * LinearLayout.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class LockScreenButtonPanel extends LinearLayout {

    public LockScreenButtonPanel(Context context) {
        super(context);
    }

    /**
     * The lookups search this view's own children, so this must run after they are inflated, and
     * each child must be an ImageButton for the casts to hold.
     */
    private void setupButtons(){
        ImageButton btnCamera = (ImageButton) findViewById(R.id.btn_camera);
        ImageButton btnLighter = (ImageButton) findViewById(R.id.btn_lighter);
        ImageButton btnNightMode = (ImageButton) findViewById(R.id.btn_night_mode);
        ImageButton btnOpenApp = (ImageButton) findViewById(R.id.btn_open_app);

        btnCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public LockScreenButtonPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenButtonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
