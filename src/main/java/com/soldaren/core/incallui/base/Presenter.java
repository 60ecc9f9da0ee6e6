package com.soldaren.core.incallui.base;

import android.os.Bundle;

/**
 * Drives one Ui while it is ready (between onUiReady and onUiUnready).
 */
public abstract class Presenter<U extends Ui> {
    private U ui;

    public void onUiReady(U ui) {
        this.ui = ui;
    }

    public void onUiUnready(U ui) {
        this.ui = null;
    }

    public U getUi() {
        return ui;
    }

    /** Restores what onSaveInstanceState kept when the Ui is recreated. */
    public void onRestoreInstanceState(Bundle savedState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
