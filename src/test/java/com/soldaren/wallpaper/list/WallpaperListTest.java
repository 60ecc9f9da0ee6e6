package com.soldaren.wallpaper.list;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
