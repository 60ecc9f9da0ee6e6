/*
 * Lets the user fill a template's image slots and render the result to a video. onCreate rejects
 * an unsupported or failed SDK and reads the template inputs from the intent (initVariables). If
 * the template has editable images, it first opens a multi-picture picker and assigns the returned
 * paths in order. It then builds a pager with one edit fragment per range. The record button
 * checks that every image slot is filled, crops the entries held in the static
 * mImageMatrixDataList, and starts an AETempRecordTask. On success it opens VideoEditActivity and
 * closes; while the progress dialog shows, touches and the back key are swallowed.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.UmengEvent;
import com.soldaren.template.model.AEAssetsData;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.view.AERecordViewPager;
import com.soldaren.template.utils.AEBitmapCropUtil;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.CropData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@StatisticsPage("模板录制页面")
public class AETempRecordActivity extends BaseActivity{
    /**
     * Crop data keyed by element eid, read by cropImagesThenRecord. Being static it outlives any
     * one activity instance, so it is cleared after the picker returns and in onDestroy.
     */
    public static Map<String, CropData> mImageMatrixDataList = new HashMap<>();
    private final static String TAG = "AETempRecordActivity";
    /**
     * Extra keys shared by start, startForResult and initVariables; the writing and reading sides
     * must use the same key.
     */
    private static final String EXTRA_LIST_ID = "key_ae_temp_list_id";
    private static final String EXTRA_TEMP_DATA = "key_ae_temp_data";
    private static final String EXTRA_TEMP_PATH = "key_ae_temp_path";
    private static final String EXTRA_CONFIG_DATA = "key_ae_temp_config_data";
    private static final String EXTRA_JSON_DATA = "key_ae_temp_json_data";

    /**
     * Matched in onActivityResult to recognise the multi-picture picker's result.
     */
    private final static int REQUEST_SELECT_PICS = 1001;
    /**
     * Crops still pending in cropImagesThenRecord; each crop callback decrements it, and the one
     * that brings it to zero starts recording.
     */
    private static int cropimagelen = 0;

    private AERecordViewPager viewPager;
    private TextView indexText;
    private ImageView prevButton;
    private ImageView nextButton;

    private int listId;
    private AETempData tempData;
    private String tempPath;
    private AEConfigData configData;
    private AEJsonData jsonData;
    /**
     * One entry per non-null range, built in initVariables; its position is the pager page index.
     */
    private List<TabFragmentData> tabData;
    private Map<String, AEAssetsData> assetsMap;
    private AETempProgressDialog progressDialog;
    private AETempRecordTask recordTask;

    private AERecordTabAdapter tabAdapter;
    /**
     * Editable image elements (type 0, canEdit) in range order, built in initVariables and
     * consumed then dropped in onActivityResult.
     */
    private List<AEConfigData.Element> editElements;

    /**
     * Packs the five inputs under the extra keys; initVariables reads them back and ends the
     * screen if a required one is missing.
     */
    public static void start(Context context, int listId, AETempData tempData,
                             String path, AEConfigData config, AEJsonData jsonData) {
        Intent intent = new Intent(context, AETempRecordActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TEMP_DATA, tempData);
        intent.putExtra(EXTRA_TEMP_PATH, path);
        intent.putExtra(EXTRA_CONFIG_DATA, config);
        intent.putExtra(EXTRA_JSON_DATA, jsonData);
        context.startActivity(intent);
    }

    /**
     * Same packing as start, but the caller gets this activity's result under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, int listId, AETempData tempData,
                                      String path, AEConfigData config, AEJsonData jsonData) {
        Intent intent = new Intent(activity, AETempRecordActivity.class);
        intent.putExtra(EXTRA_LIST_ID, listId);
        intent.putExtra(EXTRA_TEMP_DATA, tempData);
        intent.putExtra(EXTRA_TEMP_PATH, path);
        intent.putExtra(EXTRA_CONFIG_DATA, config);
        intent.putExtra(EXTRA_JSON_DATA, jsonData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each failed check returns before setContentView, so no views or listeners are ever
        // created for a rejected launch.
        if (!AETempUtils.isSDKSupport()) {
            ToastUtils.showLong("系统版本过低，不支持该功能");
            super.finish();
            return;
        }
        if(!AETempUtils.initSDK()){
            ToastUtils.showLong("初始化失败");
            super.finish();
            return;
        }

        if (!initVariables()) {
            Toast.makeText(this, "模板错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.template_activity_ae_temp_record);
        // With editable images and a non-video template, views are built only once the picker
        // returns, and it asks for exactly that many pictures. Otherwise the views are built at
        // once.
        int editableImageCount = countEditableImages();
        if (editableImageCount > 0 && !BaseApplication.isVideoTemplate()) {
            App.getConfig().config().selectMultiPic(this, editableImageCount, REQUEST_SELECT_PICS);
        } else {
            initViews();
        }
    }

    /**
     * Counts elements with a non-empty aeKey that are type 0 and editable; e.g. elements [editable
     * image, locked image, type 1] give 1.
     */
    private int countEditableImages() {
        int count = 0;
        for (int i = 0; i < configData.getElements().size(); i++) {
            AEConfigData.Element element = configData.getElements().get(i);
            if (element == null || StringUtils.isEmpty(element.getAeKey())) {
                continue;
            }
            if (element.getType() == 0 && element.isCanEdit()) {
                count ++;
            }
        }
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths go to editable image elements in order, with j carried across picks.
        // Example: picks [a, "", b] over [image e0, type-1 e1, image e2] give e0=a and e2=b; the
        // empty pick and e1 are skipped, and picks beyond the last element are ignored. Views are
        // built whether or not any picks came back.
        if (requestCode == REQUEST_SELECT_PICS) { //选择图片activity的回调
            List<String> pics = App.getConfig().config().getSelectPicList(data);
            if (pics != null && pics.size() > 0 && editElements != null && editElements.size() > 0) {
                int j = 0;
                for (int i = 0; i < pics.size(); i ++) {
                    String path = pics.get(i);
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }
                    for (; j < editElements.size(); j ++) {
                        AEConfigData.Element element = editElements.get(j);
                        if (element.getType() != 0 || !element.isCanEdit()) {
                            continue;
                        }
                        element.setImagePath(path);
                        // break skips the loop's own j++, so j is advanced here to start the next
                        // path at the following element.
                        j++;
                        break;
                    }
                }
            }
            if (mImageMatrixDataList != null) {
                // Discards crop data from any earlier session; editElements is no longer needed
                // once paths are assigned.
                mImageMatrixDataList.clear();
            }
            if (editElements != null) {
                editElements.clear();
                editElements = null;
            }
            initViews();
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While recording, every touch is consumed here, so pages, buttons and the back arrow do
        // not react.
        if (progressDialog != null && progressDialog.isShow()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed during recording so the screen cannot close mid-render; other keys and
        // idle back presses pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShow()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty so the base class's status bar setup is not applied.
     */
    @Override
    protected void initStatusBar() {
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog and the render task, and clears the static crop map so a later
        // instance starts without stale entries.
        super.onDestroy();
        dismissProgressDialog();
        if (recordTask != null) {
            recordTask.release();
            recordTask = null;
        }
        if (mImageMatrixDataList != null) {
            mImageMatrixDataList.clear();
        }

    }

    /**
     * Returns false when any extra is missing, assets or elements are null, or there are no
     * ranges. assetsMap is keyed by asset id, with a later duplicate id replacing an earlier one.
     */
    private boolean initVariables() {
        listId = getIntent().getIntExtra(EXTRA_LIST_ID, -1);
        tempData = getIntent().getParcelableExtra(EXTRA_TEMP_DATA);
        tempPath = getIntent().getStringExtra(EXTRA_TEMP_PATH);
        configData = getIntent().getParcelableExtra(EXTRA_CONFIG_DATA);
        jsonData = getIntent().getParcelableExtra(EXTRA_JSON_DATA);
        if (tempData == null || tempPath == null ||
                configData == null || jsonData == null || jsonData.assets == null ||
                configData.getElements() == null || configData.getRanges() == null ||
                configData.getRanges().size() == 0) {
            return false;
        }

        assetsMap = new HashMap<>();
        for (AEAssetsData a : jsonData.assets) {
            if (a == null || StringUtils.isEmpty(a.getId())) {
                continue;
            }
            assetsMap.put(a.getId(), a);
        }

        tabData = new ArrayList<>();
        editElements = new ArrayList<>();
        for (int i = 0; i < configData.getRanges().size(); i ++) {
            AEConfigData.Range r = configData.getRanges().get(i);
            if (r == null) {
                continue;
            }
            final int idx = i;
            // Tab ids are 1-based, and the fragment is supplied lazily through newEditFragment
            // with the range index captured in idx.
            TabFragmentData data = new TabFragmentData(i + 1, "", () -> newEditFragment(idx));
            tabData.add(data);
            // Each range element is matched to the first element with the same eid; only editable
            // images among those matches are kept.
            for (AEConfigData.Range.RangeElement re : r.getRangeElements()) {
                if (re == null) {
                    continue;
                }
                for (AEConfigData.Element e : configData.getElements()) {
                    if (e != null && re.getEid() != null && re.getEid().equals(e.getEid())) {
                        if (e.getType() == 0 && e.isCanEdit()) {
                            editElements.add(e);
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }

    private void initViews() {
        viewPager = findViewById(R.id.image_vp);
        indexText = findViewById(R.id.index_tv);
        prevButton = findViewById(R.id.prev_iv);
        nextButton = findViewById(R.id.next_iv);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // Page height is the screen height minus 260dp, width is 15/16 of that, and the side
        // padding leaves a centre of 3/5 of the width. Example: h=1600 gives w=1500 and
        // padding=300, a 900 px centre.
        int h = Math.round(ScreenUtils.getScreenHeight() - DensityUtils.dp2px(260));
        int w = h * 15 / 16;
        int padding = (w - w * 3 / 5) / 2;
        params.width = w;
        params.height = h;
        params.topMargin = (int) DensityUtils.dp2px(20);
        viewPager.setLayoutParams(params);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setPageTransformer(false, new ViewPagerGallery3Transformer(viewPager));
        tabAdapter = new AERecordTabAdapter(getSupportFragmentManager(), tabData);
        viewPager.setAdapter(tabAdapter); //设置viewpager的adapter
        // Swiping and the arrow buttons are enabled only when there is more than one tab.
        if (tabData != null && tabData.size() > 1) {
            viewPager.setCanScroll(true);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            viewPager.setCanScroll(false);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        // Counter reads position/total, with the total taken from the range count.
        indexText.setText(String.format(Locale.getDefault(), "%d/%d", 1,
                configData.getRanges().size()));

        //trigger content update
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (tabData.size() > 0 && tabData.get(0).getInstance() instanceof AETempRecordImageEditFragment) {
                    ((AETempRecordImageEditFragment) tabData.get(0).getInstance()).setSelectPage(true);
                }
            }
        }, 100);

        findViewById(R.id.title_back_iv).setOnClickListener(this::onBackClick);
        findViewById(R.id.record_btn).setOnClickListener(this::onRecordClick);
        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Builds the edit fragment for one range from the template folder, template type and config.
     */
    private Fragment newEditFragment(int id) {
        return AETempRecordImageEditFragment.newInstance(tempPath, tempData.getType(), id, configData);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRecordClick(View v) {
        submitRecord();
    }

    /**
     * On the first page it shows a toast and re-sets the same index, so nothing moves.
     */
    private void onPrevClick(View v) {
        int index = viewPager.getCurrentItem();
        if (index > 0) {
            index --;
        } else {
            ToastUtils.showShort("已经到达开始");
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * On the last page it shows a toast and re-sets the same index instead of moving past the end.
     */
    private void onNextClick(View v) {
        int index = viewPager.getCurrentItem();
        if (index < tabData.size() - 1) {
            index ++;
        } else {
            ToastUtils.showShort("已经到达最后");
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * On selection it updates the counter and marks the new page's fragment selected. Every other
     * tab that already has an instance is marked unselected, so only the shown page is flagged as
     * selected.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            indexText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1,
                    configData.getRanges().size()));
            for (int i = 0; i < tabData.size(); i ++) {
                TabFragmentData data = tabData.get(i);
                if (i == position) { //select current page, trigger content update
                    if (data.getInstance() instanceof AETempRecordImageEditFragment) {
                        ((AETempRecordImageEditFragment) data.getInstance()).setSelectPage(true);
                    }
                } else if (data.hasInstantiation()) { // stop last page update
                    if (data.getInstance() instanceof AETempRecordImageEditFragment) {
                        ((AETempRecordImageEditFragment) data.getInstance()).setSelectPage(false);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Ignores rapid repeat taps and taps while a render is running.
     */
    private void submitRecord() {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShow()) {
            return;
        }

        // Each image element with an aeKey needs a picked path or a bundled image name. If one is
        // missing, the user sees a toast with its 1-based element number, the pager jumps to page
        // i if that many tabs exist, and no render starts.
        for (int i = 0; i < configData.getElements().size(); i ++) {
            AEConfigData.Element element = configData.getElements().get(i);
            if (element == null || StringUtils.isEmpty(element.getAeKey())) {
                continue;
            }
            if (element.getType() == 0) { //如果是图片, 则判断是否有图片
                if (element.getImagePath() == null && StringUtils.isEmpty(element.getImageName())) {  //没选择图片
                    ToastUtils.showShort("请选择第" + (i+1) + "张图片");
                    if (viewPager != null && tabData.size() > i) {
                        viewPager.setCurrentItem(i, true);
                    }
                    return;
                } else {
                    //如果有图片,则设置裁剪路径为空
                    element.setCropPath("");
                }
            }
        }

        // The dialog is shown before cropping, so input is blocked through both the crop and
        // render phases.
        showProgressDialog();
        // Crop entries exist only when the static map has data; otherwise recording starts
        // directly with empty crop paths.
        if (mImageMatrixDataList != null && mImageMatrixDataList.size() > 0) {
            cropImagesThenRecord();
        } else {
            startRecord();
        }
    }

    /**
     * Builds key lists that line up by index with their values: image and type-1 elements go to
     * replaceKeys/replaceElements, and type-101 texts go to textKeys/texts. Elements without an
     * aeKey, and other types, are skipped.
     */
    private void startRecord() {
        List<String> replaceKeys = new ArrayList<>();
        List<AERangeElementLayout.ElementItem> replaceElements = new ArrayList<>();
        List<String> textKeys = new ArrayList<>();
        List<String> texts = new ArrayList<>();

        for (int i = 0; i < configData.getElements().size(); i += 1) {
            AEConfigData.Element element = configData.getElements().get(i);
            if (element == null || StringUtils.isEmpty(element.getAeKey())) {
                continue;
            }
            if (element.getType() == 0) { //image
                // An image without a picked path falls back to its bundled file,
                // tempPath/imageName, and that path is written back onto the element.
                if (element.getImagePath() != null || !StringUtils.isEmpty(element.getImageName())) {
                    if (element.getImagePath() == null) {
                        element.setImagePath(new File(tempPath, element.getImageName()).toString());
                    }
                    // Templates of type 2 take image size from the matching JSON asset, and the
                    // image and its key are left out if no asset matches. Other types use the
                    // element's own width and height.
                    if (tempData.getType() != 2) {
                        replaceKeys.add(element.getAeKey());
                        replaceElements.add(new AERangeElementLayout.ElementItem(element.getW(), element.getH(), element));
                    } else {
                        AEAssetsData asset = assetsMap.get(element.getAeKey());
                        if (asset != null) {
                            replaceKeys.add(element.getAeKey());
                            replaceElements.add(new AERangeElementLayout.ElementItem(asset.getW(), asset.getH(), element));
                        }
                    }
                }
            } else if (element.getType() == 1) {
                // Type-1 elements always take their size from the JSON asset with the same key and
                // are dropped when no asset matches.
                AEAssetsData asset = assetsMap.get(element.getAeKey());
                if (asset != null) {
                    replaceKeys.add(element.getAeKey());
                    replaceElements.add(new AERangeElementLayout.ElementItem(asset.getW(), asset.getH(), element));
                }
            } else if (element.getType() == 101) { // text
                textKeys.add(element.getAeKey());
                texts.add(element.getText());
            }

        }

        // The mix log request is enqueued with a null callback, so its outcome does not affect
        // recording.
        App.getConfig().config().logAETempMix(tempData.getId(), listId).enqueue(null);
        // Any earlier task is released before being replaced by a new one.
        if (recordTask != null) {
            recordTask.release();
        }

        // The output name is tempDir, title and ".mp4" concatenated with no separator, e.g.
        // "/cache/ae/" + "Party" gives "/cache/ae/Party.mp4"; a null dir throws.
        String tempDir = App.getConfig().config().getAETemplateDir();
        if (tempDir == null) {
            throw new RuntimeException("The AE template cache folder cannot be null!");
        }
        recordTask = new AETempRecordTask(
                new File(tempPath, configData.getAeJson()),
                (tempDir + tempData.getTitle() + ".mp4"));
        recordTask.setOnRecordListener(new RecordListener());
        // The color and mask videos are set only as a pair; if either name is empty, neither is
        // used.
        if (!StringUtils.isEmpty(configData.getColorVideo()) && !StringUtils.isEmpty(configData.getMaskVideo())) {
            recordTask.setMvColorFile(new File(tempPath, configData.getColorVideo()));
            recordTask.setMvMaskFile(new File(tempPath, configData.getMaskVideo()));
        }
        if (!StringUtils.isEmpty(configData.getBgVideo())) {
            recordTask.setBgVideoFile(new File(tempPath, configData.getBgVideo()));
        }
        if (!StringUtils.isEmpty(configData.getFontPath())) {
            // The font path is used as given, not resolved against tempPath like the other
            // template files.
            recordTask.setFontFile(new File(configData.getFontPath()));
        }
        // Text and image replacements are passed only when non-empty, as parallel key and value
        // arrays.
        if (texts.size() > 0) {
            String[] values = texts.toArray(new String[0]);
            String[] keys = textKeys.toArray(new String[0]);
            recordTask.setReplaceTexts(keys, values);
        }

        if (replaceElements.size() > 0) {
            String[] keys = replaceKeys.toArray(new String[0]);
            AERangeElementLayout.ElementItem[] items = replaceElements.toArray(new AERangeElementLayout.ElementItem[0]);
            recordTask.setReplaceImages(keys, items, tempData.getType());
        }
        if (!StringUtils.isEmpty(configData.getBgMusic())) {
            recordTask.setMusicFile(new File(tempPath, configData.getBgMusic()));
        }
        // The start event is logged after the task is started.
        recordTask.start();
        UmengEvent.logAETempRecordStart(tempData.getId());
    }



    /**
     * Failure and cancel dismiss the dialog, which re-enables touches and back. Finish opens the
     * video editor with the output path and closes this screen.
     */
    private class RecordListener implements AETempRecordTask.OnRecordListener {
        @Override
        public void onProgress(int progress) {
            updateProgress(progress);
        }

        @Override
        public void onFailed(String message) {
            dismissProgressDialog();
            ToastUtils.showLong(message);
            if (tempData != null ) {
                UmengEvent.logAETempRecordError(tempData.getId(), message);
            }
        }

        @Override
        public void onCancel() {
            dismissProgressDialog();
        }

        @Override
        public void onFinish(String path) {
            // Without tempData or mActivity the result is not forwarded and the dialog is left as
            // is.
            if (tempData == null || mActivity == null) {
                return;
            }
            UmengEvent.logAETempRecordFinish(tempData.getId());
            VideoEditActivity.start(mActivity, listId, tempData.getId(), path, tempData.getTitle());
            dismissProgressDialog();
            finish();
        }
    }

    private void updateProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Any previous dialog is released first, so at most one exists; progress starts at 0.
     */
    private void showProgressDialog() {
        dismissProgressDialog();
        progressDialog = new AETempProgressDialog();
        progressDialog.show(mActivity);
        progressDialog.setProgress(0);
    }

    /**
     * Nulling the field makes the isShow checks elsewhere treat recording as over.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.release();
            progressDialog = null;
        }
    }

    /**
     * Starts one crop per map entry, with the counter set to the entry count first. Every
     * callback, success or failure, counts down, and the one that reaches zero calls startRecord
     * once; e.g. 3 entries go 2, 1, 0 and record on the last.
     */
    private void cropImagesThenRecord() { // 裁剪所有图片, 全部结束后开始录制

        cropimagelen = mImageMatrixDataList.size();
        for (Map.Entry<String, CropData> entry : mImageMatrixDataList.entrySet()) {
            CropData data = entry.getValue();
            String eid = entry.getKey();
            AEBitmapCropUtil.cropImage(this, data, new BitmapCropCallback() {
                @Override
                public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                    cropimagelen --;
                    DDLog.d(TAG, "cropimage len == " + cropimagelen);
                    String cropfile = resultUri.getPath();
                    // The cropped file is stored on the first element whose eid equals the map
                    // key.
                    for (AEConfigData.Element e : configData.getElements()) {
                        if (e == null) {
                            continue;
                        }
                        if (eid != null && eid.equals(e.getEid())) {
                            e.setCropPath(cropfile);
                            break;
                        }
                    }
                    if (cropimagelen == 0) { //裁剪完毕
                        startRecord();
                    }
                }

                @Override
                public void onCropFailure(@NonNull Throwable t) {
                    // A failed crop still counts down so recording is not blocked; that element
                    // keeps the empty crop path set in submitRecord.
                    cropimagelen --;
                    DDLog.d(TAG, "cropimage len == " + cropimagelen);
                    if (cropimagelen == 0) { //裁剪完毕
                        startRecord();
                    }
                }
            });
        }
    }
}
