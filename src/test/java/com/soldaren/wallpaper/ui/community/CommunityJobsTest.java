package com.soldaren.wallpaper.ui.community;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The community tab's jobs against the server stand-in: the post list page, opening a post,
 * commenting on it (and the empty comment the page refuses), praising a post.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    private AppCompatActivity host;

    /** The hot post list (tab_community's first tab) shown and loaded; returns its list view. */
    private RecyclerView showHotPosts() throws Exception {
        WallpaperTestEnv.install();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PostListFragment.newInstance(40000, "最热"))
                .commitNow();
        RecyclerView list = host.findViewById(R.id.list_rv);
        MelnodexList<?> posts = WallpaperListManager.getInstance().getWallpaperList(1006, 40000);
        assertTrue("the hot posts load", waitFor(() -> posts.getListSize() > 0));
        return list;
    }

    private PostData firstPost() {
        return (PostData) WallpaperListManager.getInstance().getWallpaperList(1006, 40000).getListData(0);
    }

    private PostDetailActivity openPost(PostData post) {
        PostDetailActivity.start(host, post, 40000, CommentList.COMMENT_TYPE.POST);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PostDetailActivity.class, next).setup().get();
    }

    private void login() throws Exception {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            WallpaperLoginUtils.getInstance().phoneLogin(host, "13900001111", null);
            assertTrue("signed in", waitFor(() -> WallpaperLoginUtils.getInstance().isLogin()));
        }
    }

    @Test
    public void postListPageOpensThePostTapped() throws Exception {
        RecyclerView list = showHotPosts();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        PostData first = firstPost();
        int row = list.getAdapter().getItemCount() - WallpaperListManager.getInstance().getWallpaperList(1006, 40000).getListSize();
        assertTrue(waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(row) != null;
        }));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        PostData opened = next.getParcelableExtra("key_post_data");
        assertEquals(first.getId(), opened.getId());
    }

    @Test
    public void commentIsSentAndReadBackWithThePost() throws Exception {
        showHotPosts();
        login();
        PostData post = firstPost();
        PostDetailActivity detail = openPost(post);
        String text = "评论" + System.nanoTime();
        ((EditText) detail.findViewById(R.id.comment_et)).setText(text);
        detail.findViewById(R.id.comment_send_tv).performClick();

        CommentList comments = new CommentList(CommentList.COMMENT_TYPE.POST, post.getId());
        assertTrue("the post's comments, read again from the server, hold it", waitFor(() -> {
            if (hasComment(comments, text)) {
                return true;
            }
            if (!comments.isRetrieving()) {
                comments.forceRetrieveData();
            }
            return false;
        }));
    }

    private static boolean hasComment(CommentList list, String text) {
        for (int i = 0; i < list.getListSize(); i++) {
            Object item = list.getListData(i);
            if (item instanceof CommentData && text.equals(((CommentData) item).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        showHotPosts();
        login();
        PostDetailActivity detail = openPost(firstPost());
        ((EditText) detail.findViewById(R.id.comment_et)).setText("");
        detail.findViewById(R.id.comment_send_tv).performClick();
        assertEquals("您还没有输入评论哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void praisingAPostCountsOnce() throws Exception {
        RecyclerView list = showHotPosts();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int row = list.getAdapter().getItemCount() - WallpaperListManager.getInstance().getWallpaperList(1006, 40000).getListSize();
        assertTrue(waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(row) != null;
        }));
        PostData post = firstPost();
        int before = post.getPraisenum();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.praise_ll).performClick();

        assertTrue(waitFor(() -> firstPost().getPraisenum() == before + 1));
        list.layout(0, 0, 1080, 1920);
        TextView shown = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.praise_tv);
        assertEquals(String.valueOf(before + 1), shown.getText().toString());
    }
}
