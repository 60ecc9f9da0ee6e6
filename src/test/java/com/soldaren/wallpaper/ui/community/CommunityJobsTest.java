package com.soldaren.wallpaper.ui.community;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The community tab's jobs against the server stand-in: the post list page, opening a post,
 * commenting on it (counted in the post's header; the empty comment the page refuses), praising a post.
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
        return Robolectric.buildActivity(PostDetailActivity.class, AccountTestEnv.delivered(next)).setup().get();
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
        int row = ((CommonAdapter<?>) list.getAdapter()).getHeadersCount();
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
    public void emptyCommentIsRefusedAndAWrittenOneIsReadBack() throws Exception {
        showHotPosts();
        login();
        PostData post = firstPost();
        PostDetailActivity detail = openPost(post);
        EditText input = detail.findViewById(R.id.comment_et);
        View send = detail.findViewById(R.id.comment_send_tv);

        input.setText("");
        send.performClick();
        assertEquals("您还没有输入评论哦", latestToastText());

        String text = "评论" + System.nanoTime();
        input.setText(text);
        String raised = String.valueOf(post.getCommentnum() + 1);
        send.performClick();
        // the post header's 评论 count rises at once
        CommonAdapter<?> adapter = (CommonAdapter<?>) ((RecyclerView) detail.findViewById(R.id.list_rv)).getAdapter();
        TextView count = adapter.getHeaderView(adapter.getHeadersCount() - 1).findViewById(R.id.comment_tv);
        assertTrue(waitFor(() -> raised.contentEquals(count.getText())));
        assertEquals("the list's own copy of the post counts it once", raised, String.valueOf(post.getCommentnum()));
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
    public void praisingAPostIsCountedByTheServer() throws Exception {
        RecyclerView list = showHotPosts();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        int row = ((CommonAdapter<?>) list.getAdapter()).getHeadersCount();
        assertTrue(waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(row) != null;
        }));
        PostData post = firstPost();
        int id = post.getId();
        int before = post.getPraisenum();
        View praise = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.praise_ll);
        praise.performClick();

        list.layout(0, 0, 1080, 1920);
        assertTrue("the post shows as praised", waitFor(() -> list.findViewHolderForAdapterPosition(row)
                .itemView.findViewById(R.id.praise_ll).isSelected()));
        MelnodexList<?> posts = WallpaperListManager.getInstance().getWallpaperList(1006, 40000);
        assertTrue("the server counts the praise", waitFor(() -> {
            if (!posts.isRetrieving()) {
                PostData again = findPost(posts, id);
                if (again != null && again.getPraisenum() == before + 1) {
                    return true;
                }
                posts.forceRetrieveData();
            }
            return false;
        }));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void hotListShowsCirclesFullWidthAndAPostsAuthorTextAndPictureOnTheFirstScreen() throws Exception {
        RecyclerView list = showHotPosts();
        int row = ((CommonAdapter<?>) list.getAdapter()).getHeadersCount();
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(row) != null));
        View screen = host.getWindow().getDecorView();
        // the header's width is its own, not that of the circles it happened to hold at its first layout
        assertEquals("the hot circles span the list", ViewGroup.LayoutParams.MATCH_PARENT,
                ((CommonAdapter<?>) list.getAdapter()).getHeaderView(0).getLayoutParams().width);
        View post = list.findViewHolderForAdapterPosition(row).itemView;
        for (int id : new int[] {R.id.head_iv, R.id.username_tv, R.id.text_tv, R.id.img1_iv}) {
            assertTrue(post.getResources().getResourceEntryName(id) + " on the first screen", onScreen(post.findViewById(id), screen));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void postDetailShowsThePostAndItsFirstCommentOnTheFirstScreen() throws Exception {
        showHotPosts();
        PostDetailActivity detail = openPost(firstPost());
        RecyclerView list = detail.findViewById(R.id.list_rv);
        int first = ((CommonAdapter<?>) list.getAdapter()).getHeadersCount();
        assertTrue("the comments load", waitFor(() -> list.findViewHolderForAdapterPosition(first) != null));
        View screen = detail.getWindow().getDecorView();
        View post = ((CommonAdapter<?>) list.getAdapter()).getHeaderView(first - 1);
        assertTrue("the post's text on screen", onScreen(post.findViewById(R.id.text_tv), screen));
        View comment = list.findViewHolderForAdapterPosition(first).itemView;
        assertTrue("the first comment's text on screen", onScreen(comment.findViewById(R.id.text_tv), screen));
        assertTrue("the comment box on screen", onScreen(detail.findViewById(R.id.comment_et), screen));
    }

    /** Shown, with a size, and wholly inside the window. */
    private static boolean onScreen(View view, View screen) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && xy[1] >= 0 && xy[1] + view.getHeight() <= screen.getHeight();
    }

    /** The app's toasts carry their text in their own layout. */
    private static String latestToastText() {
        TextView text = ShadowToast.getLatestToast().getView().findViewById(com.soldaren.common.R.id.text_tv);
        return text.getText().toString();
    }

    private static PostData findPost(MelnodexList<?> posts, int id) {
        for (int i = 0; i < posts.getListSize(); i++) {
            Object item = posts.getListData(i);
            if (item instanceof PostData && ((PostData) item).getId() == id) {
                return (PostData) item;
            }
        }
        return null;
    }
}
