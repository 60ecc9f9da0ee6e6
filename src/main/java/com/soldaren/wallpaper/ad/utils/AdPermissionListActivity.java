/*
 * Shows the permission strings of an ad's app in a vertical list. Callers open it through start,
 * which packs the ApkInfo into the launching Intent. onCreate reads the ApkInfo back and closes
 * the screen at once when it is absent. Otherwise it wires the top bar's back button and binds the
 * ApkInfo's permissions list to a one-row-per-string adapter.
 */
package com.soldaren.wallpaper.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.ad.dialog.ApkInfo;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;

import java.util.List;

public class AdPermissionListActivity extends BaseActivity {

    private static final String KEY_APP_INFO = "key_app_info";

    private ApkInfo appInfo;
    private RecyclerView permissionList;

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Static entry point: the ApkInfo travels as an Intent extra under KEY_APP_INFO, the same key
     * onCreate reads it back with.
     */
    public static void start(Context cxt, ApkInfo appInfo) {
        Intent intent = new Intent(cxt, AdPermissionListActivity.class);
        intent.putExtra(KEY_APP_INFO, appInfo);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_ad_permission_list);
        appInfo = getIntent().getParcelableExtra(KEY_APP_INFO);
        // Without an ApkInfo there is nothing to list, so the activity finishes before any view
        // lookup, and the return keeps the rest of onCreate from dereferencing null.
        if(appInfo==null){
            finish();
            return;
        }

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("权限信息");
        topBar.setLeftBackClickListener(this::onBackClick);

        permissionList = findViewById(R.id.permission_rv);
        permissionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The permissions list goes straight to the adapter, whose data parameter is marked
        // @Nullable.
        permissionList.setAdapter(new PermissionAdapter(appInfo.permissions));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to the parcel and the list view once the activity is gone.
        appInfo = null;
        permissionList = null;
    }

    @Override
    protected boolean isThemeStatusBar() {
        return false;
    }

    /**
     * Each permission string fills the permission_tv text of one item row.
     */
    private static class PermissionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public PermissionAdapter(@Nullable List<String> data) {
            super(R.layout.wallpaperdd_item_ad_permission, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.permission_tv, item);
        }
    }
}
