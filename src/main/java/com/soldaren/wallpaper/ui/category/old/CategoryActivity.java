/*
 * Hosts a CategoryFragment without its search title, under a title bar that has a back button and
 * the text 分类.
 */
package com.soldaren.wallpaper.ui.category.old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;

@StatisticsPage(value = "分类页面")
public class CategoryActivity extends BaseActivity {

    /**
     * Starts this screen from any Context without extras.
     */
    public static void start(Context starter) {
        Intent intent = new Intent(starter, CategoryActivity.class);
        starter.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_category);
        findViewById(R.id.title_back_iv).setOnClickListener((v) -> finish());
        ((TextView)findViewById(R.id.title_name_tv)).setText("分类");
        // commitAllowingStateLoss lets the transaction go through even after state is saved; each
        // onCreate replaces whatever sits in content_fl.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, CategoryFragment.newInstance(false)).commitAllowingStateLoss();
    }
}
