package com.soldaren.wallpaper.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyParseTest {

    @Test
    public void systemMessageContentGivesWhatTheMessageOpens() {
        UserSysMessageData msg = SystemMessageParse.getIns().parse("{\"id\":7,\"type\":2002,\"title\":\"新评论\","
                + "\"desp\":\"有人评论了你的壁纸\",\"time\":1700000000,\"content\":\"{\\\"media\\\":{\\\"id\\\":102,\\\"video\\\":1}}\"}");
        assertEquals(7, msg.getId());
        assertEquals("有人评论了你的壁纸", msg.getDesc());
        assertFalse(msg.isOfficialMessage());
        assertEquals(102, msg.getMediaData().getId());
        assertEquals(1, msg.getMediaData().getVideo());

        // a plain-text content (the page a 1002 message opens) carries no item
        UserSysMessageData web = SystemMessageParse.getIns().parse("{\"type\":1002,\"content\":\"http://h/p\"}");
        assertEquals("http://h/p", web.getContent());
        assertNull(web.getMediaData());
    }

    @Test
    public void jsonListItemsBecomePicturesOrVideosByTheirVideoFlag() throws Exception {
        MyArrayList<BaseData> list = WallpaperJsonParse.parse(new JSONArray("[{\"id\":1,\"url\":\"a.jpg\","
                + "\"intro\":[\"蓝\",null,\"天\"]},{\"id\":2,\"video\":1,\"url\":\"b.mp4\",\"watermark_url\":\"b_wm.mp4\"}]"));
        WallpaperData pic = (WallpaperData) list.get(0);
        VideoData video = (VideoData) list.get(1);
        assertEquals("蓝 天", pic.getName());
        assertEquals("a.jpg", pic.url);
        assertEquals(2, video.getDataid());
        assertEquals("b_wm.mp4", video.url);
    }
}
