/*
 * Secondary category page: it takes a category id and name from its intent, shows the name as the
 * title, closes when the back icon is tapped and fills content_fl with the fragment that
 * CategoryListV2ViewModel.getFragment returns for that id and name.
 */
package com.soldaren.wallpaper.ui.category.old;

import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;

/**
 * 分类列表二级页
 *
 */
@StatisticsPage("分类列表_${mListName}")
public class CategoryListV2Activity extends BaseActivity {
    /**
     * Extra keys written by start() and read back in onCreate.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_NAME = "key_list_name";

    private CategoryListV2ViewModel viewModel;

    //进入主页专题 id
    private int listId;
    //专题名字
    private String mListName;

    public static void start(Context context, int id, String name) {
        Intent intent = new Intent(context, CategoryListV2Activity.class);
        intent.putExtra(KEY_LIST_ID, id);
        intent.putExtra(KEY_LIST_NAME, name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(CategoryListV2ViewModel.class);

        Intent intent = getIntent();
        if (intent != null) {
            // listId falls back to 0 when the extra is absent.
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            mListName = intent.getStringExtra(KEY_LIST_NAME);
        }

        setContentView(R.layout.wallpaperdd_category_list_v2);

        TextView titleTv = findViewById(R.id.title_name_tv);
        titleTv.setText(mListName);

        findViewById(R.id.title_back_iv).setOnClickListener((v) -> {
            finish();
        });

        // replace removes any fragment already sitting in content_fl, such as one the fragment
        // manager restored after recreation, before adding the ViewModel's fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, viewModel.getFragment(listId, mListName))
                .commitAllowingStateLoss();
    }
}
