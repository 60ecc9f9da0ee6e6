/*
 * Shows the items of a temporary media list, which may be picture wallpapers or videos, in a
 * horizontal slider, and lets the user share the current item or add it to a selection.
 * setWallpaperByFit reads the launch extras and fetches the TempMediaList from
 * WallpaperListManager. setSingleScreenWallpaper then wires the views and gives the list to the
 * slider adapter once the first layout is done. The slider reports page changes through
 * onImageChange and load progress through setLoadingStatus, which posts to messageHandler so that
 * view updates are made by that handler. On finish the selection is stored back in
 * WallpaperListManager under "select_data" and reported as the activity result.
 */
package com.soldaren.wallpaper.ui.detail.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.LocalWallpaperSlideAdapter;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.view.HorizontalSlider;
import com.soldaren.wallpaper.ui.local.TempMediaList;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 本地壁纸详情页。<br/>
 * 这个页面的功能包括：<br/>
 * * 显示图片<br/>
 * * 切换到前后一张图片<br/>
 * * 显示壁纸信息（如专辑的简介）<br/>
 * * 分享给好友<br/>
 * * 选择图片或视频
 */
@Deprecated
public class LocalWallpaperActivity extends FullScreenPicActivity implements MyImageSlider.OnImageSlider {
    private static final String LOG_TAG = "LocalWallpaperActivity";

    private HorizontalSlider horizontalSlider;
    private MyImageSlider imageSlider;
    /**
     * The list being browsed. Null means opening failed. onDestroy also clears it, so load
     * messages that arrive late are dropped at the handler's first check.
     */
    private TempMediaList mediaList;
    /**
     * The selection taken from the media list. When it is null the caller asked for no selection:
     * the select controls stay hidden and finish sets no result.
     */
    private ArrayList<BaseData> selectedDatas;
    private TextView titleView;
    private TextView introTextView;
    private ImageButton shareButton;
    private ImageButton backButton;
    private ImageView loadingView;
    private ImageView selectImage;
    private TextView selectText;
    private int listId;                             // 媒体列表的ID
    private int currentPosition;                    // 当前显示的媒体在列表中的位置
    /**
     * Upper bound on the size of selectedDatas. A value of zero or less means no bound, because
     * the select click checks the limit only when it is positive.
     */
    private int selectMaxSize;
    /**
     * Set by every tap on the select control and reset in setWallpaperByFit. finish uses it to
     * choose between RESULT_OK and RESULT_CANCELED.
     */
    private boolean selectionChanged;
    private String intro;
    private String uploader;
    /**
     * Touch coordinates from ACTION_DOWN and ACTION_UP, compared in onTouchEvent to tell a tap
     * from a drag.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Message codes handled by messageHandler. arg1 carries the data id of the item whose load
     * status changed.
     */
    private final int MSG_LOAD_FINISHED = 1001;
    private final int MSG_LOAD_FAILED = 1002;
    private final int MSG_LOADING = 1003;
    private final int MSG_RESERVED = 1004;

    /**
     * Intent extra keys shared by the three launchers and by setWallpaperByFit.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_SERIAL_NO = "key_serial_no";
    private static final String KEY_UPLOADER = "key_uploader";
    private static final String KEY_INTRO = "key_intro";
    private static final String KEY_SORT = "key_sort";
    /**
     * Request code passed by both startForResult variants, so the caller can match it in
     * onActivityResult.
     */
    public static final int LOCALWALLPAPER_REQUEST_CODE = 1001;

    /**
     * Plain launch: no result is delivered back to the context.
     */
    public static void start(Context context, int listid, int serialno, @Nullable String uploader,
                             @Nullable String introDes, @Nullable String sort) {
        Intent intent = new Intent(context, LocalWallpaperActivity.class);
        intent.putExtra(KEY_LIST_ID, listid);
        intent.putExtra(KEY_SERIAL_NO, serialno);
        intent.putExtra(KEY_UPLOADER, uploader);
        intent.putExtra(KEY_INTRO, introDes);
        intent.putExtra(KEY_SORT, sort);
        context.startActivity(intent);
    }

    /**
     * Uses the host activity as the Intent context but starts from the fragment, so the result
     * reaches the fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, int listid, int serialno,
                                      @Nullable String uploader, @Nullable String introDes,
                                      @Nullable String sort) {
        Intent intent = new Intent(fragment.getActivity(), LocalWallpaperActivity.class);
        intent.putExtra(KEY_LIST_ID, listid);
        intent.putExtra(KEY_SERIAL_NO, serialno);
        intent.putExtra(KEY_UPLOADER, uploader);
        intent.putExtra(KEY_INTRO, introDes);
        intent.putExtra(KEY_SORT, sort);
        fragment.startActivityForResult(intent, LOCALWALLPAPER_REQUEST_CODE);
    }

    public static void startForResult(Activity activity, int listid, int serialno,
                                      @Nullable String uploader,
                                      @Nullable String introDes, @Nullable String sort) {
        Intent intent = new Intent(activity, LocalWallpaperActivity.class);
        intent.putExtra(KEY_LIST_ID, listid);
        intent.putExtra(KEY_SERIAL_NO, serialno);
        intent.putExtra(KEY_UPLOADER, uploader);
        intent.putExtra(KEY_INTRO, introDes);
        intent.putExtra(KEY_SORT, sort);
        activity.startActivityForResult(intent, LOCALWALLPAPER_REQUEST_CODE);
    }

    /**
     * Both the back key and the back button route here. The selection is wrapped in a new
     * TempMediaList together with its limit so the caller can read it under "select_data". When
     * selectedDatas is null no result is set, and the caller receives Android's default
     * RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if (selectedDatas != null) {
            TempMediaList tempList = new TempMediaList(selectedDatas);
            tempList.setCurSelectDatas(selectedDatas, selectMaxSize);
            WallpaperListManager.getInstance().setTempMediaList("select_data", tempList);
            setResult(selectionChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    /**
     * The bitmap accessors below all delegate to imageSlider. getBitmap passes the requested width
     * and height. getWallpaperBmp(false) serves the single-screen bitmap and getWallpaperBmp(true)
     * the scrolling one.
     */
    @Override
    protected Bitmap getBitmap(int sw, int sh) {
        return imageSlider.getOneKeySetBitmap1(sw, sh);
    }

    @Override
    protected Bitmap getOneScreenBmp() {
        return imageSlider.getWallpaperBmp(false);
    }

    @Override
    protected PicSize getPicSize() {
        return imageSlider.getOriginalBmpSize();
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.root_view);
    }

    @Override
    protected Bitmap getScrollBmp() {
        return imageSlider.getWallpaperBmp(true);
    }

    /**
     * Reports the current item's id, category, list id and suid to the data manager. enqueue(null)
     * sends the call with no callback, so its outcome is not observed here.
     */
    @Override
    protected void logSetWallpaper() {
        if (mediaList != null) {
            WallpaperData data = (WallpaperData) mediaList.getListData(currentPosition);
            if (data != null) {
                AppDepend.Ins.provideDataManager().logSetWallpaper(data.getDataid(), data.category, mediaList.getListID(),
                        data.suid).enqueue(null);
            }
        }
    }

    /**
     * activity创造完成后，会被执行
     * @param savedInstanceState 如果这个activity是新建的，为null；如果是re-create activity，则不为null
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setSingleScreenWallpaper, which looks up every view by
        // id. setWallpaperByFit only reads the intent and the list manager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_local_wallpaper_activity);
        setWallpaperByFit();
        // If no list is registered under the key there is nothing to show, so the screen shows a
        // toast and closes. finish runs here with selectedDatas null, so no result is set.
        if (mediaList == null) {
            ToastUtils.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }

        // A null item at the start position taken from the intent is treated as a failure in the
        // same way.
        mPicData = mediaList.getListData(currentPosition);
        if (mPicData == null) {
            ToastUtils.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }
        setSingleScreenWallpaper();
    }

    @Override
    public void onDestroy() {
        DDLog.d(LOG_TAG, "onDestroy");
        super.onDestroy();
        // References are cleared after super.onDestroy. Because mediaList becomes null, any load
        // message still delivered returns at the handler's first check.
        mediaList = null;
        mPicData = null;
        if (horizontalSlider != null) {
            horizontalSlider.setListener(null);
            horizontalSlider = null;
        }
        if (imageSlider != null) {
            imageSlider.onDestroy();
            imageSlider.setListener(null);
            imageSlider = null;
        }
        mSetWallpaperPanel = null;
        // All four codes are removed so that queued status updates do not touch views that were
        // released above.
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_LOAD_FINISHED);
            messageHandler.removeMessages(MSG_LOADING);
            messageHandler.removeMessages(MSG_LOAD_FAILED);
            messageHandler.removeMessages(MSG_RESERVED);
        }
        if (mSimilarImagePanel != null) {
            mSimilarImagePanel.onDestroy();
            mSimilarImagePanel = null;
        }
        mDownloadProgressDpv = null;
        mSetWallpaperIv = null;

        if (mSetWallpaperAnimation != null) {
            mSetWallpaperAnimation.cancel();
            mSetWallpaperAnimation = null;
        }

        System.gc();
    }

    @Override
    public void onImageChange(int position) {
        DDLog.d(LOG_TAG, "scroll: onImageChange");
        // Keeps currentPosition and mPicData in step with the slider. The handler compares later
        // load messages against this position.
        currentPosition = position;
        mPicData = mediaList.getListData(currentPosition);
        if (mPicData instanceof WallpaperData) {
            WallpaperData picData = (WallpaperData) mPicData;
            String localPath = picData.localPath;
            // A picture with no local path gets the image cache dir plus its id and ".jpg"; for
            // example, id 42 becomes "<image cache dir>42.jpg". A video's empty path is derived
            // from its URL.
            if (null == localPath || localPath.length() == 0) {
                picData.localPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE) + mPicData.getDataid() + ".jpg";
            }
            showPicActionBar();
            findViewById(R.id.btn_one_click_set_layout).setVisibility(View.VISIBLE);

        } else if (mPicData instanceof VideoData) {
            VideoData data = (VideoData) mPicData;
            if (StringUtils.isEmpty(data.path)) {
                data.path = CommonUtils.getVideoFilePath(data.url);
            }
            showVideoActionBar();
        }

        // The title is updated only for a position inside the list. setFavoriteStatus and
        // resetSlider run with it, so all three always refer to the same item.
        if (currentPosition >= 0 && currentPosition < mediaList.getListSize()) {
            String name = mediaList.getListData(currentPosition).getName();
            // List ids from 800000001 to 899999999 get a position suffix. For example, position 2
            // of 10 items gives "name(3/10)". Any other id shows the plain name.
            if (listId > 800000000 && listId <= 899999999) {
                name = name + "(" + (currentPosition + 1) + "/" + mediaList.getListSize() + ")";
            }
            titleView.setText(name);
            setFavoriteStatus();
            horizontalSlider.resetSlider();
        }

        // Syncs the select checkbox with whether the new item is already in the selection.
        if (selectImage != null && selectedDatas != null && mPicData != null) {
            selectImage.setSelected(selectedDatas.contains(mPicData));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through finish so the selection is published, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the similar-images panel is showing, its list is set again as the current search
        // list, so the search list matches the panel on screen.
        if (mSimilarImagePanel != null && mSimilarImagePanel.isShowing()) {
            WallpaperListManager.getInstance().setCurrentSearchList(mSimilarImagePanel.getList());
        }
        if (imageSlider != null) {
            imageSlider.onResume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 非图片预览状态，按默认方式处理
        if (mCurPageMode != PageMode.MODE_PIC_PREVIEW) {
            return super.onTouchEvent(event);
        }

        // 对于全屏预览的处理
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true on ACTION_DOWN keeps the following MOVE and UP events coming to this
            // method.
            downX = event.getX();
            downY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            upY = event.getY();
            // Tap test: both deltas must be under 35 px. For example, down at (100,200) and up at
            // (120,210) gives deltas of 20 and 10, so exitPreviewMode is called, and here it does
            // nothing. A 50 px swipe does not count as a tap.
            if (Math.abs(upX - downX) < 35f && Math.abs(upY - downY) < 35) {
                exitPreviewMode();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // loadingView is null until setSingleScreenWallpaper runs, and stays null if opening
        // failed.
        if (loadingView == null) {
            return;
        }
        Drawable drawable = loadingView.getDrawable();
        // An AnimationDrawable is started once the window has focus, since starting it needs an
        // attached window. This runs on every focus change, whether focus is gained or lost.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void recycleBitmap(Bitmap bmp) {
        // The bitmap is recycled only when the slider marks its wallpaper bitmap as recyclable.
        // The brand check below comes on top of that.
        if (imageSlider != null && imageSlider.recycleWallpaperBmp) {
            // ZTE、nubia机型不回收bitmap
            if (!"ZTE".equalsIgnoreCase(Build.BRAND) && !"nubia".equalsIgnoreCase(Build.BRAND)
                    ) {
                bmp.recycle();
            }
        }
    }

    /**
     * These overrides are empty, so the calls to them from onImageChange and
     * setSingleScreenWallpaper have no visible effect on this screen.
     */
    @Override
    protected void showPicActionBar() {

    }

    @Override
    protected void showPreview() {

    }

    @Override
    protected void showSetWallpaperPanel() {

    }

    @Override
    protected void showVideoActionBar() {

    }

    @Override
    protected void logFavorate() {

    }

    /**
     * 设置媒体的加载状态
     * @param dataId 需要设置加载状态的媒体的id
     * @param status 加载状态
     */
    @Override
    public void setLoadingStatus(int dataId, Constant.WALLPAPER_LOAD_STATUS status) {
        // Turns a status into a message carrying the data id. Any status other than these three is
        // dropped.
        if (status == Constant.WALLPAPER_LOAD_STATUS.LOADING) {
            Message msg = messageHandler.obtainMessage(MSG_LOADING, dataId, (int)(0));
            messageHandler.sendMessage(msg);
        } else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED) {
            Message msg = messageHandler.obtainMessage(MSG_LOAD_FAILED, dataId, (int)(0));
            messageHandler.sendMessage(msg);
        } else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            Message msg = messageHandler.obtainMessage(MSG_LOAD_FINISHED, dataId, (int)(0));
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean canPlay() {
        return true;
    }

    /**
     * The remaining slider callbacks and superclass hooks do nothing. Page changes are handled
     * only in onImageChange.
     */
    @Override
    protected void exitPreviewMode() {
        // do nothing
    }

    @Override
    public void onScroll(int position) {
        // do nothing
    }

    @Override
    public void onClickCurrentImage() {
        // do nothing
    }

    @Override
    public void onScrollFinish() {
        // do nothing
    }

    @Override
    public void onPrepared(){
        // do nothing
    }

    @Override
    public void onVideoPlay() {
        // do nothing
    }

    @Override
    protected void showSimilarPics() {
        // do nothing
    }


    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaList == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_FINISHED:
                    int id = msg.arg1;
                    // The mLoadingStatus check logs a download only once per load. If item 42
                    // receives two finish messages, the second one is skipped until a LOADING
                    // message resets the status.
                    if (currentPosition >= 0 && currentPosition < mediaList.getListSize()
                            && id == mediaList.getListData(currentPosition).getDataid()
                            && mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                        mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED;
                        // 加载完成，隐藏加载提示
                        loadingView.setVisibility(View.INVISIBLE);
                        BaseData data = mediaList.getListData(currentPosition);

                        // For a finished video the slider is hidden. For a finished picture a
                        // download is logged unless the page is in full-preview mode.
                        if (data instanceof VideoData) {
                            horizontalSlider.setVisibility(View.INVISIBLE);
                        } else if (data instanceof WallpaperData) {
                            if (mCurPageMode != PageMode.MODE_FULL_PREVIEW) {
                                AppDepend.Ins.provideDataManager().logDownload(data.getDataid(), ((WallpaperData) data).category,
                                        mediaList.getListID()).enqueue(null);
                                DDLog.d(LOG_TAG, "now log download. id = " + id);
                            }
                        }
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // On failure both the loading indicator and the slider are hidden.
                    id = msg.arg1;
                    if (currentPosition >= 0 && currentPosition < mediaList.getListSize() &&
                            id == mediaList.getListData(currentPosition).getDataid()) {
                        mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED;
                        loadingView.setVisibility(View.INVISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_LOADING:
                    // While loading, the indicator is shown and the slider stays hidden until a
                    // finish message arrives.
                    id = msg.arg1;
                    if (currentPosition >= 0 && currentPosition < mediaList.getListSize() &&
                            id == mediaList.getListData(currentPosition).getDataid()) {
                        mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOADING;
                        // 开始加载，显示加载提示
                        loadingView.setVisibility(View.VISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_RESERVED:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs once from onCreate, after the list and the start item are known. It fills in missing
     * media paths the same way onImageChange does, then wires the title, buttons, intro, select
     * controls and the two sliders.
     */
    private void setSingleScreenWallpaper() {
        if (mediaList == null) {
            return;
        }

        if (mPicData instanceof WallpaperData) {
            WallpaperData picData = (WallpaperData) mPicData;
            String localPath = picData.localPath;
            if (null == localPath || localPath.length() == 0) {
                picData.localPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE) + mPicData.getDataid() + ".jpg";
            }
            showPicActionBar();
        } else if (mPicData instanceof VideoData) {
            VideoData data = (VideoData) mPicData;
            if (StringUtils.isEmpty(data.path)) {
                data.path = CommonUtils.getVideoFilePath(data.url);
            }
            showVideoActionBar();
        }

        titleView = findViewById(R.id.title_tv);//标题
        // Unlike onImageChange, this guard checks only the upper bound and that the list is not
        // empty.
        if (mediaList.getListSize() > 0 && currentPosition < mediaList.getListSize()) {
            String name = mediaList.getListData(currentPosition).getName();
            if (listId > 800000000 && listId <= 899999999) {
                name = name + "(" + (currentPosition + 1) + "/" + mediaList.getListSize() + ")";
            }
            titleView.setText(name);
        }

        backButton = findViewById(R.id.back_ib);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton = findViewById(R.id.btn_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares with the picture's category. Videos pass category 0.
                if (mPicData instanceof WallpaperData) {
                    sharePic(shareButton,
                            ((WallpaperData) mPicData).category,
                            listId);
                } else if (mPicData instanceof VideoData) {
                    sharePic(shareButton, 0, listId);
                }
            }
        });

        introTextView = findViewById(R.id.album_intro_text_tv);
        introTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Uses the same id range as the title suffix. For example, an uploader "U" with an empty
        // intro gives the text "来源: U\n".
        if (listId > 800000000 && listId <= 899999999) {
            String introText = "";
            if (uploader != null && uploader.length() > 0) {
                introText = introText + "来源: " + uploader + "\n";
            }
            if (intro != null && intro.length() > 0) {
                introText = introText + "简介: " + intro;
            }
            introTextView.setText(introText);
            introTextView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_in));
            introTextView.setVisibility(View.VISIBLE);
            // Tapping the intro slides it out and hides it. Nothing in this class shows it again.
            introTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    introTextView.setAnimation(AnimationUtils.loadAnimation(LocalWallpaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_out));
                    introTextView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            introTextView.setVisibility(View.INVISIBLE);
        }

        // When the set-wallpaper panel closes, setting_tv gets its current padding applied again
        // and touch on the slider is turned back on.
        mSetWallpaperPanelDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                View settingTv = findViewById(R.id.setting_tv);
                int paddingBottom = settingTv.getPaddingBottom();
                int paddingTop = settingTv.getPaddingTop();
                int paddingRight = settingTv.getPaddingRight();
                int paddingLeft = settingTv.getPaddingLeft();
                settingTv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                imageSlider.enableTouchEvent(true);
            }
        };
        init(R.id.wallpaper_action_panel);
        // After init sets up the action panel, the panel is hidden and setting_tv is removed from
        // layout.
        findViewById(R.id.wallpaper_action_panel).setVisibility(View.INVISIBLE);
        findViewById(R.id.setting_tv).setVisibility(View.GONE);

        selectImage = findViewById(R.id.select_iv);
        selectText = findViewById(R.id.select_tv);
        // The select controls appear only when the list carries a selection.
        if (selectedDatas == null) {
            selectImage.setVisibility(View.GONE);
            selectText.setVisibility(View.GONE);
        } else {
            selectImage.setVisibility(View.VISIBLE);
            selectText.setVisibility(View.VISIBLE);
            selectImage.setSelected(selectedDatas.contains(mPicData));
        }

        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity is a superclass field. If any reference is gone, the tap is ignored.
                if (selectImage == null || mediaList == null || selectedDatas == null || mPicData == null || mActivity == null) {
                    return;
                }
                // selectionChanged is set before the limit check, so an add that is refused still
                // counts as a change for finish.
                selectionChanged = true;
                if (selectImage.isSelected()) {
                    selectImage.setSelected(false);
                    selectedDatas.remove(mPicData);
                } else {
                    // With a limit of 9 and 9 items already selected, the tap shows a toast and
                    // adds nothing. Removing an item is always allowed.
                    if (selectMaxSize > 0 && selectedDatas.size() >= selectMaxSize) {
                        ToastUtils.showShort("最多选择" + selectMaxSize + "个图片或视频");
                        return;
                    }
                    selectImage.setSelected(true);
                    selectedDatas.add(mPicData);
                }
            }
        });

        selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label forwards to the checkbox through performClick, so both share one
                // toggle path.
                if (selectImage != null) {
                    selectImage.performClick();
                }
            }
        });

        loadingView = findViewById(R.id.loading_iv);
        horizontalSlider = findViewById(R.id.horizontal_slider_view);
        imageSlider = findViewById(R.id.image_slider_view);
        // The slider reports page and load events to this activity, the horizontal slider drives
        // imageSlider, and the start position is set before the adapter is attached.
        imageSlider.setListener(this);
        horizontalSlider.setListener(imageSlider);
        imageSlider.setCurrentPosition(currentPosition);

        // 等imageSlider完成布局后，再设置Adapter
        imageSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the adapter is created only once, on the first
                // layout pass.
                imageSlider.setAdapter(new LocalWallpaperSlideAdapter(mActivity, mediaList));
                if (imageSlider != null && imageSlider.getViewTreeObserver() != null) {
                    imageSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 从Intent中解析出列表ID、当前显示的位置、来源和简介，并取得对应的媒体列表
     */
    private void setWallpaperByFit() {
        // Missing extras leave ints at 0 and strings null. The list is then looked up with intro
        // as the key, so a null intro looks up a null key.
        Intent intent = getIntent();
        if (intent != null) {
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            currentPosition = intent.getIntExtra(KEY_SERIAL_NO, 0);
            uploader = intent.getStringExtra(KEY_UPLOADER);
            intro = intent.getStringExtra(KEY_INTRO);
        }
        mediaList = WallpaperListManager.getInstance().getTempMediaList(intro);
        if (mediaList == null) {
            return;
        }
        // The selection and its limit come from the media list. selectionChanged starts false, so
        // finish reports RESULT_CANCELED unless the user taps select.
        selectedDatas = mediaList.getSelectDatas();
        selectMaxSize = mediaList.getSelectMaxSize();
        selectionChanged = false;
    }
}
