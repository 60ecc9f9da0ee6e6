// Stand-in for Android-PickerView (not served by any registry here): lets the caller wire up the buttons of its own picker layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    /** v is the inflated custom layout. */
    void customLayout(View v);
}
