/*
 * Shows the page after a membership purchase. It reads a VipPayResult from its start intent and
 * closes at once if the result or its vip info is missing. Otherwise it fills a vertical container
 * with a validity row followed by one VipSuccessView per non-null right group. Tapping an action
 * in a group logs the right's title and passes its action code and content to TaskHelper. Back
 * from the toolbar and back from the system are logged under different labels.
 */
package com.soldaren.wallpaper.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.vip.VipGroupRight;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.model.vip.VipPayResult;
import com.soldaren.wallpaper.model.vip.VipRightData;
import com.soldaren.wallpaper.ui.vip.view.VipSuccessView;
import com.soldaren.wallpaper.utils.TaskHelper;

import java.util.List;

/**
 * 会员开通成功之后的页面
 */
@StatisticsPage("会员开通成功页面")
public class VipSuccessActivity extends BaseActivity {

    /**
     * The extra key is shared by start and onCreate, so both must use this same constant.
     */
    private static final String PAY_RESULT_KEY = "key_vip_pay_result";

    private VipPayResult payResult;

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_vip_open_success);
        // 获取传递过来的参数
        Intent intent = getIntent();
        if (intent != null) {
            payResult = intent.getParcelableExtra(PAY_RESULT_KEY);
        }
        // This check runs before any view setup, so initView and createVipTimeView can read
        // payResult without a null check.
        if (payResult == null || payResult.getVipInfo() == null) {
            finish();
            return;
        }
        StatusBarUtils.setStatusBarLightMode(mActivity);
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_VIP_OPEN_SUCCESS_PAGE_SHOW");
        initView();
    }

    @Override
    public void onBackPressed() {
        // The system back press is logged after super has handled it, while the toolbar back in
        // onBackClick logs before calling finish.
        super.onBackPressed();
        UmengEvent.logVipOpenSuccessClick("系统返回按钮");
    }

    private void initView() {
        ((DDTopBar)findViewById(R.id.top_bar)).setLeftBackClickListener(this::onBackClick);
        LinearLayout rightLl = findViewById(R.id.right_ll);
        // Clears any children the layout declares, so the container holds only the validity row
        // and the group views added here.
        rightLl.removeAllViews();
        View v = createVipTimeView();
        if (v != null) {
            rightLl.addView(v);
        }
        List<VipGroupRight> vipRights = payResult.getVipRights();
        if (vipRights == null) {
            return;
        }
        // Groups are added in list order, and null entries are skipped.
        for (VipGroupRight groupRight : vipRights) {
            if (groupRight == null) {
                continue;
            }
            VipSuccessView successView = new VipSuccessView(mActivity);
            successView.setData(groupRight);
            successView.setOnItemActionClickListener(this::onRightActionClick);
            rightLl.addView(successView);
        }
    }

    private View createVipTimeView() {
        VipInfoData vipInfo = payResult.getVipInfo();
        if (vipInfo == null) {
            return null;
        }
        View v = View.inflate(mActivity, R.layout.wallpaperdd_view_vip_open_success, null);
        TextView vipTimeTv = v.findViewById(R.id.vip_time_tv);
        // A forever membership shows the forever text. Any other membership shows "有效期" with
        // next_rights_date run through the shared date formatter.
        if (vipInfo.isForever()) {
            vipTimeTv.setText(getString(R.string.wallpaperdd_vip_status_forever));
        } else {
            // 显示会员有效期
            vipTimeTv.setText(String.format("有效期 %s",
                    DateFormatController.getInstance()
                            .formatAlbumDate(vipInfo.getNext_rights_date())));
        }
        return v;
    }

    private void onRightActionClick(VipRightData data) {
        if (data == null) {
            return;
        }
        UmengEvent.logVipOpenSuccessClick(data.getTitle());
        int action = data.getAction();
        String actionContent = data.getAction_content();
        // TaskHelper takes the action code as a string, so the int action is converted with
        // String.valueOf.
        TaskHelper.handleTask(mActivity, String.valueOf(action), actionContent, false);
    }

    private void onBackClick(View view) {
        UmengEvent.logVipOpenSuccessClick("左上返回按钮");
        finish();
    }

    public static void start(Context context, VipPayResult payResult) {
        Intent intent = new Intent(context, VipSuccessActivity.class);
        intent.putExtra(PAY_RESULT_KEY, payResult);
        context.startActivity(intent);
    }
}
