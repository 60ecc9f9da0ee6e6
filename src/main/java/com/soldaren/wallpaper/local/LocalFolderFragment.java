/*
 * Groups local media items by their parent directory and shows one row per folder with a label, an
 * item count and the first item's thumbnail. The host feeds items one at a time through
 * addLocalData, which fills folderMap and folderPaths. FolderAdapter keeps references to these
 * same two collections, so it sees every addition directly and is only told which rows to insert
 * or rebind. Tapping a row passes that folder's list to the host LocalDataActivity. onCreate must
 * run before onCreateView, because the collections it creates are handed to the adapter there.
 */
package com.soldaren.wallpaper.local;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoader;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.video.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFolderFragment extends WallpaperBaseFragment {
    /**
     * Partial-rebind payload: when it is the first payload, only a row's count text is rewritten
     * and the name and thumbnail are left alone.
     */
    public static final String COUNT_PAYLOAD = "count";

    /**
     * Maps a folder path to the items found in it. Every list holds at least one item, because
     * addLocalData adds the first item as soon as it creates the list.
     */
    private Map<String, ArrayList<BaseData>> folderMap;
    /**
     * Folder paths in the order they were first seen. An index here is the adapter position, and
     * the size is the item count.
     */
    private ArrayList<String> folderPaths;
    private FolderAdapter adapter;

    private View emptyView;
    private TextView emptyTextView;

    private int pageType;
    private int dataType;

    public static LocalFolderFragment newInstance(int page_type, int for_what_data) {
        Bundle args = new Bundle();
        args.putInt("key_page_type", page_type);
        args.putInt("key_data_type", for_what_data);
        LocalFolderFragment instance = new LocalFolderFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getArguments().getInt("key_page_type");
        dataType = getArguments().getInt("key_data_type");
        folderMap = new HashMap<>();
        folderPaths = new ArrayList<>();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.wallpaperdd_fragment_local_folder, container, false);
        RecyclerView folderRV = (RecyclerView) myView.findViewById(R.id.list_rv);

        emptyView = myView.findViewById(R.id.empty_prompt_rl);
        emptyTextView = (TextView) myView.findViewById(R.id.empty_prompt_tv);
        // Each of 252, 253 and 254 selects a different empty-prompt text; any other value keeps
        // the text from the layout.
        switch (dataType) {
            case 252:
                emptyTextView.setText("没有找到图片和视频");
                break;
            case 253:
                emptyTextView.setText("没有找到本地图片");
                break;
            case 254:
                emptyTextView.setText("没有找到本地视频");
                break;
        }

        adapter = new FolderAdapter(activity, folderPaths, folderMap);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the holder's layout position at click time. A folder with no items
                // is not opened.
                if (folderPaths != null && folderMap != null) {
                    String folderPath = folderPaths.get(position);
                    ArrayList<BaseData> datas = folderMap.get(folderPath);
                    if (datas != null && datas.size() > 0) {
                        // The host activity must be a LocalDataActivity, or this cast throws.
                        LocalDataActivity localDataActivity = (LocalDataActivity) activity;
                        localDataActivity.showFolder(folderPath, datas);
                    }
                }
            }
        });
        folderRV.setLayoutManager(new LinearLayoutManager(activity));
        folderRV.setAdapter(adapter);
        return myView;
    }

    public class FolderAdapter extends RecyclerView.Adapter {
        private Context context;
        private ArrayList<String> folderPaths;
        private Map<String, ArrayList<BaseData>> folderMap;
        private AdapterView.OnItemClickListener listener;

        public FolderAdapter(Context context, ArrayList<String> folderPaths, Map<String, ArrayList<BaseData>> map) {
            this.context = context;
            this.folderPaths = folderPaths;
            this.folderMap = map;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.wallpaperdd_item_local_folder, parent, false);
            FolderHolder holder = new FolderHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FolderHolder imageHolder = (FolderHolder) holder;
            if (folderPaths == null || folderMap == null) {
                return;
            }
            // The click reads getLayoutPosition when it happens instead of capturing position, so
            // the row still maps to the right folder after later inserts; parent is passed as
            // null.
            imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(null, v, imageHolder.getLayoutPosition(), v.getId());
                    }
                }
            });

            String folderPath = folderPaths.get(position);
            List<BaseData> datas = folderMap.get(folderPath);
            // Three fixed app cache directories get a fixed label. Any other folder shows its last
            // path segment: for example, "/sdcard/Pictures" splits to "", "sdcard", "Pictures" and
            // shows "Pictures", while a folder path of "" splits to one empty string and shows an
            // empty name.
            String[] levels = folderPath.split("/");
            if (folderPath.contains("Android/data/com.smile.gifmaker/cache/.video_cache")) {
                imageHolder.nameView.setText("快手");
            } else if (folderPath.contains("Android/data/com.ss.android.ugc.live/cache/video")) {
                imageHolder.nameView.setText("火山小视频");
            } else if (folderPath.contains("Android/data/com.ss.android.ugc.aweme/cache/video/cache")) {
                imageHolder.nameView.setText("抖音");
            } else {
                if (levels.length == 1) {
                    imageHolder.nameView.setText(levels[0]);
                } else {
                    imageHolder.nameView.setText(levels[levels.length - 1]);
                }
            }
            imageHolder.countView.setText(String.valueOf(datas.size()));
            // get(0) relies on the rule that each list in folderMap holds at least one item; the
            // first item added to a folder becomes its thumbnail.
            BaseData thumbData = datas.get(0);
            if (thumbData instanceof VideoData) {
                // The icon's tag records the thumbnail path last loaded into it, so rebinding a
                // recycled holder or the same row only reloads when the path differs. A null
                // thumbnail path clears the tag and loads nothing, which leaves whatever image the
                // view already shows.
                if (imageHolder.icon.getTag() == null ||
                        !StringUtils.isEqual((String)imageHolder.icon.getTag(), ((VideoData) thumbData).thumbPath)) {
                    imageHolder.icon.setTag(((VideoData) thumbData).thumbPath);
                    if (((VideoData) thumbData).thumbPath != null) {
                        ImageLoader.displayImage("file://" + ((VideoData) thumbData).thumbPath, imageHolder.icon);
                    }
                }
            } else if (thumbData instanceof WallpaperData) {
                if (imageHolder.icon.getTag() == null ||
                        !StringUtils.isEqual((String)imageHolder.icon.getTag(), ((WallpaperData) thumbData).thumblink)) {
                    imageHolder.icon.setTag(((WallpaperData) thumbData).thumblink);
                    if (((WallpaperData) thumbData).thumblink != null) {
                        ImageLoader.displayImage("file://" + ((WallpaperData) thumbData).thumblink, imageHolder.icon);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            final FolderHolder imageHolder = (FolderHolder) holder;
            if (folderPaths == null || folderMap == null) {
                return;
            }
            // With no payload, the base class falls back to the full two-argument bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }

            // Only the first payload is checked. For COUNT_PAYLOAD the count is read again from
            // folderMap, which already holds the new item.
            if (StringUtils.isEqual((String)payloads.get(0), COUNT_PAYLOAD)) {
                String folderPath = folderPaths.get(position);
                List<BaseData> datas = folderMap.get(folderPath);
                imageHolder.countView.setText(String.valueOf(datas.size()));
            }
        }

        @Override
        public int getItemCount() {
            if (folderPaths == null) {
                return 0;
            } else {
                return folderPaths.size();
            }
        }

        class FolderHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView nameView;
            TextView countView;
            public FolderHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.folder_icon_iv);
                nameView = (TextView) itemView.findViewById(R.id.folder_tv);
                countView = (TextView) itemView.findViewById(R.id.base_folder_tv);
            }
        }
    }

    void showEmptyPrompt() {
        if (folderMap != null && emptyView != null) {
            // The prompt is shown only when no folder exists yet, and only hideEmptyPrompt hides
            // it again.
            if (folderMap.size() == 0) {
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
        if (folderMap != null && folderPaths != null && adapter != null && data != null) {
            // The parent folder comes from VideoData.path or WallpaperData.localPath; any other
            // BaseData type, or an empty path, is dropped.
            String data_path = null;
            if (data instanceof VideoData) {
                data_path = ((VideoData)data).path;
            } else if (data instanceof WallpaperData) {
                data_path = ((WallpaperData)data).localPath;
            }
            if (StringUtils.isEmpty(data_path)) {
                return;
            }
            // A path with no slash has no folder and is ignored. For example, "/sdcard/DCIM/a.jpg"
            // gives the folder "/sdcard/DCIM", and "/a.jpg" gives the folder "".
            int lastSplash = data_path.lastIndexOf("/");
            if (lastSplash < 0) {
                return; //todo 这种情况先忽略了
            }
            String folderPath = data_path.substring(0, lastSplash);

            ArrayList<BaseData> folderDatas = folderMap.get(folderPath);
            if (folderDatas == null) {
                folderDatas = new ArrayList<BaseData>();
                folderMap.put(folderPath, folderDatas);
                // Appending makes the new folder the last adapter position, which the insert
                // notice below relies on. For example, after "/x/a.jpg" and then "/y/c.mp4"
                // arrive, folderPaths is "/x", "/y", and the second call announces an insert at
                // position 1.
                folderPaths.add(folderPath);

                folderDatas.add(data);

                // 如果有新的文件夹，必然是添加了一个item
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            } else {
                // The changed folder's position is not looked up, so every row is rebound with
                // COUNT_PAYLOAD and only the count texts are rewritten.
                folderDatas.add(data);

                // 文件夹已存在，刷新各项的数量
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), COUNT_PAYLOAD);
            }
        }
    }

    void onFolderChanged(String folderPath, int categoryId) {
    }
}
