package com.soldaren.wallpaper.list;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListTest {

    @Test
    public void nextPageAppendsAndASecondLoadIsServedFromTheCache() throws Exception {
        AccountTestEnv.install();
        WallpaperList list = new WallpaperList(20001); // newest pictures, 18 on the server
        list.setPageSize(5);
        list.retrieveData();
        assertTrue(waitFor(() -> list.getListSize() == 5));
        assertTrue(list.isFromNet() && list.hasMoreData());
        WallpaperData first = (WallpaperData) list.getListData(0);
        assertTrue(first.url, first.url.startsWith("http://127.0.0.1:"));

        list.retrieveData();
        assertTrue(waitFor(() -> list.getListSize() == 10));
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ids.add(list.getListData(i).getDataid());
        }
        assertEquals("the second page follows the first", 10, ids.size());

        Thread.sleep(300); // the cache is written off the main thread
        WallpaperList again = new WallpaperList(20001);
        again.retrieveData();
        assertTrue(waitFor(() -> again.getListSize() > 0));
        assertFalse(again.isFromNet());
        assertEquals(10, again.getListSize());
        assertEquals(first.getDataid(), again.getListData(0).getDataid());
    }

    @Test
    public void olderMessagesAreAnchoredOnTheLastMessageNotOnItsPost() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000004"); // follows the authors of the posts 9001, 9004 and 9006
        UserMessagePostList messages = new UserMessagePostList(1004);
        // shown: message 9005, which carries the post 9001
        messages.updateData(true, messages.parseContent(new ByteArrayInputStream(
                "{\"hasmore\":true,\"msg\":[{\"id\":9005,\"res\":{\"id\":9001}}]}".getBytes())));
        MyArrayList<PostData> older = messages.parseContent(new ByteArrayInputStream(messages.getListContent(false)));
        assertEquals("the messages 9004 and 9001 follow 9005", 2, older.size());
    }

    @Test
    public void deletingTheFirstShownWorkDeletesThatWork() throws Exception {
        DBList.onQuitApp(); // the database of this run
        UserMadeList works = new UserMadeList();
        for (int id = 1; id <= 3; id++) {
            VideoData video = new VideoData();
            video.setDataid(id);
            video.path = new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".mp4").getPath();
            new File(video.path).createNewFile();
            works.addData(video, false);
        }
        VideoData shown = (VideoData) works.getListData(0); // newest first
        works.remove(0, true);
        assertFalse(works.isInList(shown.getDataid()));
        assertFalse(new File(shown.path).exists());
        assertTrue(new File(((VideoData) works.getListData(1)).path).exists());
    }
}
