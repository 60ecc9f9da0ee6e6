/*
 * Collects a suggestion and an optional contact and posts them through the data manager. A blank
 * suggestion is rejected with a toast. Otherwise the request is queued with no callback, and the
 * success toast and finish run right away, without waiting for the server's reply.
 */
package com.soldaren.wallpaper.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;

@StatisticsPage("意见反馈")
public class FeedbackActivity extends BaseActivity {

    private EditText suggestEdit;
    private EditText contactEdit;

    private void onBackClick(View view) {
        finish();
    }

    private void onSubmitClick(View view) {
        submitFeedback();
    }

    private void submitFeedback() {
        // Both fields are assigned in onCreate; the check stops a submit from running before they
        // exist.
        if (suggestEdit == null || contactEdit == null) {
            return;
        }

        String suggest = suggestEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        // Trimming is used only for this check: whitespace-only input is rejected, but the
        // untrimmed text is what gets sent. The contact may be empty.
        if (StringUtils.isEmpty(suggest.trim())) {
            ToastUtils.showShort("请留下您的宝贵意见");
            return;
        }

        AppDepend.Ins.provideDataManager().postFeedback(suggest, contact).enqueue(null);

        ToastUtils.showShort("反馈成功");
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // Starting an activity from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            // 不是activity时需要设置FLAG
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_feedback);

        suggestEdit = findViewById(R.id.suggest_et);
        contactEdit = findViewById(R.id.contact_et);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("意见反馈");
        topBar.setLeftBackClickListener(v -> {
            onBackClick(v);
        });

        findViewById(R.id.submit_tv).setOnClickListener(v-> {
            onSubmitClick(v);
        });
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }
}
