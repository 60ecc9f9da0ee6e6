/*
 * Shows a fixed three-row account settings list (edit profile, bind phone, delete account) and
 * routes each tap to the matching screen or action. SettingListAdapter builds the rows from its
 * label list. When a phone is bound, the bind-phone row also shows the stored number in masked
 * form. onCreate subscribes the activity to the user-status and bind-phone events, and onDestroy
 * removes both subscriptions. In update, a logout notice closes the page and a bind success
 * redraws the list so the masked number appears.
 */
package com.soldaren.wallpaper.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserEditInfoActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;

/**
 * 账号设置页面
 */
@StatisticsPage("账号设置")
public class AccountSettingActivity extends BaseActivity implements Observer {

    private ListView listView;
    private SettingListAdapter settingAdapter;

    /**
     * Keeps the first three characters, puts four asterisks in place of indexes 3–6, and keeps the
     * rest. For example, "13812345678" becomes "138****5678". Empty input, or input shorter than
     * 11 characters, gives "". Longer input keeps everything after index 7.
     */
    private String maskPhone(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11)
            return "";
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Rows are identified by their label text, so the click handling and the bind-phone display
     * compare labels rather than positions.
     */
    class SettingListAdapter extends BaseAdapter {

        private final String labelEditProfile = "编辑资料";
        private final String labelBindPhone = "绑定手机";
        private final String labelLogout = "注销账号";
        /**
         * The order of insertion in the constructor is the display order, and getCount reports
         * this list's size.
         */
        private ArrayList<String> items = new ArrayList<>();

        public SettingListAdapter() {
            items.add(labelEditProfile);
            items.add(labelBindPhone);
            items.add(labelLogout);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row view when the ListView supplies one, and inflates a new row
            // only when it does not.
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.wallpaperdd_account_setting_list_item, viewGroup, false);
            }

            TextView settingName = view.findViewById(R.id.setting_item_name);
            String name = items.get(i);
            settingName.setText(name);

            // The right-hand text is only written for the bind-phone row, and only while a phone
            // is bound. The number comes from the data manager, not from the adapter.
            if (labelBindPhone.equals(name) && WallpaperLoginUtils.getInstance().isBindPhone()) {
                TextView settingRightName = view.findViewById(R.id.setting_right_name);
                settingRightName.setText(maskPhone(AppDepend.Ins.provideDataManager().getUserPhone()));
            }

            // Each call installs a new listener that captures this row's label. This keeps the
            // action in step with the label even when the view is recycled for another row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (labelEditProfile.equals(name)) {
                        // Opened for a result; onActivityResult below reacts only to request code
                        // 1002 with RESULT_OK.
                        UserEditInfoActivity.startForResult(AccountSettingActivity.this, WallpaperLoginUtils.getInstance().getUserData());
                    } else if (labelBindPhone.equals(name)) {
                        // Re-checks the binding state at click time. An already-bound account gets
                        // a toast instead of the bind screen.
                        if (WallpaperLoginUtils.getInstance().isBindPhone()) {
                            ToastUtils.showLong("已绑定");
                        } else {
                            BindPhoneActivity.start(mActivity);
                        }
                    }
                    // This is a separate if rather than an else-if, but the labels differ, so at
                    // most one action runs per tap.
                    if (labelLogout.equals(name)) {
                        // 执行注销操作
                        AccountDestroyActivity.destroyAccount(mActivity);
                    }
                }
            });

            return view;
        }
    }

    /**
     * 启动activity
     * @param ctx Context
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AccountSettingActivity.class);
        ctx.startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, is ignored. Only this combination
        // triggers a fresh user-info request with the stored server id and token.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            AppDepend.Ins.provideDataManager().getUserInfo(AppDepend.Ins.provideDataManager().getUserServerId(), AppDepend.Ins.provideDataManager().getUserToken()).enqueue(new HttpCallback<UserData>() {
                @Override
                public void onSuccess(ApiResponse<UserData> response) {

                }

                @Override
                public void onFail(String errorType, int errCode) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_fragment_account_setting_layout);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("账号设置");
        topBar.setLeftBackClickListener(v -> {
            onBackClick(v);
        });

        listView = findViewById(R.id.listView);
        settingAdapter = new SettingListAdapter();
        listView.setAdapter(settingAdapter);

        // Both registrations must be matched by the unregisterEvent calls in onDestroy, which
        // remove this activity as observer when the page is destroyed.
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_bind_phone_success", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_bind_phone_success", this);
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Event names are compared without regard to case. An event that arrives without a bundle
        // is ignored, and a missing status key reads as "", so neither closes the page.
        if (StringUtils.equalsIgnoreCase(arg.getEventName(), "event_user_status_changed")) {
            // 用户状态变化
            if (arg.getBundle() != null) {
                String notice = arg.getBundle().getString("key_user_status_changed", "");
                if (notice.equalsIgnoreCase("oper_logout")) {
                    finish();
                }
            }
        } else if (StringUtils.equalsIgnoreCase(arg.getEventName(), "event_bind_phone_success")) {
            // Re-runs getView for every row, so the bind-phone row now picks up the bound state
            // and the masked number.
            settingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }
}
