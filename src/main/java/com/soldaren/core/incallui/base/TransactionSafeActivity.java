package com.soldaren.core.incallui.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the in-call UI pages: knows whether it may still change its views (between create and
 * save-state), and can draw under a transparent status bar.
 */
public abstract class TransactionSafeActivity extends Activity {
    private boolean safeToCommitTransactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safeToCommitTransactions = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        safeToCommitTransactions = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        safeToCommitTransactions = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        safeToCommitTransactions = false;
    }

    public boolean isSafeToCommitTransactions() {
        return safeToCommitTransactions;
    }

    protected void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
