/*
 * Shows a list of recommended apps fetched from a configurable URL, with each row offering to open
 * or install its app, plus an optional header of video-template shortcuts. onCreateView builds the
 * list and the loading and fail layouts, then calls loadAppList. That method fetches and parses
 * JSON on a network thread and posts either the list or a failure to a main-looper Handler. The
 * handler swaps in appList and refreshes the adapter, or shows the fail layout, whose click starts
 * a retry. onResume, onPause and setUserVisibleHint only track visibility for logging.
 */
package com.soldaren.wallpaper.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.Request;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.data.api.service.converter.ByteConverter;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.AppData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.MarketInstallUtils;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "RecommendFragment";
    private ListView appListView;
    /**
     * Stays null until the first successful load, and the adapter reports zero rows while it is
     * null; only the main-thread handler replaces it, with a whole new list.
     */
    private List<AppData> appList;
    private AppAdapter adapter;
    private MainTitleViewController titleViewController;

    /**
     * Set only when the fragment is resumed and its user-visible hint is true; the lifecycle
     * methods below only log when it changes.
     */
    private boolean isVisibleToUser;

    /**
     * Passes an empty arguments bundle; nothing in this class reads arguments.
     */
    public static RecommendFragment newInstance() {
        Bundle bundle = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.wallpaperdd_fragment_recommend, container, false);
        View titleViewLayout = rootView.findViewById(R.id.title_view);
        appListView = rootView.findViewById(R.id.app_list);
        // The controller is kept if it still exists; onDestroyView destroys and nulls it, so a
        // recreated view gets a new one.
        if (titleViewController == null) {
            titleViewController = new MainTitleViewController();
        }
        titleViewController.initView(mActivity, titleViewLayout);
        // 是否显示具体功能模板
        if (VideoTemplateComponent.Ins.service().showAETemp()) {
            appListView.addHeaderView(createHeaderView());
        }
        adapter = new AppAdapter();
        appListView.setAdapter(adapter);

        // These layouts must be assigned before loadAppList runs, because its handler toggles them
        // when the result arrives.
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        failLayout = rootView.findViewById(R.id.fail_layout);
        failLayout.setOnClickListener(this);
        loadingLayout.setVisibility(View.VISIBLE);
        loadAppList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (titleViewController != null) {
            titleViewController.destroy();
            titleViewController = null;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the fail layout restarts the fetch and swaps the fail layout for the loading
        // layout until the handler reports back.
        switch (view.getId()) {
            case R.id.fail_layout:
                loadAppList();
                loadingLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    LinearLayout loadingLayout;
    LinearLayout failLayout;

    /**
     * Reads appList directly, so it only sees a new list after the handler assigns it and calls
     * notifyDataSetChanged.
     */
    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appList == null ? 0 : appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList == null ? null : appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but every view and the click listener are set again, so a
            // reused row never keeps the previous app's label or action.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.wallpaperdd_listitem_app, parent, false);
            }
            ImageView icon = convertView.findViewById(R.id.ad_icon);
            TextView name = convertView.findViewById(R.id.app_name);
            TextView des = convertView.findViewById(R.id.des);
            TextView install_btn = convertView.findViewById(R.id.btn_install);
            AppData appData = appList.get(position);
            // The label reflects install state when the row is bound; the click handler checks
            // again because the app may be installed or removed after the row was drawn.
            if (CommonUtils.isAppInstalled(appData.pkg)) {
                install_btn.setText("打开");
                install_btn.setSelected(true);
            } else {
                install_btn.setText("安装");
                install_btn.setSelected(false);
            }
            install_btn.setOnClickListener((v) -> {
                if (CommonUtils.isAppInstalled(appData.pkg)) {
                    UmengEvent.logRecommendAppClick(appData.name, "open");
                    CommonUtils.openApp(mActivity, appData.pkg);
                } else {
                    UmengEvent.logRecommendAppClick(appData.name, "install");
                    MarketInstallUtils.setInstallSrc(appData.pkg, MarketInstallUtils.Install_SRC.feedad);
                    // The install source is recorded before the market or download attempt, and a
                    // false return shows a short toast.
                    if (!MarketInstallUtils.marketAndDownloadInstall(appData.pkg, appData.url, appData.name)) {
                        ToastUtils.showShort("下载失败");
                    }
                }
            });
            // The same stub drawable appears while loading, for an empty URL and on failure;
            // images are cached in memory and on disk.
            ImageLoader.getInstance().displayImage(appData.pic,
                    icon,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.wallpaperdd_ic_stub)
                            .showImageForEmptyUri(R.drawable.wallpaperdd_ic_stub)
                            .showImageOnFail(R.drawable.wallpaperdd_ic_stub)
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .build());
            name.setText(appData.name);
            des.setText(appData.des);
            return convertView;
        }
    }

    /**
     * Message codes for the handler below: 1 carries the parsed list in obj, and 2 carries
     * nothing.
     */
    private final int MSG_APP_LIST_LOADED = 1;
    private final int MSG_APP_LIST_FAILED = 2;

    /**
     * Bound to the main looper, so the view changes below run on the UI thread no matter which
     * thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_APP_LIST_LOADED:
                    // obj is the List built by Gson in loadAppList.
                    appList = (List<AppData>) msg.obj;
                    adapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.GONE);
                    break;
                case MSG_APP_LIST_FAILED:
                    loadingLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the whole fetch and parse on the networkIO executor, then reports through the handler;
     * each call starts an independent request.
     */
    private void loadAppList() {
        AppExecutors.getInstance().networkIO().execute(() -> {
            DDLog.d(TAG, "getappListData");
            // The URL comes from the server config key dd_app_wall_url, falling back to a built-in
            // default when ConvertUtils yields none.
            String apps_data_url = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("dd_app_wall_url"),
                    "http://apps.example/baby/cartoon.php?act=recapp&appid=1003");
            // A gzip GET with 20-second connect and read timeouts that returns raw bytes and runs
            // synchronously on this background thread.
            ApiResponse<byte[]> response = HttpCall.<byte[]>create(new Request.Builder()
                    .get()
                    .gzip()
                    .url(apps_data_url)
                    .connectTimeout(20000)
                    .readTimeout(20000)
                    .converter(ByteConverter.Raw_Ins)
                    .build())
                    .execute();
            if (response.isSucceed()) {
                try {
                    // The bytes are decoded with the platform default charset.
                    String appData = new String(response.getData());
                    JSONTokener jsonTokener = new JSONTokener(appData);
                    JSONObject wholeObject = null;
                    try {
                        // On a JSONException, wholeObject stays null and the code ends in the
                        // failure message; a top-level value that is not an object throws
                        // ClassCastException, which the outer catch handles.
                        wholeObject = (JSONObject) jsonTokener.nextValue();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String dataArrayString = null;
                    if (wholeObject != null) {
                        // If list is absent or not an array, optJSONArray returns null and
                        // toString throws, so the outer catch sends this to the failure path.
                        dataArrayString = wholeObject.optJSONArray("list").toString();
                    }
                    if (!StringUtils.isEmpty(dataArrayString)) {
                        // Gson turns the array text into a List of AppData, using the type
                        // supplied by AppListTypeToken.
                        List<AppData> loadedList = new Gson().fromJson(dataArrayString, new AppListTypeToken().getType());
                        if (loadedList != null) {
                            DDLog.d(TAG, "app list size:" + loadedList.size());
                            // The early return keeps the failure message below from also being
                            // sent after a success.
                            handler.obtainMessage(MSG_APP_LIST_LOADED, loadedList).sendToTarget();
                            return;
                        } else {
                            DDLog.w(TAG, "app list is null");
                        }
                    }
                } catch (Exception e) {
                    DDLog.printStackTrace(e);
                }
            }
            // Reached after a failed request, any parse exception, an empty array string or a null
            // list.
            DDLog.d(TAG, "get app list fail");
            handler.sendEmptyMessage(MSG_APP_LIST_FAILED);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared only if it was set, so repeated pauses log once.
        if (isVisibleToUser) {
            isVisibleToUser = false;
            DDLog.d("visible", "ChildLearnFrag invisible");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment counts as visible only when resumed while its user-visible hint is true.
        if (getUserVisibleHint()) {
            isVisibleToUser = true;
            DDLog.d("visible", "ChildLearnFrag visible");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards hint changes into onResume or onPause, including their super calls; the hint
        // becoming false, or turning true before the fragment is resumed, routes to onPause.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * Inflated without a parent, then given to addHeaderView, which supplies the list's layout
     * params.
     */
    private View createHeaderView() {
        View view = View.inflate(mActivity, R.layout.wallpaperdd_fragment_recommend_header, null);
        // 动态模板
        View aeTemplateView = view.findViewById(R.id.aetemp_iv);
        aeTemplateView.setOnClickListener(v -> {
            UmengEvent.logAETempRecommendClick();
            VideoTemplateComponent.Ins.service().startAETempActivity(mActivity);
        });
        // 照片转视频
        View pictoVideoView = view.findViewById(R.id.pictovideo_iv);
        // Passes this fragment, wrapped in an AETempReadyCallback, to
        // SlideLanSongUtils.Ins.checkAETempReady along with the activity.
        pictoVideoView.setOnClickListener(v -> SlideLanSongUtils.Ins.checkAETempReady(
                mActivity,
                new AETempReadyCallback(this)));

        return view;
    }
}
