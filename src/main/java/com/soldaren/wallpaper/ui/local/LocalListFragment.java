/*
 * Shows local videos and pictures from its arguments in a three-column grid, optionally keeping
 * only items in one folder, and lets the user open an item or build a selection. newInstance packs
 * the option, filter value, folder, tag, item list and selected list into a Bundle; onCreate
 * unpacks them with defaults, and onCreateView binds the views before initView sets up the adapter
 * for the LIST or SELECT page type. Host code appends loaded items with addDatas and controls the
 * empty prompt with hideEmptyPrompt, updateEmptyPrompt and onLoadFinished. When a screen started
 * with request code 1003 returns, the selection is replaced from a temporary list kept by
 * WallpaperListManager.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

@StatisticsPage("本地文件列表")
public class LocalListFragment extends BaseFragment {
    private static final String TAG = "LocalListFragment";

    private static final int SPAN_COUNT = 3;
    /**
     * Argument keys written in newInstance and read in onCreate. The option uses the literal key
     * "key_local_data_option" in both places instead of a constant, so both spellings must stay
     * the same; KEY_TAG is also read by equalsByTag.
     */
    private static final String KEY_FOLDER_PATH = "key_folder_path";
    private static final String KEY_DATAS = "key_datas";
    private static final String KEY_SELECT_DATAS = "key_select_datas";
    private static final String KEY_JUST_LOOK_AT_ONE_DATA = "key_just_look_at_one_data";
    private static final String KEY_TAG = "key_tag";
    /**
     * Not null after onCreate, because a default LocalDataOption replaces a missing one. pageType
     * chooses the adapter mode, dataType chooses the prompt text and filter boxes, and
     * selectMaxSize caps the selection and appears in the confirm label.
     */
    private LocalDataOption option;

    // 查看特定的data类型       12是视频，13是图片,默认是11
    private int justLookAtOneData = 11;

    // 数据
    private String folderPath;
    /**
     * A copy of the argument list that addDatas grows. It is never null after onCreate.
     */
    private ArrayList<BaseData> datas = null;
    /**
     * Cleared and refilled in place by onActivityResult and never reassigned after onCreate, so
     * the object passed to the adapter in initView stays the one this fragment edits.
     */
    private ArrayList<BaseData> selectDatas = null;

    // 视图
    private RecyclerView recyclerView;
    private View emptyPromptView;
    private TextView emptyPromptTv;
    private RelativeLayout bottomLayout;
    private AppCompatCheckBox justLookAtVideoCheckBox;
    private AppCompatCheckBox justLookAtPicCheckBox;
    private TextView confirmTv;
    // 适配器
    private LocalDataAdapter adapter;

    // 是否完成初始化
    private boolean hasInit = false;
    /**
     * Set by hideEmptyPrompt so that a view rebuilt by initView keeps the prompt hidden. Cleared
     * by onLoadFinished and updateEmptyPrompt.
     */
    private boolean emptyPromptSuppressed = false;

    /**
     * True only when both arguments are non-null and the tag stored by newInstance equals the
     * given tag. A null stored tag gives false.
     */
    public static boolean equalsByTag(String tag, Bundle bundle) {
        if (tag == null || bundle == null) {
            return false;
        }
        return tag.equals(bundle.getString(KEY_TAG));
    }

    /**
     * Videos use path and wallpapers use localPath; any other subclass gives null. The result
     * keeps the trailing slash, e.g. "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM/". A path with no
     * slash gives null, and so does an empty one. To match in addDatas, folderPath must therefore
     * end with "/".
     */
    private String getParentPath(BaseData data) {
        String path = null;
        if (data instanceof VideoData) {
            path = ((VideoData)data).path;
        } else if (data instanceof WallpaperData) {
            path = ((WallpaperData)data).localPath;
        }

        if (StringUtils.isEmpty(path)) {
            return null;
        }

        int index = path.lastIndexOf("/");
        if (index < 0) {
            return null;
        }

        return path.substring(0, index + 1);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaperdd_fragment_local_list, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.list_rv);
        emptyPromptView = rootView.findViewById(R.id.empty_prompt_rl);
        emptyPromptTv = (TextView)rootView.findViewById(R.id.empty_prompt_tv);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_rl);
        justLookAtVideoCheckBox = (AppCompatCheckBox)rootView.findViewById(R.id.just_look_at_video_rb);
        justLookAtPicCheckBox = (AppCompatCheckBox)rootView.findViewById(R.id.just_look_at_pic_rb);
        confirmTv = (TextView)rootView.findViewById(R.id.confirm_tv);

        // initView reads option, datas and selectDatas from onCreate, and every view field
        // assigned above.
        initView();
        // Reported by isHasInit and reset in onDestroyView, so callers can tell whether the views
        // currently exist.
        hasInit = true;
        return rootView;
    }

    private void initView() {
        // The bottom bar starts hidden. It is shown for SELECT pages, and for dataType 252, where
        // the filter boxes sit.
        bottomLayout.setVisibility(View.GONE);
        switch(option.pageType) {
            case LIST:
                adapter = new LocalDataAdapter(mActivity, false, selectDatas, option.selectMaxSize);
                confirmTv.setVisibility(View.GONE);
                break;
            case SELECT:
                adapter = new LocalDataAdapter(mActivity, true, selectDatas, option.selectMaxSize);
                // The label depends on selectDatas, which onCreate guarantees is non-null.
                updateConfirmButton();
                confirmTv.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Each value gets its own empty-prompt text. Only 252 shows the two filter checkboxes.
        switch (option.dataType) {
            case 252:
                emptyPromptTv.setText("没有找到本地图片和视频");
                justLookAtVideoCheckBox.setVisibility(View.VISIBLE);
                justLookAtPicCheckBox.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            case 253:
                emptyPromptTv.setText("没有找到本地图片");
                justLookAtVideoCheckBox.setVisibility(View.GONE);
                justLookAtPicCheckBox.setVisibility(View.GONE);
                break;
            case 254:
                emptyPromptTv.setText("没有找到本地视频");
                justLookAtVideoCheckBox.setVisibility(View.GONE);
                justLookAtPicCheckBox.setVisibility(View.GONE);
                break;
        }

        // While the flag is set the prompt keeps whatever visibility hideEmptyPrompt gave it.
        if (!emptyPromptSuppressed) {
            emptyPromptView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
        }

        // 12 checks the video box and 13 checks the picture box; 11 or any other value leaves both
        // unchecked. The listeners are attached only at the end of initView, so these calls do not
        // run onVideoCheckedChanged or onPicCheckedChanged.
        justLookAtVideoCheckBox.setChecked(justLookAtOneData == 12);
        justLookAtPicCheckBox.setChecked(justLookAtOneData == 13);

        adapter.setJustLookAtOneData(justLookAtOneData);
        adapter.setData(datas);
        adapter.setOnItemClickListener(new ItemClickListener());
        adapter.setOnSelectChangedListener(new SelectChangedListener());

        // Three columns with 1dp gaps both ways.
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(mActivity, SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);

        // 添加分隔符
        recyclerView.addItemDecoration(new GridItemDecoration(CommonUtils.dip2px(1.0F), CommonUtils.dip2px(1.0F)));
        recyclerView.setAdapter(adapter);
        justLookAtVideoCheckBox.setOnCheckedChangeListener((button, isChecked) -> onVideoCheckedChanged(button, isChecked));
        justLookAtPicCheckBox.setOnCheckedChangeListener((button, isChecked) -> onPicCheckedChanged(button, isChecked));
        confirmTv.setOnClickListener(view -> onConfirmClick(view));
    }

    /**
     * The two boxes act like a radio pair that can also be empty. Checking video unchecks the
     * picture box first; that fires onPicCheckedChanged(false), which changes nothing because the
     * video box already reads as checked. Then 12 is stored. Unchecking video while the picture
     * box is off falls back to 11.
     */
    private void onVideoCheckedChanged(CompoundButton button, boolean isChecked) {
        if(justLookAtVideoCheckBox != null && justLookAtPicCheckBox != null) {
            if(isChecked) {
                justLookAtPicCheckBox.setChecked(false);
                adapter.setJustLookAtOneData(justLookAtOneData = 12);
            }

            if (!isChecked && !justLookAtPicCheckBox.isChecked()) {
                adapter.setJustLookAtOneData(justLookAtOneData = 11);// 取消的时候是11
            }
        }
    }

    /**
     * Mirror of onVideoCheckedChanged: checking stores 13 after clearing the video box, and
     * unchecking with video also off stores 11.
     */
    private void onPicCheckedChanged(CompoundButton button, boolean isChecked) {
        if(justLookAtVideoCheckBox != null && justLookAtPicCheckBox != null) {
            if(isChecked) {
                justLookAtVideoCheckBox.setChecked(false);
                adapter.setJustLookAtOneData(justLookAtOneData = 13);
            }

            if (!isChecked && !justLookAtVideoCheckBox.isChecked()) {
                adapter.setJustLookAtOneData(justLookAtOneData = 11);// 取消的时候是11
            }
        }
    }

    /**
     * Only a LocalDataActivity host acts on the tap; any other host ignores it.
     */
    private void onConfirmClick(View view) {
        if (mActivity instanceof LocalDataActivity) {
            ((LocalDataActivity)mActivity).selectFinish();
        }
    }

    /**
     * The tag is stored only so that equalsByTag can match it later. Null lists are allowed,
     * because onCreate replaces them with empty ones.
     */
    public static LocalListFragment newInstance(LocalDataOption option,
                                                int justLookAtOneData,
                                                String folderPath,
                                                String tag,
                                                ArrayList<BaseData> datas,
                                                ArrayList<BaseData> selectDatas) {
        Bundle args = new Bundle();
        args.putParcelable("key_local_data_option", option);
        args.putInt(KEY_JUST_LOOK_AT_ONE_DATA, justLookAtOneData);
        args.putString(KEY_FOLDER_PATH, folderPath);
        args.putString(KEY_TAG, tag);
        args.putParcelableArrayList(KEY_DATAS, datas);
        args.putParcelableArrayList(KEY_SELECT_DATAS, selectDatas);

        LocalListFragment fragment = new LocalListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With nothing selected the button is disabled. Otherwise, with 2 selected and selectMaxSize
     * 9, the label reads "完成(2/9)". A max of 0 or less shows the plain label.
     */
    private void updateConfirmButton() {
        if (selectDatas.size() == 0) {
            confirmTv.setEnabled(false);
            confirmTv.setText("完成");
        } else {
            confirmTv.setEnabled(true);
            if (option.selectMaxSize > 0) {
                confirmTv.setText(String.format(Locale.getDefault(), "完成(%d/%d)", selectDatas.size(), option.selectMaxSize));
            } else {
                confirmTv.setText("完成");
            }
        }
    }

    // 查看特定的data类型       12是视频，13是图片,默认是11
    public int getJustLookAtOneData() {
        return justLookAtOneData;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * Rebinds every item with the payload "check". The button is updated only once the views,
     * option and selection exist, so this can be called before onCreateView.
     */
    public void notifySelectDatas() {
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "check");
        }

        if (selectDatas != null && confirmTv != null && option != null) {
            updateConfirmButton();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1003 is handled, and only with RESULT_OK or result code 100.
        if (requestCode != 1003) {
            return;
        }

        if (resultCode != Activity.RESULT_OK && resultCode != 100) {
            return;
        }

        // The new selection is passed back under the key "select_data". It is removed after being
        // read, so a later result cannot apply it again.
        TempMediaList mediaList = WallpaperListManager.getInstance().getTempMediaList("select_data");
        if (mediaList == null) {
            return;
        }

        ArrayList<BaseData> newSelectDatas = mediaList.getSelectDatas();
        if (newSelectDatas == null) {
            return;
        }

        // update selectDatas
        selectDatas.clear();
        selectDatas.addAll(newSelectDatas);

        // Removed only after the copy into selectDatas, because newSelectDatas came from this
        // entry.
        WallpaperListManager.getInstance().removeTempMediaList("select_data");

        notifySelectDatas();

        // Result 100 also confirms right away: performClick runs onConfirmClick as if the user had
        // tapped.
        if (resultCode == 100) {
            confirmTv.performClick();
        }
    }

    /**
     * The size argument is ignored; the label is recomputed from selectDatas.
     */
    private class SelectChangedListener implements LocalDataAdapter.OnSelectChangedListener {

        @Override
        public void onSelectChanged(int size) {
            if (confirmTv == null || selectDatas == null) {
                return;
            }
            updateConfirmButton();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, so the fragment must be built through newInstance or
        // given arguments some other way. A missing filter key gives getInt's default of 0.
        option = getArguments().getParcelable("key_local_data_option");
        if (option == null) {
            option = new LocalDataOption();
        }
        justLookAtOneData = getArguments().getInt(KEY_JUST_LOOK_AT_ONE_DATA);

        folderPath = getArguments().getString(KEY_FOLDER_PATH);

        // Copied into a new list so that addDatas does not grow the list held in the arguments.
        // selectDatas is kept as given.
        ArrayList<? extends BaseData> dataList = getArguments().getParcelableArrayList(KEY_DATAS);
        selectDatas = getArguments().getParcelableArrayList(KEY_SELECT_DATAS);

        if (dataList == null) {
            datas = new ArrayList<>();
        } else {
            datas = new ArrayList<>(dataList);
        }

        if (selectDatas == null) {
            selectDatas = new ArrayList<>();
        }
    }

    /**
     * The position is read against the list that matches the current filter. With 12 or 13 it uses
     * the adapter's video or picture list when that list is non-null; otherwise it uses the full
     * datas.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (datas == null || adapter == null) {
                return;
            }
            // 根据不同的类型，进度下一步操作
            switch (option.pageType) {
                case LIST:
                    ArrayList<BaseData> baseDatas = datas;
                    if (getJustLookAtOneData() == 12 && adapter.getVideoDatas() != null) {
                        baseDatas = adapter.getVideoDatas();
                    } else if (getJustLookAtOneData() == 13 && adapter.getPicDatas() != null) {
                        baseDatas = adapter.getPicDatas();
                    }

                    CommonMediaClickListener commonMediaClickListener = new CommonMediaClickListener();
                    commonMediaClickListener.onMediaClick(mActivity, position, baseDatas);
                    break;
                case SELECT:
                    ArrayList<BaseData> selectBaseDatas = datas;
                    if (getJustLookAtOneData() == 12 && adapter.getVideoDatas() != null) {
                        selectBaseDatas = adapter.getVideoDatas();
                    } else if (getJustLookAtOneData() == 13 && adapter.getPicDatas() != null) {
                        selectBaseDatas = adapter.getPicDatas();
                    }

                    // A copy is handed on, so selectDatas itself changes only in onActivityResult.
                    ArrayList<BaseData> copyDatas = new ArrayList<>();
                    if (selectDatas != null) {
                        copyDatas.addAll(selectDatas);
                    }

                    new CommonMediaClickListener().setIntoLocalWallpaper(true)
                            .setCurSelectDatas(copyDatas, option.selectMaxSize)
                            .setFragment(LocalListFragment.this)
                            .onMediaClick(mActivity, position, selectBaseDatas);
                    break;
            }
        }
    }

    /**
     * The adapter field is kept after destory(); initView builds a new adapter if the view is
     * created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.destory();
        }
        hasInit = false;
    }

    /**
     * Both parameters are ignored. Only the flag is cleared, and the prompt's current visibility
     * is left as is.
     */
    void onLoadFinished(String tag, int datasSize) {
        emptyPromptSuppressed = false;
    }

    /**
     * Shows the prompt only when datas is empty, then lets initView manage it again.
     */
    void updateEmptyPrompt() {
        if (datas != null && emptyPromptView != null) {
            emptyPromptView.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
        }
        emptyPromptSuppressed = false;
    }

    /**
     * When folderPath is set, only items whose parent path equals it, ignoring case, are kept. The
     * adapter's count is read before addData, so with 30 items shown and 6 kept the insert range
     * is (30, 6). If nothing matches, the range count is 0.
     */
    void addDatas(ArrayList<BaseData> newDatas, int moreBase, int type) {
        if (adapter == null || datas == null || newDatas == null) {
            return;
        }

        // 只保留当前文件夹下的数据
        if (folderPath != null) {
            ArrayList<BaseData> copyDatas = new ArrayList<>();
            for (BaseData data : newDatas) {
                String parentPath = getParentPath(data);
                if (parentPath != null && parentPath.equalsIgnoreCase(folderPath)) {
                    copyDatas.add(data);
                }
            }
            newDatas = copyDatas;
        }

        datas.addAll(newDatas);
        int start = adapter.getItemCount();
        adapter.addData(newDatas);
        adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
    }

    /**
     * setChecked fires the box listeners, which also write justLookAtOneData. Example: passing 13
     * while the video box is checked first unchecks video, which briefly stores 11. Checking the
     * picture box then stores 13, so the final value is 13.
     */
    public void setJustLookAtVideo(int justLookAtOneData) {
        this.justLookAtOneData = justLookAtOneData;

        if(adapter != null) {
            adapter.setJustLookAtOneData(justLookAtOneData);
        }

        if(justLookAtVideoCheckBox != null) {
            justLookAtVideoCheckBox.setChecked(this.justLookAtOneData == 12);
        }

        if(justLookAtPicCheckBox != null) {
            justLookAtPicCheckBox.setChecked(this.justLookAtOneData == 13);
        }
    }

    /**
     * datasSize is ignored. The prompt stays hidden through view rebuilds until the flag is
     * cleared.
     */
    void hideEmptyPrompt(int datasSize) {
        if (emptyPromptView != null) {
            emptyPromptView.setVisibility(View.GONE);
        }
        emptyPromptSuppressed = true;
    }
}
