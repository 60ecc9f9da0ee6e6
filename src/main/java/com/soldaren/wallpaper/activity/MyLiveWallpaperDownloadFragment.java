package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.list.DataList;
import com.soldaren.wallpaper.list.DataListObserver;
import com.soldaren.wallpaper.list.ListManager;
import com.soldaren.wallpaper.list.VideoList;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.utils.WallpaperBaseFragment;
import com.soldaren.wallpaper.utils.stats.StatsHelper;
import com.soldaren.wallpaper.video.VideoData;
import com.soldaren.wallpaper.video.VideoDetailActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 动态壁纸Fragment
 */
public class MyLiveWallpaperDownloadFragment extends WallpaperBaseFragment {

    private RecyclerView recyclerView;
    private MyLiveWallpaperDownloadAdapter adapter;
    private View emptyView;

    /**
     * Shared list instance read by the adapter and the observer; set to null in onDestroy, after
     * which the observer's identity check never matches.
     */
    private VideoList videoList;

    public static MyLiveWallpaperDownloadFragment newInstance() {
        Bundle args = new Bundle();

        MyLiveWallpaperDownloadFragment fragment = new MyLiveWallpaperDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by a fixed list id and cast to VideoList; onCreateView reads getCount on it
        // directly, so the lookup must return a list.
        videoList = (VideoList) ListManager.getInstance().getList(999999993);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylivewalpaperdownload, container, false);

        // list
        recyclerView = (RecyclerView) view.findViewById(R.id.list_rv);
        emptyView = view.findViewById(R.id.empty_prompt_rl);

        // The initial empty state is set once here; later changes reach the prompt only through
        // DataChangeObserver.
        if (videoList.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter = new MyLiveWallpaperDownloadAdapter(activity, videoList);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("name", "我的动态壁纸");
                StatsHelper.onEvent(activity, "CLICK_LIST_ITEM", datas);

                // position comes from the adapter's getLayoutPosition at click time, so it indexes
                // the list as it is currently laid out.
                if (videoList != null) {
                    VideoDetailActivity.launch(activity, videoList.getItem(position));
                }
            }
        });
        // The span count 3 is set here separately from the adapter's columnCount, which only sizes
        // the cells; the two must agree for cells to fill the width.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.empty_prompt_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen, then after 500 ms selects tab 1 of the main activity and
                // after 1000 ms tab 1 of the homepage fragment, so the outer tab switches before
                // the inner one; each static getInstance may return null, and that step is then
                // skipped.
                if (activity != null && getView() != null) {
                    activity.finish();
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NewMainActivity mainActivity = NewMainActivity.getInstance();
                            if (mainActivity != null) {
                                mainActivity.selectTab(1);
                            }
                        }
                    }, 500);

                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomepageFragment fragment = HomepageFragment.getInstance();
                            if (fragment != null) {
                                fragment.selectTab(1);
                            }
                        }
                    }, 1000);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onCreateView, so that adapter and emptyView already exist when
        // the cleanup loop below fires notifications.
        DataChangeObserver observer = new DataChangeObserver();
        videoList.registerObserver(observer);

        // 扫描sdcard上是否有本地动态壁纸文件被删掉了
        for (int i = 0; i < videoList.getCount(); i++) {
            // Checks for the file under the base directory plus the live wallpaper folder, using
            // only the name FileUtils.getFileName takes from the item's path; e.g. an item path
            // ending in clip.mp4 is looked up as that folder + "/clip.mp4".
            String path = FileUtils.getBaseDir() + App.liveWallpaperDir + "/"
                    + FileUtils.getFileName(videoList.getItem(i).path);
            if (!(new File(path)).exists()) {
                videoList.deleteItem(i);
                // Steps back so that index i is examined again, since after a deletion the
                // following item is expected in that slot; e.g. with items 0..3 and item 1
                // missing, the old item 2 is checked next as index 1.
                i--;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoList != null) {
            videoList = null;
        }
    }

    private class DataChangeObserver implements DataListObserver {
        @Override
        public void onDataChanged(DataList data, int status) {
            // The identity check filters out other lists and also every notification after
            // onDestroy has nulled videoList.
            if (data == videoList && adapter != null) {
                // On an empty list the prompt is shown; notifyDataSetChanged runs in both cases.
                if (videoList.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * RecyclerView adapter over the VideoList. Each cell's width is the screen width divided by
     * columnCount, and its height follows from aspectRatio. Item clicks are forwarded to an
     * AdapterView.OnItemClickListener with a null parent.
     */
    public static class MyLiveWallpaperDownloadAdapter
            extends RecyclerView.Adapter<MyLiveWallpaperDownloadAdapter.DownloadViewHolder> {
        private static final String TAG = "MyLiveWallpaperDownload";

        private Context context;
        private VideoList videoList;

        private int columnCount = 3; // 默认显示3列
        /**
         * Width divided by height, so the cells are taller than wide: 72 wide to 110 high.
         */
        private float aspectRatio = 72f/110f; // 图片显示的宽/高比

        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        private AdapterView.OnItemClickListener itemClickListener;

        public MyLiveWallpaperDownloadAdapter(Context context, VideoList list) {
            this.context = context;
            this.videoList = list;

            // RGB_565 decodes at two bytes per pixel with no alpha; EXACTLY scales the decoded
            // bitmap to the target view size; both caches are on, so repeat binds can hit memory.
            displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(App.imageDisplayer)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }

        /**
         * Must be positive, or the width division in bindItem throws ArithmeticException.
         */
        public void setColumnCount(int colNum) {
            this.columnCount = colNum;
        }

        public void setAspectRatio(float ratio) {
            this.aspectRatio = ratio;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public DownloadViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.item_mylistwallpaperdownload, null);
            return new DownloadViewHolder(v);
        }

        public void bindItem(final DownloadViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reads getLayoutPosition when the click happens rather than capturing
                        // position, so the index stays correct after the list shifts; the view id
                        // is passed as the id argument.
                        itemClickListener.onItemClick(null, v, holder.getLayoutPosition(),
                                v.getId());
                    }
                }
            });

            final VideoData data = videoList.getItem(position);
            // 如果pos位置的tag与data的网址一样，说明已经被加载过了
            if (holder.thumbView.getTag() != null
                    && holder.thumbView.getTag().equals(data.thumbUrl)) {
                Logger.d(TAG, "相同的tag position = "+position);
            } else {
                // The tag is set before the load starts, so a rebind during loading also counts as
                // already loaded.
                holder.thumbView.setTag(data.thumbUrl);

                // new推荐角标布局
                holder.newBadge.setVisibility((data.newFlag == 1) ? View.VISIBLE : View.GONE);

                // 根据图片的宽度来确定高度
                ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
                params.width = App.screenWidth / columnCount;
                // With a screen width of 1080 and 3 columns, width is 360 and height is 360 /
                // (72/110) = 550.
                params.height = (int) ((float) params.width / aspectRatio);
                holder.thumbView.setLayoutParams(params);

                Logger.d(TAG, "convert：thumb_url = " + data.thumbUrl);
                Logger.d(TAG, "convert：webp_url = " + data.webpUrl);

                // imageLoadListener handles a failure by retrying from the backup base URL.
                ImageLoader.getInstance().displayImage(data.thumbUrl, holder.thumbView, displayOptions, imageLoadListener);

                Logger.d(TAG, "convert：thumb_url = " + data.thumbUrl);
            }
        };

        @Override
        public int getItemCount() {
            return videoList.getCount();
        }

        @Override
        public void onBindViewHolder(final DownloadViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        class DownloadViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView thumbView;
            ImageView newBadge;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                thumbView = (SimpleDraweeView) itemView.findViewById(R.id.pic_iv);
                newBadge = (ImageView) itemView.findViewById(R.id.new_iv);
            }
        }

        private SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
            private String url;

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                this.url = imageUri;
            }

            @Override
            public void onLoadingFailed(final String imageUri, final View view, FailReason failReason) {
                if(imageUri == null || imageUri.startsWith("http://") == false){
                    return;
                }
                // The backup base comes from the online parameter "second_base_url", or from a
                // built-in default when that parameter is null.
                String newBaseUrl = StatsHelper.getOnlineParam(context, "second_base_url");
                if (newBaseUrl == null) {
                    newBaseUrl = "http://imgcdn.example";
                }

                Uri uri= null;
                try{
                    uri = Uri.parse(imageUri);
                } catch(Exception e){
                }

                if (uri != null) {
                    String uriPath = uri.getPath();

                    final String backupUrl = newBaseUrl + uriPath;

                    // The retry uses a listener without a failure handler, so a failed backup load
                    // is not retried again; a successful one tags the view so that the tag still
                    // matches data.thumbUrl in bindItem.
                    ImageLoader.getInstance().displayImage(backupUrl, (ImageView)view, displayOptions, new SimpleImageLoadingListener(){

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // On success the view is tagged with the original URI of the failed
                            // load.
                            if (view != null) {
                                view.setTag(imageUri);
                            }
                        }
                    });
                }
            }
        };
    }
}
