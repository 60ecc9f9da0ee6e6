package com.soldaren.wallpaper.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.stubserver.StubServer;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the wallpaper tests share: the server stand-in, a device on Wi-Fi with storage mounted and
 * granted, FileDownloader's download service run when the app binds it, and the system's live
 * wallpaper picker, played by the test: it answers WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
 * and, when confirmed, makes the component the app asked for the wallpaper and returns RESULT_OK.
 */
public final class WallpaperTestEnv {
    private static final ComponentName PICKER = new ComponentName("com.android.wallpaper.livepicker",
            "com.android.wallpaper.livepicker.LiveWallpaperChange");

    private WallpaperTestEnv() {
    }

    public static void install() throws Exception {
        StubServer.shared();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(PICKER);
        IntentFilter pickerFilter = new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        pickerFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(PICKER, pickerFilter);
        // The system starts FileDownloader's download service (declared in the manifest) once the app binds it.
        Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(), new Binder() {
            private IBinder service;

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                if (service == null) {
                    // its own process has its own message flow: the app's keeps its receiver
                    MessageSnapshotFlow.MessageReceiver appReceiver = ReflectionHelpers.getField(MessageSnapshotFlow.getImpl(), "receiver");
                    service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, download).create().get().onBind(download);
                    MessageSnapshotFlow.getImpl().setReceiver(appReceiver);
                }
                return service.queryLocalInterface(descriptor);
            }
        });
    }

    /** Taps the item at position in a list page (a live wallpaper list when video), returns the detail it opens. */
    public static WpDetailActivity openDetail(boolean video, int listId, int position) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, WallpaperListFragment.newInstance(video, listId, "最热", "test")).commitNow();
        RecyclerView list = host.findViewById(R.id.list_rv);
        assertTrue("the list page shows items", waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        }));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        WpDetailActivity detail = Robolectric.buildActivity(WpDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Thread.sleep(600);
        return detail;
    }

    /** Runs the main looper (and real time, for the network threads) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The first item of a server list that is not an original, loaded through the list manager. */
    @SuppressWarnings("unchecked")
    public static <T extends BaseData> T firstFree(int listId) throws InterruptedException {
        MelnodexList<BaseData> list = WallpaperListManager.getInstance().getWallpaperList(listId);
        list.retrieveData();
        assertTrue("list " + listId + " loads", waitFor(() -> list.getListSize() > 0));
        for (int i = 0; i < list.getListSize(); i++) {
            BaseData data = list.getListData(i);
            boolean original = data instanceof VideoData ? ((VideoData) data).original : ((WallpaperData) data).original;
            if (!original) {
                return (T) data;
            }
        }
        throw new AssertionError("list " + listId + " has only originals");
    }

    /** Puts the item's file where an earlier download would have left it (bytes from the server). */
    public static String downloaded(BaseData data) throws Exception {
        String url = data instanceof VideoData ? ((VideoData) data).url : ((WallpaperData) data).url;
        String path = data instanceof VideoData ? CommonUtils.getVideoStoragePath(url) : CommonUtils.getImageStoragePath(url);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (data instanceof VideoData) {
            ((VideoData) data).path = path;
        } else {
            ((WallpaperData) data).localPath = path;
        }
        return path;
    }

    /**
     * Answers the plugin prompts ("安装插件", then "试用") by trying without the plugin, until the
     * activity asks the system picker.
     */
    public static void trySetUpWithoutPlugin(Activity activity) throws InterruptedException {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.try_set_up_tv) != null) {
                dialog.findViewById(R.id.try_set_up_tv).performClick();
            }
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
    }

    /** Confirms the picker the activity started; returns the component that was set, or null. */
    public static ComponentName confirmPicker(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(request.intent.getAction())) {
            return null;
        }
        ComponentName component = request.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(activity).setWallpaperComponent(component);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return component;
    }
}
