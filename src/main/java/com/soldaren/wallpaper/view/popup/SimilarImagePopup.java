/*
 * Loads a paged search list of images similar to a named picture and shows them as thumbnails with
 * titles, in a popup as tall as the screen minus translate_y. The popup is the list's listener.
 * onListUpdate turns each update into a message on a main-looper handler, which toggles the
 * progress bar, empty view and list and refreshes the adapter. The adapter asks for the next page
 * when the last row is drawn, and tapping a thumbnail opens the detail screen at that position.
 * onDestroy detaches the listener and drops pending messages.
 */
package com.soldaren.wallpaper.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchWallpaperList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.old.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

public class SimilarImagePopup extends PopupWindow implements
        IMelnodexListListener {
    private static final String TAG = SimilarImagePopup.class.getSimpleName();
    /**
     * The what code for list update messages; onDestroy removes any pending ones.
     */
    private final int MSG_LIST_UPDATE = 3577;
    private Context context;

    private ListView listView;

    private View emptyView;

    private ProgressBar loadingProgress;

    private SimilarImageAdapter adapter;

    private View contentView;

    /**
     * Null when SearchWallpaperList construction threw. The handler, the adapter's getCount and
     * getList all allow for that.
     */
    private SearchWallpaperList searchList;

    private Handler handler;

    /**
     * Passed on to WallpaperActivity_V2.start when a thumbnail is tapped.
     */
    protected boolean mSexy;

    public WallpaperList getList() {
        return searchList;
    }

    public SimilarImagePopup(Context context, String pic_name, int translate_y, boolean sexy) {
        super(context);

        // Created first, so it exists before the list listener is set further down. It runs on the
        // main looper, so every view change here happens on the UI thread, whatever thread reports
        // the update.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive while there is no list are ignored.
                if (searchList == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_LIST_UPDATE:
                        // arg1 carries the MelnodexList update type passed to onListUpdate.
                        int update_type = msg.arg1;
                        switch (update_type) {
                            case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA:
                                // Acts only while a load is showing progress. After a failure,
                                // neither the list nor the empty view is left visible.
                                if (loadingProgress.getVisibility() == View.VISIBLE) {
                                    loadingProgress.setVisibility(View.INVISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.INVISIBLE);
                                }
                                break;
                            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA:
                            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
                                DDLog.d(TAG, "list update success.");
                                // The refresh runs only while the progress bar is visible, as set
                                // by BEGIN_LOAD_LIST or by a first load; an update arriving with
                                // it hidden changes no view.
                                if (loadingProgress.getVisibility() == View.VISIBLE) {
                                    DDLog.d(TAG, "show grid view.");
                                    loadingProgress.setVisibility(View.INVISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                    // A finished load with zero items also shows the empty view.
                                    if (searchList != null && searchList.getListSize() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case MelnodexList.MESSAGE_BEGIN_LOAD_LIST:
                                // 在底部居中显示加载进度
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                );
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                // These params replace the progress bar's layout params, so it
                                // stays at the bottom centre for all later loads too.
                                loadingProgress.setLayoutParams(params);
                                loadingProgress.setPadding(0, 0, 0, 30);
                                loadingProgress.setVisibility(View.VISIBLE);

                                emptyView.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        this.context = context;
        this.mSexy = sexy;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                R.layout.wallpaperdd_popup_similar_image_panel, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height is the screen height less translate_y, for example 1920 - 300 = 1620 px.
        setHeight(ScreenUtils.getScreenHeight() - translate_y);

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.wallpaperdd_translucent)));

        // Touches that no child consumes close the popup on the first event.
        contentView.setOnTouchListener((view, event) -> {
            dismiss();
            return true;
        });
        listView = (ListView) contentView
                .findViewById(R.id.similar_image_listview);
        // A failed construction is only printed. searchList then stays null, and the views set up
        // below are never assigned.
        try {
            searchList = new SearchWallpaperList(pic_name, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (searchList != null) {
            searchList.setSearchSource("similar_pic");
            searchList.setListener(this);
            WallpaperListManager.getInstance().setCurrentSearchList(
                    searchList);
            loadingProgress = (ProgressBar) contentView
                    .findViewById(R.id.similar_image_list_loading_progress);
            emptyView = contentView.findViewById(R.id.similar_image_list_empty);
            adapter = new SimilarImageAdapter();
            listView.setAdapter(adapter);

            // An empty list starts a fetch with the list hidden behind the progress bar; a list
            // that already has items shows them at once.
            if (searchList.getListSize() == 0) {
                loadingProgress.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                searchList.retrieveData();
            } else {
                loadingProgress.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Detaches from the list first so no new updates arrive, then removes queued update messages
     * before dropping the handler.
     */
    public void onDestroy() {
        if (searchList != null) {
            searchList.setListener(null);
        }
        searchList = null;
        handler.removeMessages(MSG_LIST_UPDATE);
        handler = null;
        adapter = null;
        listView = null;
        contentView = null;
        context = null;
    }

    /**
     * Rows come straight from searchList by position. getItem and getItemId are stubs, so item
     * lookups through the ListView yield null and 0.
     */
    public class SimilarImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (searchList == null) {
                return 0;
            }
            // Read on every call, so a list swapped in by setKeywords shows after
            // notifyDataSetChanged.
            return searchList.getListSize();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (searchList == null) {
                return convertView;
            }
            View item;

            // 如果滑动到列表的最后一项，滑出屏幕要回收之前，继续加载更多数据
            // 保证listview滑出屏幕不会出现空
            if (position == getCount() - 1) {
                // load next page
                DDLog.d(TAG, "reach bottom of the gridview.");
                // Drawing the last row requests the next page unless a fetch is running or no more
                // data exists. For example, with 20 items, drawing position 19 asks for more.
                if (!searchList.isRetrieving() && searchList.hasMoreData()) {
                    DDLog.d(TAG, "load more data.");
                    searchList.retrieveData();
                }
            }

            // 获取合适的convertView
            if (convertView != null && ("similar_pic_thumb").equals(convertView.getTag())) {
                // A convertView is reused only when it carries the row tag set in the else branch.
                item = convertView;
            } else {
                item = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_similar_image_listitem_layout,
                        parent, false);
                item.setTag("similar_pic_thumb");
            }
            ImageView pic = (ImageView) item.findViewById(R.id.similar_pic_imageview);

            // A reused row whose image view tag already equals this item's thumblink is returned
            // untouched, skipping the image load, the click listener and the title.
            if (item == convertView) {
                String tag = (String) pic.getTag();
                WallpaperData data = ((WallpaperData) searchList.getListData(position));
                if (data != null && tag != null && tag.equals(data.thumblink)) {
                    return item;
                }
            }

            WallpaperData wallpaperData = ((WallpaperData) searchList.getListData(position));
            ImageLoaderUtils.displayListImage(wallpaperData == null ? null : wallpaperData.thumblink, pic);

            // Opens the detail screen on this list's ID at the tapped position.
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转页面，显示图片
                    WallpaperActivity_V2.start(context,
                            searchList.getListID(), position, null,
                            null, null, mSexy);
                }
            });
            TextView title = (TextView) item
                    .findViewById(R.id.similar_pic_title);
            // A null item leaves the title as it was.
            if (wallpaperData != null) {
                title.setText(wallpaperData.getName());
            }
            return item;
        }
    }

    @Override
    public void onListUpdate(MelnodexList list, int update_type) {
        // Reads the field once, so a handler cleared by onDestroy between the check and the send
        // cannot cause a null dereference.
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(MSG_LIST_UPDATE, update_type,
                    0);
            DDLog.d(TAG, "CategoryListActivity:onListUpdate");
            h.sendMessage(msg);
        }
    }


    /**
     * Replaces the search with a list for new keywords. It needs the views and adapter the
     * constructor sets up, which exist only if the first list was created. If the new list's
     * construction throws, searchList keeps the old list, which is then re-attached as listener
     * target below.
     */
    public void setKeywords(String keywords) {
        if (searchList != null) {
            searchList.setListener(null);
        }
        try {
            searchList = new SearchWallpaperList(keywords, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (searchList != null) {
            searchList.setListener(this);
            WallpaperListManager.getInstance().setCurrentSearchList(
                    searchList);
            if (searchList.getListSize() == 0) {
                loadingProgress.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                searchList.retrieveData();
            } else {
                loadingProgress.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }

            // Makes the adapter read the new list's size now, even before its first page arrives.
            adapter.notifyDataSetChanged();
        }
    }


}
