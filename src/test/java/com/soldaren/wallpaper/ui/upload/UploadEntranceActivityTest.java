package com.soldaren.wallpaper.ui.upload;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.stubserver.StubServer;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.UserPostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Upload: a logged-in user uploads a local picture with a tag and a description; the post then
 * shows in the user's own post list, read back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadEntranceActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // before the app loads its ServerConfig, which reads the server's address once
        StubServer.shared();
    }

    @Test
    public void uploadedPictureShowsInUsersPosts() throws Exception {
        WallpaperTestEnv.install();
        // as at the start (SplashActivity): the server's config, which names the upload host
        ServerConfig.getInstance().loadServerConfig();
        assertTrue("config loaded", waitFor(ServerConfig.getInstance()::isUpdateComplete));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] loggedIn = {false};
        WallpaperLoginUtils.getInstance().phoneLogin(host, "13800138000", new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                loggedIn[0] = true;
            }
        });
        assertTrue("logged in", waitFor(() -> loggedIn[0]));

        File picture = new File(host.getFilesDir(), "upload_test.jpg");
        ImageIO.write(new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        WallpaperData data = new WallpaperData();
        // a local picture as the local scan (ScanLocalDataTask) makes it: the uploader reads url
        data.localPath = picture.getPath();
        data.url = picture.getPath();
        UploadEntranceActivity.start(host, data, false);
        UploadEntranceActivity upload = Robolectric.buildActivity(UploadEntranceActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        RecyclerView tags = upload.findViewById(R.id.all_tag_rv);
        assertTrue("the tags show", waitFor(() -> {
            tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            tags.layout(0, 0, 1080, 1920);
            return tags.getAdapter().getItemCount() > 1 && tags.findViewHolderForAdapterPosition(0) != null;
        }));
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_tv).performClick();
        ((EditText) upload.findViewById(R.id.desc_et)).setText("上传测试");
        TextView submit = upload.findViewById(R.id.submit_tv);
        submit.performClick();
        assertTrue("the upload ends", waitFor(() -> submit.getText().toString().startsWith("上传成功")));

        UserData me = WallpaperLoginUtils.getInstance().getUserData();
        UserPostList posts = WallpaperListManager.getInstance().getUserPostList(me.getSuid(), me.getUtoken());
        posts.forceRetrieveData();
        assertTrue("the post is listed", waitFor(() -> {
            for (int i = 0; i < posts.getListSize(); i++) {
                if ("上传测试".equals(posts.getListData(i).getText())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void tagDeselectedFromItsChipStaysInTheGrid() throws Exception {
        WallpaperTestEnv.install();
        UploadEntranceActivity upload = Robolectric.buildActivity(UploadEntranceActivity.class).setup().get();
        RecyclerView tags = upload.findViewById(R.id.all_tag_rv);
        assertTrue("the tags show", waitFor(() -> layOut(tags).getAdapter().getItemCount() > 1
                && tags.findViewHolderForAdapterPosition(0) != null));
        int count = tags.getAdapter().getItemCount();
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_tv).performClick();
        RecyclerView chips = layOut(upload.findViewById(R.id.selected_tag_rv));
        chips.getChildAt(0).findViewById(R.id.delete_iv).performClick();

        assertEquals(count, layOut(tags).getAdapter().getItemCount());
        assertFalse(tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_tv).isSelected());
    }

    /** Lays a list out as a phone screen would. */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
