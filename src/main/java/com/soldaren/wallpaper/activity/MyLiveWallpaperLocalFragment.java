/*
 * Lists the video files recorded in the device's MediaStore as a three-column grid, and tapping
 * one opens VideoDetailActivity for it. Once the activity is created, a background MediaScanThread
 * queries external video entries sorted by title and builds VideoData objects. It posts them to a
 * main-looper Handler, which replaces the contents of the list shared with the adapter and
 * refreshes the grid. The nested adapter sizes each cell from the screen width and an aspect ratio
 * and forwards clicks with the current layout position.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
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
import com.soldaren.wallpaper.utils.WallpaperBaseFragment;
import com.soldaren.wallpaper.utils.stats.StatsHelper;
import com.soldaren.wallpaper.video.VideoData;
import com.soldaren.wallpaper.video.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地动态壁纸Fragment
 */
public class MyLiveWallpaperLocalFragment extends WallpaperBaseFragment {

    private RecyclerView recyclerView;
    private MyLiveWallpaperLocalAdapter adapter;

    /**
     * Filled on the UI thread from MediaScanThread's results and read by the adapter, which holds
     * this same list instance.
     */
    private List<VideoData> videoList = null;

    public static MyLiveWallpaperLocalFragment newInstance() {
        Bundle args = new Bundle();

        MyLiveWallpaperLocalFragment fragment = new MyLiveWallpaperLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; the adapter, the click listener and the handler all
        // work on this same object.
        videoList = new ArrayList<VideoData>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylivewallpaperlocal, container, false);

        // list
        recyclerView = (RecyclerView) view.findViewById(R.id.list_rv);

        // The adapter keeps a reference to this list, not a copy, so the handler's in-place refill
        // is what the grid shows after notifyDataSetChanged.
        adapter = new MyLiveWallpaperLocalAdapter(activity, videoList);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (videoList != null) {
                    // position comes from getLayoutPosition at click time and indexes the shared
                    // list directly.
                    VideoDetailActivity.launch(activity, videoList.get(position));
                }
            }
        });
        // The span count here is independent of the adapter's columnCount, which only sets the
        // cell size; both are 3.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The scan reads the fragment's activity field inside the thread, so it starts only once
        // that is set; every call starts a new thread.
        new MediaScanThread().start();
    }

    /**
     * Runs the MediaStore query off the UI thread and hands the result to handler as a fresh list,
     * never touching videoList itself.
     */
    private class MediaScanThread extends Thread{
        public final String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA
        };

        public void run() {
            String status = Environment.getExternalStorageState();
            // With storage not mounted, nothing is posted and the grid stays as it was, empty on
            // first load.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // A null projection returns all columns; the sort by TITLE has no direction, so it
                // is ascending.
                Cursor cursor =  activity.getApplicationContext().getContentResolver()
                        .query(uri, null, null, null, MediaStore.Video.Media.TITLE);

                // A null cursor also ends the scan without a message.
                if (cursor != null) {
                    List<VideoData> scanned = new ArrayList<VideoData>();
                    // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                    // loop does not run and an empty list is posted, which clears the grid.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.TITLE));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DATA));
                        // Read as long and cast to int when stored; sizes above Integer.MAX_VALUE
                        // bytes wrap around to a wrong value.
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.SIZE));
                        // DURATION is read with getInt and widened to long, then narrowed again
                        // below.
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DURATION));

                        VideoData v = new VideoData();
                        v.title = title;
                        v.path = path;
                        v.size = (int)size;
                        v.duration = (int)duration;
                        scanned.add(v);

                        cursor.moveToNext();
                    }

                    cursor.close();
                    // Message code 1 carries the list to the main looper; handleMessage does not
                    // look at the code, only at the object type.
                    handler.obtainMessage(1, scanned).sendToTarget();
                }
            }
        }
    }

    /**
     * Bound to the main looper, so the list swap and adapter refresh run on the UI thread, where
     * RecyclerView reads the list.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only a List payload replaces the data; any other message still reaches the notify
            // below.
            if (msg.obj instanceof List && videoList != null) {
                @SuppressWarnings("unchecked")
                List<VideoData> scanned = (List<VideoData>) msg.obj;
                // Clear and addAll keep the instance the adapter holds; assigning a new list here
                // would leave the adapter on the old one.
                videoList.clear();
                videoList.addAll(scanned);
            }

            // adapter is null if a result arrives before onCreateView has run, and the refresh is
            // then skipped.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * RecyclerView adapter over a plain List of VideoData. Each cell's width is the screen width
     * divided by columnCount, and its height is that width divided by aspectRatio. Clicks go to an
     * AdapterView.OnItemClickListener with a null parent.
     */
    public static class MyLiveWallpaperLocalAdapter
            extends RecyclerView.Adapter<MyLiveWallpaperLocalAdapter.LocalViewHolder> {
        private static final String TAG = "MyLiveWallpaperDownload";

        private Context context;
        private List<VideoData> videoList;

        private int columnCount = 3; // 默认显示3列
        private float aspectRatio = 72f/110f; // 图片显示的宽/高比

        private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        private AdapterView.OnItemClickListener itemClickListener;

        public MyLiveWallpaperLocalAdapter(Context context, List<VideoData> list) {
            this.context = context;
            this.videoList = list;

            // RGB_565 uses two bytes per pixel with no alpha, and EXACTLY scales decoded bitmaps
            // to the view size; memory and disk caching are both enabled.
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

        public LocalViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.item_mylistwallpaperdownload, null);
            return new LocalViewHolder(v);
        }

        public void bindItem(final LocalViewHolder holder, final int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read from getLayoutPosition when tapped, not captured at
                        // bind time, so it reflects the current layout; the view id is passed as
                        // the id.
                        itemClickListener.onItemClick(null, v, holder.getLayoutPosition(),
                                v.getId());
                    }
                }
            });

            final VideoData data = videoList.get(position);
            // 如果pos位置的tag与data的网址一样，说明已经被加载过了
            if (holder.thumbView.getTag() != null
                    && holder.thumbView.getTag().equals(data.thumbUrl)) {
                Logger.d(TAG, "相同的tag position = "+position);
            } else {
                holder.thumbView.setTag(data.thumbUrl);

                // new推荐角标布局
                holder.newBadge.setVisibility((data.newFlag == 1) ? View.VISIBLE : View.GONE);

                // 根据图片的宽度来确定高度
                ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
                params.width = App.screenWidth / columnCount;
                // For a screen width of 1080 and 3 columns, width is 360 and height is 360 /
                // (72/110) = 550.
                params.height = (int) ((float) params.width / aspectRatio);
                holder.thumbView.setLayoutParams(params);

                Logger.d(TAG, "convert：thumb_url = " + data.thumbUrl);
                Logger.d(TAG, "convert：webp_url = " + data.webpUrl);
            }
        };

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        @Override
        public void onBindViewHolder(final LocalViewHolder holder, final int position) {
            bindItem(holder, position);
        }

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        class LocalViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView thumbView;
            ImageView newBadge;

            public LocalViewHolder(View itemView) {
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

                    ImageLoader.getInstance().displayImage(backupUrl, (ImageView)view, displayOptions, new SimpleImageLoadingListener(){

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (view != null) {
                                view.setTag(url);
                            }
                        }
                    });
                }
            }
        };
    }
}
