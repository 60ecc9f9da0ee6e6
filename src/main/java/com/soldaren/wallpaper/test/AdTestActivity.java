/*
 * Debug screen that edits ad-related entries of the ServerConfig singleton while the app runs.
 * onCreate binds each spinner or text field to a config key. bindSpinner and bindEditText load the
 * current value into the widget and install listeners that record each change in configValues.
 * Tapping the right top-bar text calls applyConfig, which writes the pending values into the
 * config's private map by reflection and then closes the screen. The text watchers are kept in
 * textWatchers so onDestroy can detach them.
 */
package com.soldaren.wallpaper.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@StatisticsPage("广告测试")
public class AdTestActivity extends BaseActivity {
    /**
     * Pending edits, keyed by config key. Spinners store the array element itself (a String or a
     * Boolean), while text fields always store a String, so applying turns a numeric config entry
     * into its text form.
     */
    private final Map<String, Object> configValues = new HashMap<>();
    /**
     * Filled only after onCreate creates it, which happens before the bind calls. It is null after
     * unbindTextWatchers, and bindEditText then skips recording the watcher.
     */
    private Map<EditText, TextWatcher> textWatchers;
    /**
     * Used for ad_stat. Preselection compares with equals, so an element is selected only when the
     * config holds a Boolean.
     */
    private final Boolean[] boolValues = new Boolean[]{false, true};
    private final String[] switchValues = new String[]{"0", "1"};
    private final String[] adSrcValues = new String[]{"tx", "bd", "tt", "ks"};
    private final String[] showClickValues = new String[]{"show", "click"};
    private final String[] channelValues = new String[]{"melnodex", "ali"};

    private void applyConfig() {
        ServerConfig serverConfig = ServerConfig.getInstance();
        try {
            // Write the edited values straight into ServerConfig's private config map
            Field configField = ServerConfig.class.getDeclaredField("configMap");
            configField.setAccessible(true);
            Map<String, Object> config = (Map<String, Object>) configField.get(serverConfig);
            StringBuilder tipBuilder = new StringBuilder();
            for (Map.Entry<String, Object> entry : configValues.entrySet()) {
                // Only keys already in the map are overwritten; unknown keys are collected in the
                // tip instead of being added. Example: pending {ad_enable="1", foo="x"} with foo
                // absent writes ad_enable and shows the long toast "no key：foo". A null map puts
                // every pending key into the tip.
                if (config == null || !config.containsKey(entry.getKey())) {
                    tipBuilder.append("no key：").append(entry.getKey()).append("\n");
                } else {
                    config.put(entry.getKey(), entry.getValue());
                }
            }

            // A non-empty tip means some keys were skipped. The screen still finishes in both
            // branches.
            if (tipBuilder.length() > 0) {
                ToastUtils.showLong(tipBuilder.toString());
            } else {
                ToastUtils.showShort("应用成功");
            }
            finish();
        } catch (Exception e) {
            ToastUtils.showShort("应用失败：" + e.getMessage());
        }
    }

    /**
     * The watcher is attached before setText below, so loading the current value fires
     * onTextChanged and puts that value into configValues. An untouched field is therefore still
     * written back on apply, as a String. A null config value leaves the field empty and the key
     * absent until the user types.
     */
    private void bindEditText(int id, String key) {
        EditText editText = findViewById(id);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the whole current text on every change, so an emptied field stores an
                // empty string rather than removing the key.
                configValues.put(key, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(textWatcher);
        if (textWatchers != null) {
            textWatchers.put(editText, textWatcher);
        }

        Object value = ServerConfig.getInstance().getConfig(key);
        if (value == null) {
            return;
        }
        editText.setText(value.toString());
    }

    /**
     * Shows the values through an adapter and records the chosen element under key. The listener
     * is set before setSelection, so the selection Android reports once the spinner is laid out
     * lands in configValues. When the config value is null or matches nothing, that is values[0].
     */
    private <T> void bindSpinner(int id, final String key, final T[] values) {
        final AppCompatSpinner spinner = findViewById(id);
        ArrayAdapter<T> adapter = new ArrayAdapter<>(mActivity, R.layout.wallpaperdd_dialog_set_category_item, values);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                configValues.put(key, values[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Dropping the key means applyConfig leaves that config entry unchanged.
                configValues.remove(key);
            }
        });
        Object value = ServerConfig.getInstance().getConfig(key);
        if (value == null) {
            return;
        }
        // Selects the first element equal to the stored value. Equality depends on type, so an
        // Integer 1 would not select the String "1".
        for (int i = 0; i < values.length; i++) {
            T obj = values[i];
            if (value.equals(obj)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onApplyClick(View v) {
        applyConfig();
    }

    /**
     * Detaches each watcher from its field and then drops the map. A second call does nothing
     * because the map is null by then.
     */
    private void unbindTextWatchers() {
        if (textWatchers != null) {
            for (Map.Entry<EditText, TextWatcher> entry : textWatchers.entrySet()) {
                EditText editText = entry.getKey();
                if (editText != null) {
                    editText.removeTextChangedListener(entry.getValue());
                }
            }

            textWatchers.clear();
            textWatchers = null;
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AdTestActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_adtest);

        // Must exist before the bind calls below; otherwise bindEditText would not keep the
        // watchers for removal.
        textWatchers = new HashMap<>();
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("广告测试");
        topBar.setLeftBackClickListener(this::onBackClick);
        topBar.setRightText("应用");
        topBar.setRightTvClickListener(this::onApplyClick);

        bindSpinner(R.id.ad_enable_spinner, "ad_enable", switchValues);
        bindSpinner(R.id.video_palyer_spinner, "video_player", channelValues);
        bindSpinner(R.id.ad_stat_spinner, "ad_stat", boolValues);
        bindSpinner(R.id.mode2_ad_spinner, "mode2_ad_enable", switchValues);
        bindSpinner(R.id.origin_unlock_ad_spinner, "origin_unlock_reward_ad_enable", switchValues);
        bindEditText(R.id.app_ad_tx_id_et, "app_ad_tx_id");
        bindEditText(R.id.app_ad_bd_id_et, "app_ad_bd_id");
        bindEditText(R.id.app_ad_tt_id_et, "app_ad_tt_id");
        bindEditText(R.id.app_ad_ks_id_et, "app_ad_ks_id");

        bindSpinner(R.id.splashad_enable_spinner, "splashad_enable", switchValues);
        bindSpinner(R.id.splashad_enable_hot_spinner, "splashad_hot_enable", switchValues);
        bindSpinner(R.id.splashad_show_click_tip_spinner, "splashad_show_click_tip", switchValues);
        bindEditText(R.id.splash_hot_time_et, "splashad_hot_time");
        bindEditText(R.id.splash_request_count_et, "splashad_request_count");
        bindEditText(R.id.splash_request_time_out_et, "splashad_request_time_out");

        bindSpinner(R.id.streamad_enable_spinner, "streamad_enable", switchValues);
        bindEditText(R.id.streamad_startpos_et, "streamad_startpos");
        bindEditText(R.id.streamad_interval_et, "streamad_interval");
        bindEditText(R.id.streamad_ad_valid_times_et, "streamad_ad_valid_times");

        bindSpinner(R.id.loading_ad_enable_spinner, "loading_ad_enable", switchValues);
        bindSpinner(R.id.loading_ad_slide_enable_spinner, "loading_ad_slide_enable", switchValues);
        bindEditText(R.id.loading_ad_duration_et, "loading_ad_duration");

        bindSpinner(R.id.post_streamad_enable_spinner, "post_streamad_enable", switchValues);
        bindEditText(R.id.post_streamad_startpos_et, "post_streamad_startpos");
        bindEditText(R.id.post_streamad_interval_et, "post_streamad_interval");
        bindEditText(R.id.post_streamad_ad_valid_times_et, "post_streamad_ad_valid_times");

        bindSpinner(R.id.quit_app_ad_enable_spinner, "quit_streamad_enable", switchValues);
        bindSpinner(R.id.post_detail_ad_enable_spinner, "post_detail_ad_enable", switchValues);

        bindSpinner(R.id.rewardad_enable_spinner, "reward_ad_enable", switchValues);
        bindEditText(R.id.rewardad_count_et, "reward_ad_count");
        bindSpinner(R.id.rewardad_cancel_enable_spinner, "reward_ad_cancel_enable", switchValues);
        bindSpinner(R.id.temp_rewardad_enable_spinner, "temp_reward_ad_enable", switchValues);
        bindSpinner(R.id.slide_rewardad_enable_spinner, "slide_reward_ad_enable", switchValues);

        bindSpinner(R.id.drawad_enable_spinner, "drawad_enable", switchValues);
        bindEditText(R.id.drawad_startpos_et, "drawad_startpos");
        bindEditText(R.id.drawad_interval_et, "drawad_interval");
        bindEditText(R.id.drawad_ad_valid_times_et, "drawad_ad_valid_times");

        bindSpinner(R.id.video_banner_ad_enable_spinner, "banner_ad_enable", switchValues);
        bindSpinner(R.id.video_banner_ad_src_spinner, "banner_ad_src", adSrcValues);
        bindEditText(R.id.video_banner_ad_start_et, "banner_ad_start");
        bindEditText(R.id.video_banner_ad_interval_et, "banner_ad_interval");
        bindEditText(R.id.video_banner_ad_all_et, "banner_ad_all");
        bindEditText(R.id.video_banner_ad_duration_et, "BANNER_AD_DURATION");
        bindEditText(R.id.video_banner_ad_tx_id_et, "banner_ad_tx_id");
        bindEditText(R.id.video_banner_ad_bd_id_et, "banner_ad_bd_id");
        bindEditText(R.id.video_banner_ad_tt_id_et, "banner_ad_tt_id");

        bindSpinner(R.id.mine_bottom_banner_enable_spinner, "mine_bottom_banner_ad_enable", switchValues);
        bindSpinner(R.id.mine_bottom_banner_src_spinner, "mine_bottom_banner_ad_src", adSrcValues);
        bindEditText(R.id.mine_bottom_banner_ad_tx_id_et, "mine_bottom_banner_ad_tx_id");
        bindEditText(R.id.mine_bottom_banner_ad_bd_id_et, "mine_bottom_banner_ad_bd_id");
        bindEditText(R.id.mine_bottom_banner_ad_tt_id_et, "mine_bottom_banner_ad_tt_id");
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watchers that bindEditText registered.
        unbindTextWatchers();
    }
}
