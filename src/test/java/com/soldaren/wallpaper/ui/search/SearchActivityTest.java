package com.soldaren.wallpaper.ui.search;

import com.soldaren.wallpaper.user.AccountTestEnv;
import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.stubserver.RingServer;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.search.fragment.SearchComplexFragment;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Search: a keyword typed in the search box shows the server's results in the result tabs, the
 * ringtone server's matching rings in the 铃声 tab; a box holding only blanks and punctuation is
 * refused (no default keyword is configured).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void keywordShowsServerResults() throws Exception {
        WallpaperTestEnv.install();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.title_search_et);
        input.setText("海");
        activity.findViewById(R.id.title_search_tv).performClick();

        assertNotNull("the result tabs show", activity.findViewById(R.id.pager_view));
        assertTrue("the complex tab lists the matches", waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchComplexFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.list_rv);
                    list.measure(0, 0);
                    list.layout(0, 0, 1080, 1920);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
                }
            }
            return false;
        }));
    }

    @Test
    public void hardwareEnterSearchesOnce() throws Exception {
        WallpaperTestEnv.install();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.title_search_et);
        input.setText("海");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View tabs = activity.findViewById(R.id.pager_view);
        assertNotNull("the key press searches", tabs);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertSame("the key release does not search again", tabs, activity.findViewById(R.id.pager_view));
    }

    @Test
    public void keywordMatchingOnlyACircleShowsTheCirclesSection() throws Exception {
        WallpaperTestEnv.install();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // 同好 matches only the circle 动漫同好: no picture, video, post, user or topic
        ((EditText) activity.findViewById(R.id.title_search_et)).setText("同好");
        activity.findViewById(R.id.title_search_tv).performClick();

        assertTrue("the complex tab shows 相关圈子", waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchComplexFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.list_rv);
                    list.measure(0, 0);
                    list.layout(0, 0, 1080, 1920);
                    return AccountTestEnv.findText(list, "相关圈子") != null;
                }
            }
            return false;
        }));
    }

    @Test
    public void ringTabListsTheRingtoneServersMatches() throws Exception {
        WallpaperTestEnv.install();
        // The 铃声 tab asks the ringtone server, a stand-in of its own that the app is pointed at.
        RingServer ring = RingServer.start(0).applyToApp();
        try {
            SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.title_search_et)).setText("海");
            // typed, the suggestions show; the search tap hides them
            assertTrue(waitFor(() -> activity.findViewById(R.id.search_suggest_rv).isShown()));
            activity.findViewById(R.id.title_search_tv).performClick();
            View resultTabs = ((View) activity.findViewById(R.id.pager_view).getParent()).findViewById(R.id.tab_view);
            AccountTestEnv.findText(resultTabs, "铃声").performClick();

            // the row 海浪声 is laid out on screen, with its height inside the window
            View[] row = new View[1];
            assertTrue("the 铃声 tab lists 海浪声", waitFor(() -> {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof DDListFragment && f.getView() != null) {
                        row[0] = AccountTestEnv.findText(f.getView().findViewById(com.soldaren.ringtone.R.id.list_view), "海浪声");
                    }
                }
                return row[0] != null && row[0].isShown();
            }));
            Rect onScreen = new Rect();
            assertTrue(row[0].getGlobalVisibleRect(onScreen));
            assertTrue(row[0].getHeight() > 0 && onScreen.height() == row[0].getHeight());
            assertFalse(activity.findViewById(R.id.search_suggest_rv).isShown());
            assertTrue(ring.requests().contains("search"));
        } finally {
            ring.stop();
        }
    }

    @Test
    public void blankKeywordIsRefused() throws Exception {
        WallpaperTestEnv.install();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.title_search_et);
        input.setText(" ,. ");
        activity.findViewById(R.id.title_search_tv).performClick();
        ShadowLooper.idleMainLooper();

        assertNull("no result tabs", activity.findViewById(R.id.pager_view));
        assertEquals("请输入合法的字符", toastText());

        // with no suggestions shown, one back leaves the screen
        Thread.sleep(600);
        activity.findViewById(R.id.title_back_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String toastText() {
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        if (view == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return firstText(view);
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
