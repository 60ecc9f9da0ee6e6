/*
 * Shows one AE template before use: a preview video sized to the screen, its title, description
 * and praise count, and a download button. The start helpers put the list id and a parcelable
 * AETempData into the intent; onCreate reads them and finishes at once when the data is missing. A
 * praise click is handed to CommonPraiseAndDissClickListener, and the count changes only when the
 * resulting praise event comes back through update. A download click checks SDK support and button
 * state, then runs an AETempDownloadTask whose DownloadCallback drives the button's text and
 * progress and, once fonts are ready, opens AETempRecordActivity with the parsed template data.
 * onDestroy releases the video, cancels the task, clears the button and unregisters the event
 * listener.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.template.config.IPraiseAndDissClickListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.UmengEvent;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.base.Util;
import com.soldaren.template.ui.base.callback.CommonPraiseAndDissClickListener;
import com.soldaren.template.ui.test.AETempTest;
import com.soldaren.template.ui.view.SimpleVideoView;

@StatisticsPage("模板预览页面")
public class AETempPreviewActivity extends BaseActivity implements Observer {
    private static final String LOG_TAG = "AETempPreviewActivity";

    /**
     * Extra keys shared by the three start helpers and initVariables; changing one side alone
     * loses the data and closes the page.
     */
    private static final String EXTRA_LIST_ID = "key_ae_temp_list_id";
    private static final String EXTRA_DATA = "key_ae_temp_data";

    /**
     * Falls back to -1 when the extra is absent; sent with the download log call and passed on to
     * AETempRecordActivity.
     */
    private int listId;
    private AETempData tempData;

    private DownloadProgressButton downloadButton;
    private LinearLayout praiseLayout;
    private TextView praiseText;
    private SimpleVideoView videoView;
    /**
     * Kept so onDestroy can cancel a running download.
     */
    private AETempDownloadTask downloadTask;

    /**
     * Request code handed to the praise listener with each praise click.
     */
    private static final int REQUEST_PRAISE = 111;

    public static void start(Context context, int listId, AETempData data) {
        Intent intent = new Intent(context, AETempPreviewActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_DATA, data);

        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, int listId, AETempData data) {
        Intent intent = new Intent(activity, AETempPreviewActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_DATA, data);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, int listId, AETempData data) {
        Intent intent = new Intent(fragment.getActivity(), AETempPreviewActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_DATA, data);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView because initViews and loadPreviewVideo dereference tempData.
        if (!initVariables()) {
            ToastUtils.showShort("获取数据失败");
            finish();
            return;
        }

        setContentView(R.layout.template_activity_ae_temp_preview);
        initViews();
        loadPreviewVideo();

        // Registered after the views exist, since update writes to praiseText and praiseLayout.
        EventManager.getInstance().registerEvent("event_aetemp_addpraisenum",this);
    }

    private boolean initVariables() {
        listId = getIntent().getIntExtra(EXTRA_LIST_ID, -1);
        tempData = getIntent().getParcelableExtra(EXTRA_DATA);

        return tempData != null;
    }

    private void initViews() {
        videoView = (SimpleVideoView) findViewById(R.id.video_view);
        TextView descTv = findViewById(R.id.desc_tv);
        downloadButton = findViewById(R.id.download_btn);
        praiseLayout = findViewById(R.id.praise_ll);
        praiseText = findViewById(R.id.praise_tv);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle(tempData.getTitle());
        topBar.setLeftBackClickListener(this::onBackClick);

        descTv.setText(tempData.getDesp());

        praiseText.setText(Util.convertToWCount(tempData.getPraisenum()));

        // The praise layout starts selected when this template id has already been praised.
        boolean ch = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
                IPraiseAndDissClickListener.RES.AE_TEMP,
                tempData.getId());

        praiseLayout.setSelected(ch);

        downloadButton.setCurrentText("开始制作");
        downloadButton.setMaxProgress(100);

        ViewGroup.LayoutParams params = videoView.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Keeps a 9:16 portrait box with integer math: a 1080-pixel-wide screen gives a width of
        // 720 and a height of 720 * 16 / 9 = 1280.
        params.width = ScreenUtils.getScreenWidth() * 2 / 3;
        params.height = params.width * 16 / 9;

        videoView.setLayoutParams(params);

        praiseLayout.setOnClickListener(this::onPraiseClick);
        downloadButton.setOnClickListener(this::onDownloadClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onPraiseClick(View v) {
        if (tempData != null) {
            CommonPraiseAndDissClickListener listener = new CommonPraiseAndDissClickListener();
            // Only sends the praise request; the count and selection are updated later in update,
            // when the praise event arrives.
            listener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
                    IPraiseAndDissClickListener.RES.AE_TEMP, tempData.getId(),
                    REQUEST_PRAISE, -1);
        }
    }

    private void onDownloadClick(View v) {
        checkAndDownload();
    }

    @Override
    protected void onDestroy() {
        // downloadButton is set to null below so any task callback arriving afterwards does
        // nothing, because each callback checks it first.
        super.onDestroy();

        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }

        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }

        downloadButton = null;

        EventManager.getInstance().unregisterEvent("event_aetemp_addpraisenum",this);
    }

    private void checkAndDownload() {
        // Checks run in order: system support, then a live activity and button, then the button's
        // initial state, so taps during a running download are ignored.
        if (!AETempUtils.isSDKSupport()) {
            ToastUtils.showLong("您的手机系统版本过低，不支持该功能");
            return;
        }

        if (mActivity == null || downloadButton == null) {
            return;
        }

        // 只有处于初始状态时才开始下载
        if (downloadButton.getState() != 0) {
            return;
        }

        // Readiness is reported asynchronously; types above 3 get a toast instead of a download,
        // and test mode hands the work to AETempTest.
        AETempUtils.Ins.checkAETempReady(mActivity, new AETempUtils.AETempReadyListener() {
            @Override
            public void onReady(boolean isReady) {
                if (tempData == null) {
                    return;
                }

                if (tempData.getType() > 3) {
                    ToastUtils.showLong("暂不支持该模板，请升级最新版本");
                } else {
                    if (AETempTest.TEST) {
						AETempTest.Ins.downloadReady(mActivity, downloadButton, tempData, listId);
					} else {
						startDownload();
					}
                }
            }
        });
    }

    private void startDownload() {
        if (mActivity == null || tempData == null || downloadButton == null) {
            return;
        }

        // Logs the download with a null callback, so the result of the log request is not used.
        App.getConfig().config().logAETempDown(tempData.getId(), listId).enqueue(null);

        // 切换到下载中状态
        downloadButton.setState(1);
        // The button is switched to state 1 before the task exists, which makes later taps fail
        // the state check in checkAndDownload.
        downloadButton.setProgressText("准备中...", 0);

        // The task takes the template's type, zip URL, id and font list, and the callback is tied
        // to the same id for event logging.
        downloadTask = new AETempDownloadTask(tempData.getType(),
                tempData.getUrl(), tempData.getId(), tempData.getFont());
        downloadTask.setDownloadListener( new DownloadCallback(tempData.getId()));

        downloadTask.start();
    }

    private void showPraiseAnimation() {
        if (mActivity != null && praiseLayout != null) {
            PraiseView praiseView = new PraiseView(mActivity);
            praiseView.setText("+1");

            // Shifts the "+1" animation 10 dp to the left, converted to pixels.
            int xOff = (int) -DensityUtils.dp2px(10);

            praiseView.show(praiseLayout, xOff);
        }
    }

    private void loadPreviewVideo() {
        // In test mode these are local file paths copied from assets by AETempList.
        videoView.loadVideo(mActivity, tempData.getPreview_video_url(), tempData.getPreview_pic());
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Matches only by template id, not list id, so a praise of the same template from any list
        // updates this page; a missing id key reads as -1 and is dropped.
        if (arg.getEventName().equalsIgnoreCase("event_aetemp_addpraisenum")) {
            if (tempData == null) {
                return;
            }

            if (arg.getBundle() == null) {
                return;
            }

            // 1.点赞成功的数据必须是当前正在显示的数据
            int praiseId = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (praiseId < 0) {
                return;
            }

            if (praiseId != tempData.getId()) {
                return;
            }

            // 2.更新UI和数据
            tempData.setPraisenum(tempData.getPraisenum() + 1);
            praiseText.setText(Util.convertToWCount(tempData.getPraisenum()));

            boolean ch = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
                    IPraiseAndDissClickListener.RES.AE_TEMP,
                    tempData.getId());

            praiseLayout.setSelected(ch);

            // 同时在点赞按钮上添加动画
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Posted on the main looper 50 ms after the count and selection change.
                showPraiseAnimation();
            }, 50);

        }
    }

    /**
     * Holds the config and json data from onParseAETemp until onDownloadFontFinish passes them on;
     * every UI step checks downloadButton because onDestroy clears it.
     */
    private class DownloadCallback extends AETempDownloadTask.IAETempDownloadListener {
        private AEConfigData configData;
        private AEJsonData jsonData;
        private int templateId;

        DownloadCallback(int templateId) {
            this.templateId = templateId;
        }

        @Override
        public void onDownloadStart(long totalLength) {
            if (downloadButton != null) {
                downloadButton.setProgressText("下载模板中...0%", 0);
            }

            UmengEvent.logAETempDownloadStart(templateId);
        }

        @Override
        public void onDownloadProgress(long downloadLength, long totalLength) {
            if (downloadButton != null) {
                // For example, 3000 of 12000 bytes gives 3000 * 100 / 12000 = 25 percent.
                int percent = (int) (downloadLength * 100 / totalLength);

                downloadButton.setProgressText("下载模板中..." + percent + "%", percent);
            }
        }

        @Override
        public void onDownloadCancel() {
            if (downloadButton != null) {
                // Resetting to state 0 with the start label lets checkAndDownload accept a new
                // tap.
                downloadButton.setState(0);
                downloadButton.setCurrentText("开始制作");
            }
        }

        @Override
        public void onDownloadFailed(String errMsg) {
            if (downloadButton != null) {
                ToastUtils.showLong("下载失败");

                downloadButton.setState(0);
                downloadButton.setCurrentText("开始制作");
            }

            UmengEvent.logAETempDownloadError(templateId, errMsg);
        }

        @Override
        public void onUnZipStart() {
            if (downloadButton != null) {
                downloadButton.setProgressText("解压中...", 100);
            }
        }

        @Override
        public void onUnZipFailed(String errMsg) {
            if (downloadButton != null) {
                ToastUtils.showLong("解压失败");

                downloadButton.setState(0);
                downloadButton.setCurrentText("开始制作");
            }

            UmengEvent.logAETempDownloadError(templateId, errMsg);
        }

        /**
         * Nothing changes here; the unzip text stays until the font stage begins.
         */
        @Override
        public void onUnZipFinish(String dest) {
        }

        @Override
        public void onParseAETemp(AEConfigData configData, AEJsonData jsonData) {
            this.configData = configData;
            this.jsonData = jsonData;
        }

        @Override
        public void onDownloadFontStart() {
            if (downloadButton != null) {
                downloadButton.setProgressText("字体下载中...", 100);
            }
        }

        @Override
        public void onDownloadFontFinish(String path) {
            if (downloadButton == null) {
                return;
            }

            // Font download is the last step: the button is reset before AETempRecordActivity
            // opens, and configData and jsonData are whatever onParseAETemp stored earlier.
            downloadButton.setState(0);
            downloadButton.setCurrentText("开始制作");

            AETempRecordActivity.start(mActivity, listId, tempData,
                    path, configData, jsonData);

            UmengEvent.logAETempDownloadFinish(templateId);
        }

        @Override
        public void onDownloadFontFailed(String errMsg) {

        }

        @Override
        public void onDownloadFinish() {
            // Shows the unzip text at full progress once the download ends.
            if (downloadButton != null) {
                downloadButton.setProgressText("解压中...", 100);
            }
        }
    }

}
