/*
 * Lets the user search by keyword and pick videos and wallpapers to add to one category label. The
 * starter passes a class id, label id and label name. onCreate closes the screen when the label id
 * is not positive; otherwise it loads the ids already added from a cache keyed by class id and
 * label name, fills the search box with the label name and runs a search right away. Each search
 * rebuilds a three-tab pager of result fragments that share searchSelectListener, which toggles
 * ids in two selection sets and shows a confirm button with a count. Confirming posts both sets,
 * merges them into the added ids, writes those to the cache on a disk thread and closes the
 * screen.
 */
package com.soldaren.wallpaper.ui.category;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDSearchBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.cache.AddedCategoryCache;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.category.listener.ICategorySearchSelectListener;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class CategorySearchActivity extends BaseActivity {
    /**
     * Tab type codes for TabFragmentData; setupResultView adds the tabs as video, image, post, not
     * in numeric order.
     */
    public static final int SEARCH_IMAGE = 102;
    public static final int SEARCH_VIDEO = 103;
    public static final int SEARCH_POST = 104;

    private static final String TAG = "CategorySearchActivity";

    /**
     * Passed to every result fragment along with the keyword; its meaning is defined by those
     * fragments.
     */
    private static final String KEY_USER_INPUT = "user_input";

    /**
     * Extra keys written by starter and read by initVariables.
     */
    private static final String CATE_CLASS_ID_KEY = "key_cate_class_id";
    private static final String CATE_LABEL_ID_KEY = "key_cate_label_id";
    private static final String CATE_LABEL_NAME_KEY = "key_cate_label_name";

    private EditText searchEt;
    private FrameLayout contentLayout;
    private FixViewPager viewPager;

    private View resultView;

    private TextView searchTitleTv;
    private ImageView clearIv;
    private TextView confirmTv;
    private ImageView backIv;

    private int categoryClassId;
    private int categoryLabelId;
    /**
     * Replaced by the intent extra, which can be null if that extra is absent. The name is used in
     * the cache key, the search box and the confirm button text.
     */
    private String categoryLabelName = "";

    /**
     * The last accepted keyword; the fragment factories read it whenever the pager creates their
     * pages.
     */
    private String keyword;
    /**
     * Ids picked but not yet submitted, split by type so submitAddition can send them as two
     * arrays. onCreate creates them after initView; onDestroy clears them and sets them to null.
     */
    private Set<Integer> selectedWallpaperIds;
    private Set<Integer> selectedVideoIds;

    /**
     * The same list object is kept across searches and is cleared and refilled each time.
     */
    private List<TabFragmentData> tabData = null;

    /**
     * Ids already added in earlier sessions, loaded from the cache; this may be null, which
     * isAlreadyAdded treats as empty.
     */
    private Set<Integer> addedIds;

    private AddedCategoryCache addedCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_category_search);

        // If the label id is invalid, initVariables has already called finish, and the rest of the
        // setup is skipped.
        if (!initVariables()) {
            return;
        }

        // The key combines class id and label name, so each class/label pair keeps its own added
        // set.
        addedCache = new AddedCategoryCache(CacheKeyManager.getInstance()
                .getAddedCategoryKey(categoryClassId, categoryLabelName));
        // Unchecked cast: the cached value is taken to be the Set<Integer> that submitAddition
        // writes.
        addedIds = (Set<Integer>) addedCache.readCache();

        initView();

        selectedWallpaperIds = new HashSet<>();
        selectedVideoIds = new HashSet<>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the content views drops the current result pager along with the activity.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        if (selectedWallpaperIds != null) {
            selectedWallpaperIds.clear();
            selectedWallpaperIds = null;
        }

        if (selectedVideoIds != null) {
            selectedVideoIds.clear();
            selectedVideoIds = null;
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onClearClick(View view) {
        if (searchEt != null) {
            searchEt.setText("");
        }
    }

    /**
     * labelId must be greater than 0; otherwise the new activity shows a toast and closes.
     */
    public static void starter(Activity activity, int categoryId, int labelId, String labelName) {
        Intent intent = new Intent(activity, CategorySearchActivity.class);
        intent.putExtra(CATE_CLASS_ID_KEY, categoryId);
        intent.putExtra(CATE_LABEL_ID_KEY, labelId);
        intent.putExtra(CATE_LABEL_NAME_KEY, labelName);
        activity.startActivity(intent);
    }

    private void initView() {
        DDSearchBar searchBar = findViewById(R.id.search_bar);
        backIv = searchBar.getLeftBackIv();
        searchTitleTv = searchBar.getTitleSearchTv();
        searchEt = searchBar.getTitleSearchEt();
        clearIv = searchBar.getTitleCloseIv();

        contentLayout = findViewById(R.id.content_fl);
        confirmTv = findViewById(R.id.sureButton);

        searchEt.setHint("输入搜索内容");
        // The label name is set before the watcher is attached, so this first text does not go
        // through SearchTextWatcher.
        searchEt.setText(categoryLabelName);
        searchEt.addTextChangedListener(new SearchTextWatcher());
        searchEt.setOnEditorActionListener(new SearchEditorActionListener());
        searchTitleTv.setOnClickListener(new SearchClickListener());
        // Runs SearchClickListener at once, so the screen opens with results for the label name,
        // or for the server default keyword if the name is blank or punctuation.
        searchTitleTv.performClick();

        backIv.setOnClickListener(this::onBackClick);
        clearIv.setOnClickListener(this::onClearClick);

        // INVISIBLE rather than GONE keeps the button laid out, so updateConfirmButton can read
        // its height before animating it in.
        confirmTv.setVisibility(View.INVISIBLE);
        confirmTv.setOnClickListener(confirmClickListener);
    }

    /**
     * A missing intent or extra leaves the label id at 0, which fails the check; the method
     * returns false after calling finish.
     */
    private boolean initVariables() {
        if (getIntent() != null) {
            categoryClassId = getIntent().getIntExtra(CATE_CLASS_ID_KEY, 0);
            categoryLabelId = getIntent().getIntExtra(CATE_LABEL_ID_KEY, 0);
            categoryLabelName = getIntent().getStringExtra(CATE_LABEL_NAME_KEY);
        }

        if (categoryLabelId <= 0) {
            ToastUtils.showShort("无法打开页面！");
            finish();
            return false;
        }

        return true;
    }

    /**
     * Hides the soft keyboard for the search field's window, and does nothing if the activity, the
     * field or the input service is unavailable.
     */
    private void hideKeyboard() {
        if (mActivity == null) {
            return;
        }
        if (searchEt == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds a fresh result view for each search. With three pages and an offscreen limit of 2,
     * every page stays within range of the current one, so once created the tabs are not rebuilt
     * when the user switches between them.
     */
    private void setupResultView() {
        resultView = LayoutInflater.from(mActivity).inflate(R.layout.wallpaperdd_category_search_result_layout, contentLayout, false);
        viewPager = resultView.findViewById(R.id.pager_view);
        viewPager.setOffscreenPageLimit(2);
        PagerSlidingTabStrip slidingTabStrip = resultView.findViewById(R.id.tab_view);

        if (tabData != null) {
            tabData.clear();
        } else {
            tabData = new ArrayList<>();
        }
        tabData.add(new TabFragmentData(SEARCH_VIDEO, "视频", this::createVideoFragment));
        tabData.add(new TabFragmentData(SEARCH_IMAGE, "壁纸", this::createWallpaperFragment));
        tabData.add(new TabFragmentData(SEARCH_POST, "帖子", this::createPostFragment));

        // Each page is built through its factory method reference, which reads the keyword when
        // the adapter asks for that page.
        viewPager.setAdapter(new TabStateAdapter(getSupportFragmentManager(), tabData));

        slidingTabStrip.setShouldExpand(true);
        slidingTabStrip.setIndicatorHeight(0);
        slidingTabStrip.setIndicatorWidthPadding(120);
        slidingTabStrip.setViewPager(viewPager);
    }

    /**
     * Copies both selection sets into JSON arrays and sends them with the class id and label name.
     * On failure it shows the server message, or a generic one if that is empty, and keeps the
     * selection so the user can confirm again.
     */
    private void submitAddition() {
        JSONArray videoIds = new JSONArray();
        for (Integer id : selectedVideoIds) {
            videoIds.put(id);
        }
        JSONArray imageIds = new JSONArray();
        for (Integer id : selectedWallpaperIds) {
            imageIds.put(id);
        }
        AppDepend.Ins.provideDataManager().addCategoryLabelData(categoryClassId, categoryLabelName, videoIds, imageIds).enqueue(new HttpCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                // The response may arrive after the activity is destroyed; in that case nothing
                // happens, including the cache write.
                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }

                ToastUtils.showShort("添加成功");

                // addedIds is null when nothing was cached before this screen opened.
                if (addedIds == null) {
                    addedIds = new HashSet<>();
                }
                addedIds.addAll(selectedWallpaperIds);
                addedIds.addAll(selectedVideoIds);

                // The cache is written on the disk executor, off the main thread; the task writes
                // the addedIds set as it stands when it runs.
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (addedCache != null) {
                            addedCache.writeCache(addedIds);
                        }
                    }
                });

                // The screen closes right after the write is scheduled; the write does not depend
                // on the activity still being open.
                finish();
            }

            @Override
            public void onFail(String errsage, int errcode) {
                if (!StringUtils.isEmpty(errsage)) {
                    ToastUtils.showShort(errsage);
                } else {
                    ToastUtils.showShort("添加失败");
                }
            }
        });
    }

    /**
     * Hides the button when both sets are empty. On its first appearance it slides up over 200 ms
     * from its own height plus 15dp below its place. Its text shows the label name and the total
     * count: 2 wallpapers and 1 video give 3.
     */
    private void updateConfirmButton() {
        if (confirmTv == null) {
            return;
        }

        if ((selectedVideoIds == null || selectedVideoIds.isEmpty())
                && (selectedWallpaperIds == null || selectedWallpaperIds.isEmpty())) {
            confirmTv.setVisibility(View.INVISIBLE);
            return;
        }

        if (confirmTv.getVisibility() == View.INVISIBLE) {
            confirmTv.setVisibility(View.VISIBLE);
            int height = confirmTv.getHeight();
            float translation = height + (int) DensityUtils.dp2px(15f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(confirmTv, "translationY", translation, 0f);
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
        }
        confirmTv.setText(String.format(Locale.getDefault(), "添加到%s(%d)", categoryLabelName, selectedWallpaperIds.size() + selectedVideoIds.size()));
    }

    /**
     * Shared by all three result fragments, so selections made in any tab land in the same two
     * sets and keep the confirm button up to date.
     */
    private ICategorySearchSelectListener searchSelectListener = new ICategorySearchSelectListener() {
        @Override
        public boolean isAdded(int dataId) {
            return isAlreadyAdded(dataId);
        }

        @Override
        public boolean isSelected(int dataId) {
            // Looks in both sets, so an id found in either one counts as selected whatever its
            // type.
            return selectedWallpaperIds.contains(dataId) || selectedVideoIds.contains(dataId);
        }

        // Toggles selection and skips items that are already added. VideoData and WallpaperData
        // use getDataid. MediaData is routed by its video flag, where 1 means the video set and
        // any other value the wallpaper set, and it is keyed by getId.
        @Override
        public void onCheckClick(BaseData data) {
            if (data instanceof VideoData) {
                if (!isAlreadyAdded(data.getDataid())) {
                    if (selectedVideoIds.contains(data.getDataid())) {
                        selectedVideoIds.remove(data.getDataid());
                    } else {
                        selectedVideoIds.add(data.getDataid());
                    }
                }
            } else if (data instanceof WallpaperData) {
                if (!isAlreadyAdded(data.getDataid())) {
                    if (selectedWallpaperIds.contains(data.getDataid())) {
                        selectedWallpaperIds.remove(data.getDataid());
                    } else {
                        selectedWallpaperIds.add(data.getDataid());
                    }
                }
            } else if (data instanceof MediaData) {
                if (!isAlreadyAdded(data.getDataid())) {
                    MediaData mediaData = (MediaData) data;
                    if (mediaData.getVideo() == 1) {
                        if (selectedVideoIds.contains(mediaData.getId())) {
                            selectedVideoIds.remove(mediaData.getId());
                        } else {
                            selectedVideoIds.add(mediaData.getId());
                        }
                    } else {
                        if (selectedWallpaperIds.contains(mediaData.getId())) {
                            selectedWallpaperIds.remove(mediaData.getId());
                        } else {
                            selectedWallpaperIds.add(mediaData.getId());
                        }
                    }
                }
            }

            updateConfirmButton();
        }

        @Override
        public void onChecked(BaseData data) {
            if (data instanceof VideoData) {
                if (!isAlreadyAdded(data.getDataid())) {
                    selectedVideoIds.add(data.getDataid());
                }
            } else if (data instanceof WallpaperData) {
                if (!isAlreadyAdded(data.getDataid())) {
                    selectedWallpaperIds.add(data.getDataid());
                }
            } else if (data instanceof MediaData) {
                MediaData mediaData = (MediaData) data;
                if (!isAlreadyAdded(mediaData.getId())) {
                    if (mediaData.getVideo() == 1) {
                        selectedVideoIds.add(mediaData.getId());
                    } else {
                        selectedWallpaperIds.add(mediaData.getId());
                    }
                }
            }

            updateConfirmButton();
        }
    };

    /**
     * A null added set means nothing has been added yet.
     */
    private boolean isAlreadyAdded(int dataId) {
        return addedIds != null && addedIds.contains(dataId);
    }

    /**
     * The video and wallpaper tabs share one fragment class told apart by the boolean flag; the
     * post tab uses its own fragment class.
     */
    private Fragment createVideoFragment() {
        CategorySearchListFragment fragment = CategorySearchListFragment.newInstance(keyword, KEY_USER_INPUT, true);
        fragment.setSearchSelectListener(searchSelectListener);
        return fragment;
    }

    private Fragment createWallpaperFragment() {
        CategorySearchListFragment fragment = CategorySearchListFragment.newInstance(keyword, KEY_USER_INPUT, false);
        fragment.setSearchSelectListener(searchSelectListener);
        return fragment;
    }

    private Fragment createPostFragment() {
        CategorySearchPostListFragment fragment = CategorySearchPostListFragment.newInstance(keyword, KEY_USER_INPUT);
        fragment.setSearchSelectListener(searchSelectListener);
        return fragment;
    }

    // 搜索输入内容改变时，切换清除按钮的显示
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (clearIv == null) {
                return;
            }
            if (s == null || s.length() == 0) {
                clearIv.setVisibility(View.GONE);
            } else {
                clearIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    // 监听输入法的搜索按钮
    private class SearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Without the title view there is no search to trigger, so the event is left
            // unhandled.
            if (searchTitleTv == null) {
                return false;
            }

            // Enter on a hardware keyboard arrives as IME_NULL for both key down and key up; only
            // the down event starts a search, and the others are consumed without acting.
            if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            // Both the IME search key and Enter go through the same click path as tapping the
            // title.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_NULL) {
                searchTitleTv.performClick();
                return true;
            }

            return false;
        }
    }

    // 处理搜索按钮点击事件
    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (searchEt == null || contentLayout == null) {
                return;
            }

            // This local variable shadows the field, which is updated only after the input passes
            // the check below.
            String keyword = searchEt.getText().toString();
            // Matches input made only of blanks (space or tab), '|' characters and ASCII
            // punctuation, including empty input. For example, "  !?" matches and "cat!" does not.
            Pattern emptyPattern = Pattern.compile("[\\p{Blank}|\\p{Punct}]*");
            Matcher emptyMatcher = emptyPattern.matcher(keyword);
            if (emptyMatcher.matches()) {//检验输入的是否全是标点和空白符
                keyword = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("default_search_keyword"), "");//如果是，则改用服务器配置的默认关键词，没有时提示用户重新输入
                if (!StringUtils.isEmpty(keyword)) {
                    searchEt.setText(keyword);
                } else {
                    ToastUtils.showShort("请输入合法的字符");
                    return;
                }
            }

            hideKeyboard();

            CategorySearchActivity.this.keyword = keyword;

            // The previous result view is removed so the pager is rebuilt for the new keyword.
            if (resultView != null) {
                contentLayout.removeView(resultView);
                resultView = null;
            }

            setupResultView();

            contentLayout.addView(resultView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Rapid repeat taps are ignored, and a selection is required before the confirmation dialog
     * appears; only its right button submits.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (CommonUtils.isFastClick()) {
                return;
            }

            if ((selectedWallpaperIds == null || selectedWallpaperIds.isEmpty())
                    && (selectedVideoIds == null || selectedVideoIds.isEmpty())) {
                ToastUtils.showShort("请先选择");
                return;
            }

            new DDAlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage("确定添加吗？")
                    .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DDAlertDialog dialog) {
                            submitAddition();
                        }
                    }).show();
        }
    };
}
