package com.soldaren.wallpaper.ui.local;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Local media: the videos a short-video app left in its cache folder are found by the scan and
 * listed on the local media screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataActivityTest {

    @Test
    public void videosInAShortVideoCacheFolderAreListed() throws Exception {
        WallpaperTestEnv.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), ScanLocalDataTask.SHORT_VIDEO_PATH_DY);
        folder.mkdirs();
        List<String> filled = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File video = new File(folder, "clip" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[1024 * (i + 1)]);
            }
            filled.add(video.getAbsolutePath());
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalDataActivity.class);
        intent.putExtra(LocalDataActivity.KEY_LOCAL_DATA_OPTION,
                new LocalDataOption().setDataType(LocalDataOption.DATA_TYPE_VIDEO));
        LocalDataActivity activity = Robolectric.buildActivity(LocalDataActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.root_list_fl).findViewById(R.id.list_rv);
        assertTrue("the scan lists the folder", waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        List<String> listed = new ArrayList<>();
        for (BaseData data : ((LocalDataAdapter) list.getAdapter()).getVideoDatas()) {
            listed.add(((VideoData) data).path);
        }
        assertTrue(listed.containsAll(filled));
        assertEquals(2, listed.size());

        assertFalse("the folder list opens only on a tap of the title", activity.findViewById(R.id.folder_pop_rl).isShown());
        activity.findViewById(R.id.title_back_iv).performClick();
        assertTrue("one back leaves the screen", activity.isFinishing());
    }

    @Test
    public void aListedVideoCarriesTheDateOfItsFile() throws Exception {
        WallpaperTestEnv.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), ScanLocalDataTask.SHORT_VIDEO_PATH_KS);
        folder.mkdirs();
        File video = new File(folder, "dated.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        Calendar modified = Calendar.getInstance();
        modified.clear();
        modified.set(2024, Calendar.MARCH, 5, 14, 30, 0);
        assertTrue(video.setLastModified(modified.getTimeInMillis()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalDataActivity.class);
        intent.putExtra(LocalDataActivity.KEY_LOCAL_DATA_OPTION,
                new LocalDataOption().setDataType(LocalDataOption.DATA_TYPE_VIDEO));
        LocalDataActivity activity = Robolectric.buildActivity(LocalDataActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.root_list_fl).findViewById(R.id.list_rv);
        assertTrue("the scan lists the video", waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        VideoData listed = (VideoData) ((LocalDataAdapter) list.getAdapter()).getVideoDatas().get(0);
        assertEquals(video.getAbsolutePath(), listed.path);
        assertEquals("2024-03-05 14:30:00", listed.upload_date);
    }
}
