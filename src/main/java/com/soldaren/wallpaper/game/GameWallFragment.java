/*
 * A fragment showing a scrolling game list backed by a GameList, switching between loading, failed
 * and list views as the list reports progress. onCreate builds the list and image options.
 * onCreateView inflates the layout, registers this fragment as listener and starts the first load.
 * The inner adapter reads the list by position on each getView and requests the next page when the
 * last row is shown. onDestroyView unregisters the listener before tearing down views; static
 * accessors expose the list and position to outside code.
 */
package com.soldaren.wallpaper.game;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.GameList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.utils.RoundedImageView;
import com.umeng.analytics.MobclickAgent;


public class GameWallFragment extends Fragment implements GameListListener {
    private View rootView;
    private RelativeLayout loadingView;
    private RelativeLayout loadFailedView;

    private ListView listView;
    private GameListAdapter adapter;

    private static final String TAG = GameWallFragment.class.getSimpleName();

    private GameList gameList;
    private int listPosition = 0;

    private DisplayImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One list per fragment instance, created before any view exists so onCreateView can load
        // it at once.
        gameList = new GameList(WallpaperListManager.LID_GAME_LIST);

        // Icons are cached on disk but not in memory, and decoded as RGB_565 at 2 bytes per pixel
        // instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after onDestroyView, which already unregistered the listener from this list.
        gameList = null;
        imageOptions = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (gameList != null) {
            // Unregistering comes before the view fields are nulled, so later list messages are
            // not routed to this fragment.
            gameList.setListener((GameListListener) null);
        }

        adapter = null;
        loadingView = null;
        loadFailedView = null;

        recycleViewTree(rootView);
        rootView = null;
        System.gc();
    }

    /**
     * Depth-first teardown: background callbacks are cleared, children detached, and AdapterView
     * skipped since it rejects removeAllViews. v must be non-null; here it is the rootView set in
     * onCreateView.
     */
    private void recycleViewTree(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                recycleViewTree(((ViewGroup) v).getChildAt(i));
            ((ViewGroup) v).removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_game_listview, container, false);
        listView = (ListView) rootView.findViewById(R.id.wallpaperdd_game_list_view);
        adapter = new GameListAdapter();
        listView.setAdapter(adapter);

        loadingView = (RelativeLayout) rootView.findViewById(R.id.wallpaperdd_game_loading);
        loadFailedView = (RelativeLayout) rootView.findViewById(R.id.wallpaperdd_game_load_failed);
        // Tapping the failure panel goes to a retry listener that is given this fragment.
        loadFailedView.setOnClickListener(new GameRetryClickListener(this));

        // Registered before loading starts so messages from this load are delivered here.
        gameList.setListener(this);
        gameList.loadList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the position to 0; setListPosition is the only other writer in this
        // class.
        listPosition = 0;

        MobclickAgent.onPageStart("GamePage");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("GamePage");
    }

    @Override
    public void onGameListChanged(GameList list, int message) {
        // Begin-load shows only the spinner, and failure shows only the failure panel. Any other
        // message is treated as new data: the spinner is gone, the list is visible and the adapter
        // is refreshed.
        if (message == MelnodexList.MESSAGE_BEGIN_LOAD_LIST) {
            AppLog.log(TAG, "MESSAGE_BEGIN_LOAD_LIST received.");
            listView.setVisibility(View.INVISIBLE);
            loadFailedView.setVisibility(View.INVISIBLE);
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
            return;
        } else if (message == MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA) { // 获取数据失败
            AppLog.log(TAG, "MESSAGE_FAIL_RETRIEVE_DATA received.");
            loadingView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            loadFailedView.setVisibility(View.VISIBLE);
            return;
        }

        AppLog.log(TAG, "other list message received.");
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        AppLog.log(TAG, "onListUpdate, game list size = " + list.size());

        // Makes the ListView call getCount and getView again against the list's current size.
        adapter.notifyDataSetChanged();
    }

    public class GameListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Gives 0 once onDestroy has nulled the list.
            int size = getGameList(GameWallFragment.this) == null ? 0 : getGameList(GameWallFragment.this).size();
            return size;
        }

        @Override
        public Object getItem(int i) {
            // getView reads games by position straight from the list, so item and id are never
            // consulted there.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            GameInfo ginfo;

            View view = convertView;

            // 显示到最后一项时加载更多
            if (i == getGameList(GameWallFragment.this).size() - 1) {
                if (!getGameList(GameWallFragment.this).isLoading() && getGameList(GameWallFragment.this).hasMore()) {
                    getGameList(GameWallFragment.this).loadList();
                }
            }

            if (i < getGameList(GameWallFragment.this).size()) {
                // A recycled view is reused only if it carries the game-row tag; otherwise a fresh
                // row is inflated and tagged.
                if (view == null || !"game_item_view".equalsIgnoreCase((String) view.getTag())) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaperdd_game_list_item, parent, false);
                    view.setTag("game_item_view");
                }

                ginfo = getGameList(GameWallFragment.this).getGame(i);
            } else {
                // Positions past the list size produce no view.
                view = null;
                ginfo = null;
                return view;
            }

            TextView tv = (TextView) view.findViewById(R.id.wallpaperdd_game_serial_no_text);
            // Rows are numbered from 1, so position 0 shows 1.
            tv.setText(String.valueOf(i+1));

            if (ginfo != null) {
                tv = (TextView) view.findViewById(R.id.wallpaperdd_game_name);
                tv.setText(ginfo.name);

                tv = (TextView) view.findViewById(R.id.wallpaperdd_game_intro_text);
                tv.setText(ginfo.intro);

                tv = (TextView) view.findViewById(R.id.wallpaperdd_game_detail_text);
                tv.setText(ginfo.detail);

                RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.wallpaperdd_game_icon);
                imageView.setBackgroundResource(R.drawable.background);
                imageView.setRoundBackground(true);
                // An 8 dp radius converted to pixels, e.g. 24 px at a display density of 3.
                imageView.setCornerRadius((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics()));
                imageView.setBorderWidth(0);
                imageView.setBorderColor(Color.DKGRAY);
                ImageLoader.getInstance().displayImage(ginfo.iconUrl, imageView, imageOptions);

                // Only the icon at position 1 is clickable. Every other row clears the listener
                // and clickability, because a recycled view may still hold the listener from
                // position 1.
                if (i == 1) {
                    imageView.setOnClickListener(new GameIconClickListener(this));
                } else {
                    imageView.setOnClickListener(null);
                    imageView.setClickable(false);
                }

                Button btn = (Button) view.findViewById(R.id.wallpaperdd_game_play_btn);
                // A new play listener bound to this row's game replaces whatever a recycled view
                // held.
                btn.setOnClickListener(new GamePlayClickListener(this, ginfo));
            }

            return view;
        }
    }

    /**
     * Returns the value it stored.
     */
    public static int setListPosition(GameWallFragment act, int pos) {
        act.listPosition = pos;
        return pos;
    }

    public static GameList getGameList(GameWallFragment act) {
        return act.gameList;
    }

    public static int getListPosition(GameWallFragment act) {
        return act.listPosition;
    }
}
