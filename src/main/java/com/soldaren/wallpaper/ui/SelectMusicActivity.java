/*
 * Lets the user search for a song, pick one from a list fragment supplied by the ringtone
 * component, download its MP3 into the record cache directory, and return the file to the caller
 * as an activity result. onCreate fills the search box with a server-configured keyword and runs
 * the search at once. Each search replaces the content area with a new list fragment, whose select
 * callback starts a download. Download callbacks are posted to the UI thread, where they drive a
 * progress dialog and, on finish, fill the music fields and call finish. finish turns those fields
 * into RESULT_OK with extras, or into RESULT_CANCELED when no file was downloaded.
 */
package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.ringtone.config.IRingData;
import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDSearchBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@StatisticsPage("选择音乐")
public class SelectMusicActivity extends BaseActivity {
    /**
     * Extra key under which both launchers store the request code.
     */
    private static final String KEY_REQUEST_CODE = "key_request_code";

    /**
     * Result extra keys the caller reads from the RESULT_OK intent: the local file path, the song
     * name, the download URL and the ring id as a string.
     */
    public static final String KEY_MUSIC_PATH = "key_music_path";
    public static final String KEY_MUSIC_NAME = "key_music_name";
    public static final String KEY_MUSIC_URL = "key_music_url";
    public static final String KEY_MUSIC_ID = "key_music_id";

    /**
     * While this is null, each search gives its fragment a fresh SelectClickListener.
     */
    private SelectClickListener selectClickListener;

    private EditText searchEditText;

    /**
     * These four are set together only when a download finishes; finish checks musicPath alone to
     * choose between RESULT_OK and RESULT_CANCELED.
     */
    String musicUrl = null;
    String musicPath = null;
    String musicName = null;
    String musicId = null;
    /**
     * Created lazily by showProgressDialog and reset to null by closeProgressDialog, so the next
     * download builds a new dialog.
     */
    ProgressDialog progressDialog;

    /**
     * 开始下载监听
     */
    IDownloadListener downloadListener;
    /**
     * Time in milliseconds of the last progress update passed to the UI; it limits updates to at
     * most one every 200 ms.
     */
    long lastProgressTime = 0;

    /**
     * Dismisses the dialog only if it is showing, but drops the reference either way.
     */
    final void closeProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = null;
        }
    }

    final void showProgressDialog() {
        // Avoids showing a dialog over an activity that is already finishing.
        if (mActivity.isFinishing()) {
            return;
        }

        // The dialog cannot be cancelled, so the user cannot dismiss it mid-download; its max of
        // 100 matches the percentage computed in onDownloadProgress.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("音乐下载中");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
        }

        // Progress is reset only when the dialog is newly shown, so a repeated start callback
        // keeps the progress of a visible dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }

    /**
     * Both launchers put the request code in the extras; the Fragment variant sends the result to
     * that fragment rather than to its activity.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // musicPath is non-null only after a finished download, so a back press before that
        // reports RESULT_CANCELED.
        if (musicPath != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_MUSIC_PATH, musicPath);
            intent.putExtra(KEY_MUSIC_NAME, musicName);
            intent.putExtra(KEY_MUSIC_URL, musicUrl);
            intent.putExtra(KEY_MUSIC_ID, musicId);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        // Stops the ringtone component's service and closes the dialog before the window goes
        // away.
        RingtoneComponent.Ins.service().serviceStop();
        closeProgressDialog();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_slide_select_music);

        DDSearchBar searchBar = findViewById(R.id.search_bar);

        searchEditText = searchBar.getTitleSearchEt();
        View searchEdit = searchBar.getTitleSearchTv();

        // The server value "default_search_music" is converted with "抖音" as fallback; the next
        // check also replaces a value that converts to an empty string.
        searchEditText.setText(ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("default_search_music"), "抖音"));
        if (StringUtils.isEmpty(searchEditText.getText().toString())) {
            searchEditText.setText("抖音");
        }
        // Puts the cursor at the end of the prefilled keyword.
        searchEditText.setSelection(searchEditText.length());

        // 搜索点击响应
        SearchClickListener searchClickListener = new SearchClickListener();
        searchEdit.setOnClickListener(searchClickListener);

        // 点击返回，退出
        View backView = findViewById(R.id.title_back_iv);
        backView.setOnClickListener(new BackClickListener());

        //  自动搜索
        searchEdit.performClick();
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (searchEditText == null) {
                return;
            }

            String keyword = searchEditText.getText().toString();

            // 内容不合法，重新搜索
            Pattern pattern = Pattern.compile("[\\p{Blank}|\\p{Punct}]*");
            Matcher matcher = pattern.matcher(keyword);
            if (matcher.matches()) {
                ToastUtils.showShort("请输入合法的字符");
                return;
            }

            UmengEvent.logSelectMusicSearchClick(keyword);

            // Each search builds a new fragment with from "wallpaper", list type "select" and the
            // keyword; if the component returns null, the current content stays.
            Fragment fragment = RingtoneComponent.Ins.service().newDDListFragment(mActivity,
                    new DDListFragmentConfig.Builder()
                            .setFrom("wallpaper")
                            .setKeyword(keyword)
                            .setListType("select")
                            .setOnSelectClickListener(selectClickListener != null ? selectClickListener : new SelectClickListener())
                            .build());
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_fl, fragment);
                // commitAllowingStateLoss lets the replace go through even after state was saved,
                // at the cost that this change may be lost on restore.
                transaction.commitAllowingStateLoss();
            }

            CommonUtils.closeSoftKeyboard(mActivity);
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes the listener from the singleton DownloadManager so it stops calling into this
        // destroyed activity; the download itself is not cancelled here.
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
        super.onDestroy();
    }

    /**
     * String.valueOf turns a null name into "null"; slashes become underscores so the name cannot
     * add directory levels, for example "AC/DC" becomes "AC_DC".
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    class SelectClickListener implements DDListFragmentConfig.OnSelectClickListener {

        @Override
        public void onSelectClick(int position,  IRingData ringData) {
            // A missing ring or an empty MP3 URL gives a toast and starts no download.
            if (ringData == null || StringUtils.isEmpty(ringData.getMp3URL())) {
                ToastUtils.showShort("该歌曲暂时不支持下载");
                return;
            }

            // 产生文件路径
            String filePath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD) + toFileName(ringData.getName()) + "_" + ringData.getRid() + ".mp3";

            // Each end callback (cancel, fail, finish) removes this listener from DownloadManager
            // and clears the field.
            downloadListener = new IDownloadListener() {

                @Override
                public void onDownloadCancel(final DownloadData downloadData) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.getInstance().removeListener(downloadListener);
                            downloadListener = null;
                            closeProgressDialog();
                        }
                    });
                }

                @Override
                public void onDownloadFailed(DownloadData downloadData, final int errorCode) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            DownloadManager.getInstance().removeListener(downloadListener);
                            downloadListener = null;
                            // An error code of -1 gets the network connection message; any other
                            // code gets the generic failure message.
                            if (errorCode == -1) {
                                ToastUtils.showShort("网络连接错误！");
                            } else {
                                ToastUtils.showShort("下载失败");
                            }

                        }
                    });
                }

                @Override
                public void onDownloadFinish(final DownloadData downloadData) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            DownloadManager.getInstance().removeListener(downloadListener);
                            downloadListener = null;
                            // The fields are filled before finish runs, because finish reads them
                            // to build the RESULT_OK intent.
                            musicUrl = downloadData.url;
                            musicPath = downloadData.destPath;
                            musicName = ringData.getName();
                            musicId = String.valueOf(ringData.getRid());

                            finish();
                        }
                    });
                }

                @Override
                public void onDownloadProgress(final DownloadData downloadData) {
                    final long currentTime = System.currentTimeMillis();
                    // The throttle runs on the calling thread before posting; with updates at 0,
                    // 150 and 260 ms after the last one passed, the 150 ms update is dropped.
                    if (currentTime - lastProgressTime < 200) {
                        return;
                    }

                    lastProgressTime = currentTime;
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Integer percentage, for example 512 of 2048 bytes gives 25; checking
                            // total_size > 0 avoids dividing by zero when the size is unknown.
                            if (progressDialog != null && downloadData.total_size > 0) {
                                progressDialog.setProgress((int) (downloadData.down_size * 100 / downloadData.total_size));
                            }
                        }
                    });
                }

                @Override
                public void onDownloadStart(DownloadData downloadData) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
                }
            };

            // The listener is registered before the download starts, so early callbacks such as
            // onDownloadStart reach it.
            DownloadManager.getInstance().addListener(downloadListener);
            DownloadManager.getInstance().startDownload(ringData.getMp3URL(), filePath, ringData.getMp3URL());
        }
    }
}
