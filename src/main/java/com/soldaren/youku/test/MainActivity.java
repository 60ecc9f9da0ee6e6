/*
 * Hosts one channel fragment in the layout's container. It adds the fragment only on a fresh
 * start, so a restored instance keeps the fragment the system brought back.
 */
package com.soldaren.youku.test;

import android.os.Bundle;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.youku.R;
import com.soldaren.youku.ui.YkChannelFragment;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youku_activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, YkChannelFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
