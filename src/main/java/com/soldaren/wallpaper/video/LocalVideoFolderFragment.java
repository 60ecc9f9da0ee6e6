/*
 * Groups scanned videos by their parent directory and shows one row per directory. The host
 * activity forwards scan messages to handleScanMessage. Each found video is appended to its
 * directory's list in folderVideos, a new directory's path is appended to folderPaths, and the
 * adapter is refreshed. FolderAdapter holds the same list and map, so it reads these updates
 * directly; tapping a row passes that directory's videos to LocalVideoActivity.showFolderVideos.
 * The empty prompt is hidden when a scan starts and shown at finish if no directory was found.
 */
package com.soldaren.wallpaper.video;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件夹列表页面。
 */
public class LocalVideoFolderFragment extends WallpaperBaseFragment {
    /**
     * Directory paths in order of first discovery; each one is a key of folderVideos, and row
     * positions index this list.
     */
    private List<String> folderPaths;
    private Map<String, List<VideoData>> folderVideos;
    private FolderAdapter folderAdapter;

    private View emptyView;

    public LocalVideoFolderFragment() {
    }

    public static LocalVideoFolderFragment newInstance() {
        Bundle bundle = new Bundle();
        LocalVideoFolderFragment fragment = new LocalVideoFolderFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView, so the adapter created there receives these same
        // instances and sees later additions.
        folderVideos = new HashMap<>();
        folderPaths = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mylivewallpaperlocal, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list_rv);
        emptyView = rootView.findViewById(R.id.empty_prompt_rl);

        folderAdapter = new FolderAdapter(activity, folderPaths, folderVideos);
        folderAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the row's current layout position, so get(position)
                // reads the entry that row shows.
                if (folderPaths == null || folderVideos == null) {
                    return;
                }
                String folderName = folderPaths.get(position);
                List<VideoData> videos = folderVideos.get(folderName);
                if (videos != null && videos.size() > 0) {
                    // Assumes the host is a LocalVideoActivity; with any other host this cast
                    // throws.
                    LocalVideoActivity localVideoActivity = (LocalVideoActivity) activity;
                    localVideoActivity.showFolderVideos(folderName, videos);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(folderAdapter);

        return rootView;
    }

    /**
     * 处理扫描过程中的消息通知
     */
    public void handleScanMessage(int msgWhat, VideoData localVideo) {
        switch (msgWhat) {
            case LocalVideoActivity.MSG_SCAN_START:
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case LocalVideoActivity.MSG_VIDEO_FOUND:
                // Found-video messages that arrive before onCreateView has built the adapter are
                // ignored, and those videos do not enter this tab.
                if (folderVideos != null && folderAdapter != null && localVideo != null) {
                    String filePath = localVideo.url;
                    if (StringUtils.isEmpty(filePath)) {
                        return;
                    }

                    // The directory is the text before the last slash: "/sdcard/Movies/a.mp4" is
                    // grouped under "/sdcard/Movies"; a url with no slash is ignored.
                    int pathEndIndex = filePath.lastIndexOf("/");
                    if (pathEndIndex < 0) {
                        return;
                    }

                    String basePath = filePath.substring(0, pathEndIndex);
                    List<VideoData> videos = folderVideos.get(basePath);
                    if (videos == null) {
                        videos = new ArrayList<>();
                        folderVideos.put(basePath, videos);
                        folderPaths.add(basePath);
                    }
                    // Every message appends its video, so the same video sent twice is counted
                    // twice in its folder.
                    videos.add(localVideo);

                    // Refreshes every row for each video, since the count shown in an existing row
                    // can change.
                    folderAdapter.notifyDataSetChanged();
                }
                break;
            case LocalVideoActivity.MSG_SCAN_FINISHED:
                // Only the finish message shows the prompt; a failed scan falls to default and
                // leaves the prompt as it is.
                if (folderVideos != null && emptyView != null && folderVideos.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public class FolderAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<String> folderPaths;
        private Map<String, List<VideoData>> folderVideos;
        private AdapterView.OnItemClickListener itemClickListener;

        public FolderAdapter(Context context, List<String> folderPaths, Map<String, List<VideoData>> folderVideos) {
            this.context = context;
            this.folderPaths = folderPaths;
            this.folderVideos = folderVideos;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public FolderViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.wallpaperdd_item_local_video_folder, null);
            return new FolderViewHolder(view);
        }

        public void bindFolderView(final FolderViewHolder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getLayoutPosition is read at click time rather than the position
                        // captured at bind, and the listener receives a null parent and the view
                        // id.
                        itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
                    }
                }
            });

            String folderName = folderPaths.get(position);
            List<VideoData> videos = folderVideos.get(folderName);

            // Example: "/sdcard/Movies" splits into "", "sdcard", "Movies"; the name is "Movies",
            // basePathLength is 14 - 6 - 1 = 7, and the second line reads the count followed by "个
            // /sdcard".
            String[] nameParts = folderName.split("/");
            // A path with no slash gives one part; only the name is set, and the path line is left
            // untouched.
            if (nameParts.length == 1) { // 没有"/"分隔
                holder.nameText.setText(nameParts[0]);
            } else {
                holder.nameText.setText(nameParts[nameParts.length - 1]);

                int basePathLength = folderName.length() - nameParts[nameParts.length - 1].length() - 1;
                String basePath = folderName.substring(0, basePathLength);
                holder.pathText.setText(videos.size() + "个 " + basePath);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFolderView((FolderViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // One row per directory in folderPaths.
            return folderPaths.size();
        }

        class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView pathText;

            public FolderViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.folder_tv);
                pathText = (TextView) itemView.findViewById(R.id.base_folder_tv);
            }
        }
    }
}
