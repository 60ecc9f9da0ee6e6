/*
 * Activity that only shows the lockscreen_activity_main layout.
 */
package com.soldaren.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_activity_main);
    }
}
