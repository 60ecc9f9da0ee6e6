/*
 * Shows local media items in a three-column grid, either for browsing or for picking up to
 * selectMaxSize items behind a confirm label. onCreate reads the newInstance arguments, replacing
 * null lists with empty ones and a non-positive maximum with 9. onCreateView then builds
 * LocalMediaAdapter in setupViews. The host streams items in through addLocalData, which appends
 * to datas and to the adapter together. Tapping an item registers a LocalWallpaperList with
 * WallpaperListManager and opens WallpaperActivity or LocalWallpaperActivity; in picking mode, an
 * OK result calls refreshSelection.
 */
package com.soldaren.wallpaper.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.LocalWallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.search.GridSpacingItemDecoration;
import com.soldaren.wallpaper.utils.AppUtils;

import java.util.ArrayList;

public class LocalListFragment extends WallpaperBaseFragment {
    private static final String PAGE_TYPE_KEY = "key_page_type";
    private static final String DATA_TYPE_KEY = "key_data_type";
    private static final String SELECT_MAX_SIZE_KEY = "key_select_max_size";
    private static final String JUST_LOOK_AT_VIDEO_KEY = "key_just_look_at_video";
    private static final String DATAS_KEY = "key_datas";
    private static final String SELECT_DATAS_KEY = "key_select_datas";

    private static final int SPAN_COUNT = 3;

    private int pageType;
    private int dataType;
    private int selectMaxSize;
    /**
     * State of the video-only toggle. It is kept here and pushed to the adapter and to the icon's
     * selected state on every change.
     */
    private boolean justLookAtVideo = false;
    private ArrayList<BaseData> datas = null;
    /**
     * Items the user has picked. The list goes to the adapter and, in picking mode, to each
     * LocalWallpaperList this fragment opens, and its size drives the confirm label.
     */
    private ArrayList<BaseData> selectDatas = null;

    private RecyclerView recyclerView;
    private LocalMediaAdapter adapter;
    private View emptyView;
    private TextView emptyTextView;
    private ImageView justLookAtVideoIcon;
    private TextView justLookAtVideoText;
    private TextView confirmText;
    private View bottomLayout;

    public static LocalListFragment newInstance(int page_type, int for_what_data, int select_max, boolean just_look_at_video, ArrayList<BaseData> datas, ArrayList<BaseData> selectDatas) {
        Bundle args = new Bundle();
        args.putInt(PAGE_TYPE_KEY, page_type);
        args.putInt(DATA_TYPE_KEY, for_what_data);
        args.putInt(SELECT_MAX_SIZE_KEY, select_max);
        args.putBoolean(JUST_LOOK_AT_VIDEO_KEY, just_look_at_video);
        args.putParcelableArrayList(DATAS_KEY, datas);
        args.putParcelableArrayList(SELECT_DATAS_KEY, selectDatas);
        LocalListFragment instance = new LocalListFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getArguments().getInt(PAGE_TYPE_KEY);
        dataType = getArguments().getInt(DATA_TYPE_KEY);
        selectMaxSize = getArguments().getInt(SELECT_MAX_SIZE_KEY);
        justLookAtVideo = getArguments().getBoolean(JUST_LOOK_AT_VIDEO_KEY);
        datas = getArguments().getParcelableArrayList(DATAS_KEY);
        selectDatas = getArguments().getParcelableArrayList(SELECT_DATAS_KEY);
        // A zero or negative maximum becomes 9; this includes a missing argument, for which getInt
        // returns 0.
        if (selectMaxSize <= 0) {
            selectMaxSize = 9;
        }

        // Null argument lists become empty ones, so later code can add to them and read their size
        // without null checks.
        if (datas == null) {
            datas = new ArrayList<BaseData>();
        }
        if (selectDatas == null) {
            selectDatas = new ArrayList<BaseData>();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.wallpaperdd_fragment_local_list, container, false);
        recyclerView = (RecyclerView) myView.findViewById(R.id.list_rv);

        emptyView = myView.findViewById(R.id.empty_prompt_rl);
        emptyTextView = (TextView) myView.findViewById(R.id.empty_prompt_tv);
        justLookAtVideoIcon = (ImageView) myView.findViewById(R.id.just_look_at_video_iv);
        justLookAtVideoText = (TextView) myView.findViewById(R.id.just_look_at_video_tv);
        confirmText = (TextView) myView.findViewById(R.id.confirm_tv);
        bottomLayout = myView.findViewById(R.id.bottom_rl);
        setupViews();
        return myView;
    }

    private void setupViews() {
        // Page type 0 builds a non-selecting adapter and hides the bottom bar; page type 1 builds
        // a selecting one and shows the bar with the confirm label. Only these two values create
        // the adapter that the rest of this method uses.
        switch (pageType) {
            case 0:
                adapter = new LocalMediaAdapter(activity, false, selectDatas, selectMaxSize);
                bottomLayout.setVisibility(View.GONE);
                break;
            case 1:
                adapter = new LocalMediaAdapter(activity, true, selectDatas, selectMaxSize);
                updateConfirmButton();
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Only data type 252 shows the video-only toggle, while 253 and 254 hide it; each of the
        // three sets its own empty-prompt text.
        switch (dataType) {
            case 252:
                emptyTextView.setText("没有找到图片和视频");
                justLookAtVideoIcon.setVisibility(View.VISIBLE);
                justLookAtVideoText.setVisibility(View.VISIBLE);
                break;
            case 253:
                emptyTextView.setText("没有找到本地图片");
                justLookAtVideoIcon.setVisibility(View.GONE);
                justLookAtVideoText.setVisibility(View.GONE);
                break;
            case 254:
                emptyTextView.setText("没有找到本地视频");
                justLookAtVideoIcon.setVisibility(View.GONE);
                justLookAtVideoText.setVisibility(View.GONE);
                break;
        }
        justLookAtVideoIcon.setSelected(justLookAtVideo);

        adapter.setJustLookAtVideo(justLookAtVideo);
        adapter.setDatas(datas);
        adapter.setOnItemClickListener(new ItemClickHandler());
        adapter.setSelectionListener(new SelectionCallback());

        GridLayoutManager layoutManager = new GridLayoutManager(activity, SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                AppUtils.dpToPx(1.0F), AppUtils.dpToPx(1.0F)));
        recyclerView.setAdapter(adapter);

        // 设置仅查看视频的图标状态，并对应设置页面的显示
        justLookAtVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is toggled first, then the new state is copied into the field and the
                // adapter, so isJustLookAtVideo and the grid agree.
                v.setSelected(!v.isSelected());
                LocalListFragment.this.justLookAtVideo = v.isSelected();
                LocalListFragment.this.adapter.setJustLookAtVideo(v.isSelected());
            }
        });
        justLookAtVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label forwards to the icon's click, so both controls share one toggle path.
                justLookAtVideoIcon.performClick();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a LocalDataActivity host receives the confirm; with any other host the tap
                // does nothing.
                if (activity instanceof LocalDataActivity) {
                    ((LocalDataActivity)activity).confirmSelection();
                }
            }
        });
    }

    public boolean isJustLookAtVideo() {
        return justLookAtVideo;
    }

    public void setJustLookAtVideo(boolean justLookAtVideo) {
        // This can be called before the views exist: the field is always updated, but the adapter
        // and icon only once they have been created.
        this.justLookAtVideo = justLookAtVideo;
        if (adapter != null) {
            adapter.setJustLookAtVideo(this.justLookAtVideo);
        }
        if (justLookAtVideoIcon != null) {
            justLookAtVideoIcon.setSelected(this.justLookAtVideo);
        }
    }

    public void refreshSelection() {
        if (adapter != null) {
            // Rebinds every row with the "check" payload and then recomputes the confirm label.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "check");
        }
        updateConfirmButton();
    }

    private class SelectionCallback implements LocalMediaAdapter.SelectionListener {
        @Override
        public void onSelectionChanged(int itemCount) {
            // Ignores a callback that arrives before the confirm view has been set up.
            if (confirmText != null && selectDatas != null) {
                updateConfirmButton();
            }
        }
    }

    private void updateConfirmButton() {
        // With nothing picked, the label is disabled and reads just 完成. Otherwise it shows picked
        // over maximum: for example, 3 picked with a maximum of 9 gives 完成(3/9).
        if (selectDatas.size() == 0) {
            confirmText.setEnabled(false);
            confirmText.setText("完成");
        } else {
            confirmText.setEnabled(true);
            confirmText.setText("完成" + "(" + selectDatas.size() + "/" + selectMaxSize + ")");
        }
    }

    void showEmptyPrompt() {
        if (datas != null && emptyView != null) {
            // The prompt is shown only when no item has arrived, and only hideEmptyPrompt hides
            // it.
            if (datas.size() == 0) {
                emptyView.setVisibility(View.VISIBLE); // 空列表，显示
            }
        }
    }

    void hideEmptyPrompt(int categoryId) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    void addLocalData(BaseData data, int categoryId, int priority) {
        if (adapter != null && datas != null) {
            // The item goes into both datas and the adapter, and the insert is announced at the
            // adapter's last position.
            datas.add(data);
            adapter.addData(data);
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        }
    }

    void onFolderChanged(String folderPath, int categoryId) {
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the grid as it is.
        if (reqCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // 返回了结果，需要刷新下选择状态
                refreshSelection();
            }
        }
    }

    // 点击条目后打开壁纸浏览页
    private class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (datas != null) {
                // The list handed over follows the toggle: the adapter's video list when the
                // toggle is on and that list is not null, otherwise all of datas. The clicked
                // position is used as an index into whichever list is handed over.
                switch (pageType) {
                    case 0:
                        if (isJustLookAtVideo() && (adapter != null) && (adapter.getVideoDatas() != null)) {
                            WallpaperListManager.getInstance().setCurrentLocalList(new LocalWallpaperList(adapter.getVideoDatas()));
                        } else {
                            WallpaperListManager.getInstance().setCurrentLocalList(new LocalWallpaperList(datas));
                        }
                        // The start call carries only the list id and the position, so the list is
                        // registered with the manager singleton before it.
                        WallpaperActivity.start(activity, WallpaperListManager.LID_LOCAL_LIST,
                                position, null, null, null);
                        break;
                    case 1:
                        if (isJustLookAtVideo() && (adapter != null) && (adapter.getVideoDatas() != null)) {
                            LocalWallpaperList wallpaperList = new LocalWallpaperList(adapter.getVideoDatas());
                            // In picking mode the list also carries selectDatas and the maximum,
                            // and the viewer is started for a result so that onActivityResult can
                            // refresh the grid.
                            wallpaperList.setSelectDatas(selectDatas, selectMaxSize);
                            WallpaperListManager.getInstance().setCurrentLocalList(wallpaperList);
                        } else {
                            LocalWallpaperList wallpaperList = new LocalWallpaperList(datas);
                            wallpaperList.setSelectDatas(selectDatas, selectMaxSize);
                            WallpaperListManager.getInstance().setCurrentLocalList(wallpaperList);
                        }
                        LocalWallpaperActivity.startForResult(LocalListFragment.this, WallpaperListManager.LID_LOCAL_LIST,
                                position, null, null, null);
                        break;
                }
            }
        }
    }
}
