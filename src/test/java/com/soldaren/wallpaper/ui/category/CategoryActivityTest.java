package com.soldaren.wallpaper.ui.category;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ImageListNativeAd;
import com.soldaren.wallpaper.adapter.CategoryListV2Adapter;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Categories: the category screen lists the labels of the first class from the server; tapping a
 * label opens the category detail, whose list shows that label's wallpapers, each opening the
 * wallpaper detail, in its 专题 section the topics holding them, each opening its topic, and in its
 * 套图 section the albums holding them, each opening its pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Test
    public void labelOpensDetailList() throws Exception {
        WallpaperTestEnv.install();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView[] labels = new RecyclerView[1];
        assertTrue("the labels show", waitFor(() -> {
            labels[0] = findList(activity.getSupportFragmentManager(), CategoryLabelListFragment.class);
            return labels[0] != null && labels[0].findViewHolderForAdapterPosition(0) != null;
        }));

        labels[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), next.getComponent().getClassName());

        CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, next).setup().get();
        View[] media = new View[1];
        assertTrue("the detail list shows the label's wallpapers", waitFor(() -> {
            RecyclerView list = findList(detail.getSupportFragmentManager(), CategoryDetailListFragment.class);
            for (int i = 0; list != null && i < list.getChildCount() && media[0] == null; i++) {
                media[0] = list.getChildAt(i).findViewById(R.id.media_view) != null ? list.getChildAt(i) : null;
            }
            return media[0] != null;
        }));

        media[0].performClick();
        assertEquals(WpDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // on screen, the list takes its page's height (the page: the label's tab in the pager)
        RecyclerView shown = findList(detail.getSupportFragmentManager(), CategoryDetailListFragment.class);
        shown.requestLayout();
        ShadowLooper.idleMainLooper();
        View page = shown;
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        assertTrue(shown.isShown() && shown.getHeight() >= page.getHeight() * 3 / 4);

        // The 专题 section lists the topics holding the label's pictures; a tap opens that topic.
        View[] topic = new View[1];
        assertTrue("the 专题 section lists topics", waitFor(() -> {
            RecyclerView list = findList(detail.getSupportFragmentManager(), CategoryDetailListFragment.class);
            for (int i = 0; i < list.getChildCount() && topic[0] == null; i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.topic_name_tv);
                topic[0] = name != null && "群山之巅".contentEquals(name.getText()) ? list.getChildAt(i) : null;
            }
            return topic[0] != null;
        }));
        Thread.sleep(600); // the app's fast-click guard
        topic[0].performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(303, opened.getIntExtra("key_list_id", 0));

        // The 套图 section lists the albums holding the label's pictures; a tap opens the album's pictures.
        View[] album = new View[1];
        assertTrue("the 套图 section lists albums", waitFor(() -> {
            RecyclerView list = findList(detail.getSupportFragmentManager(), CategoryDetailListFragment.class);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (int i = 0; i < list.getChildCount() && album[0] == null; i++) {
                album[0] = list.getChildAt(i).findViewById(R.id.pic_album_iv) != null ? list.getChildAt(i) : null;
            }
            return album[0] != null;
        }));
        album[0].performClick();
        assertTrue("the album opens", waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
        assertEquals(800000001, shadowOf(detail).getNextStartedActivity().getIntExtra("key_list_id", 0));
    }

    /**
     * An admin's long press on a label opens the search for its name; what it finds comes picked, and
     * 添加到<label>(n) adds it to the label.
     */
    @Test
    public void adminAddsFoundItemsToALabel() throws Exception {
        WallpaperTestEnv.install();
        AccountTestEnv.login("13800000006"); // 壁纸管理员
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView[] labels = new RecyclerView[1];
        assertTrue("the labels show", waitFor(() -> {
            labels[0] = findList(activity.getSupportFragmentManager(), CategoryLabelListFragment.class);
            return labels[0] != null && labels[0].findViewHolderForAdapterPosition(1) != null;
        }));

        Thread.sleep(600);
        labels[0].findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Activity search = AccountTestEnv.next(activity);
        assertEquals(CategorySearchActivity.class, search.getClass());
        TextView add = search.findViewById(R.id.sureButton);
        assertTrue("the found items come picked", waitFor(() -> add.getVisibility() == View.VISIBLE));
        assertTrue(add.getText().toString().matches("添加到.+\\([1-9][0-9]*\\)"));

        AccountTestEnv.tap(add);
        assertTrue("确定添加吗？", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AccountTestEnv.tap(AccountTestEnv.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(waitFor(() -> "添加成功".equals(AccountTestEnv.lastToast())));
        assertTrue(search.isFinishing());
    }

    /** A category with no videos: reloading its pictures puts them on screen, in both category list adapters. */
    @Test
    public void categoryWithoutVideosShowsReloadedPictures() throws Exception {
        WallpaperList pictures = loadedPictures(4);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryListV2Adapter adapter = new CategoryListV2Adapter(activity, "风景", pictures, null);
        assertEquals(4, rowsAfterReload(activity, adapter, () -> adapter.setImageData(pictures)));
        com.soldaren.wallpaper.ui.category.old.CategoryListV2Adapter old =
                new com.soldaren.wallpaper.ui.category.old.CategoryListV2Adapter(activity, "风景", pictures, null);
        assertEquals(4, rowsAfterReload(activity, old, () -> old.setImageData(pictures)));
    }

    /** A category with no videos and list ads on: every picture keeps a row beside the ad rows. */
    @Test
    public void categoryWithoutVideosKeepsARowForEachPictureBesideItsAds() throws Exception {
        java.util.Map<String, Object> config = ReflectionHelpers.getField(ServerConfig.getInstance(), "configMap");
        String[] adsOn = {"ad_enable", "new_user_ad_setting", "old_user_ad_setting"}; // as a server turning ads on
        for (String key : adsOn) {
            config.put(key, "2");
        }
        try {
            WallpaperList pictures = loadedPictures(16);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CategoryListV2Adapter adapter = new CategoryListV2Adapter(activity, "风景", pictures, null);
            adapter.setImageData(pictures);
            ImageListNativeAd ads = new ImageListNativeAd("分类-风景");
            int pictureRows = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                pictureRows += ads.isAdPos(i, CategoryListV2Adapter.IMAGE_COLUMN) ? 0 : 1;
            }
            assertTrue("ad rows are among the pictures", pictureRows < adapter.getItemCount());
            assertEquals(16, pictureRows);
        } finally {
            for (String key : adsOn) {
                config.remove(key);
            }
        }
    }

    /** A category with videos: a longer picture list is reported as rows added after the old ones, in both adapters. */
    @Test
    public void categoryWithVideosReportsAddedPictures() throws Exception {
        WallpaperList pictures = loadedPictures(4);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryListV2Adapter adapter = new CategoryListV2Adapter(activity, "风景", pictures, null);
        adapter.setCurLiveWallpaperSize(3);
        int[] rows = reportedRows(adapter);
        adapter.setImageData(pictures);
        assertEquals(adapter.getItemCount(), rows[0]);
        com.soldaren.wallpaper.ui.category.old.CategoryListV2Adapter old =
                new com.soldaren.wallpaper.ui.category.old.CategoryListV2Adapter(activity, "风景", pictures, null);
        old.setCurLiveWallpaperSize(3);
        int[] oldRows = reportedRows(old);
        old.setImageData(pictures);
        assertEquals(old.getItemCount(), oldRows[0]);
    }

    /** The first page of a category's pictures from the server stand-in. */
    private static WallpaperList loadedPictures(int count) throws Exception {
        WallpaperTestEnv.install();
        WallpaperList pictures = new WallpaperList(20001);
        pictures.setPageSize(count);
        pictures.retrieveData();
        assertTrue(waitFor(() -> pictures.getListSize() == count));
        return pictures;
    }

    /** The row count the adapter's notices lead to from its count now; a changed row must exist. */
    private static int[] reportedRows(RecyclerView.Adapter<?> adapter) {
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                assertTrue("changed rows exist", start + count <= rows[0]);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        return rows;
    }

    private static int rowsAfterReload(Activity activity, RecyclerView.Adapter<?> adapter, Runnable reload) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, CategoryListV2Adapter.ITEM_SPANCOUNT));
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        reload.run();
        ShadowLooper.idleMainLooper();
        return list.getChildCount();
    }

    /** The laid-out list of the first shown fragment of the type, searched through child fragments. */
    private static RecyclerView findList(FragmentManager fm, Class<? extends Fragment> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.list_rv);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
            if (f.isAdded()) {
                RecyclerView inner = findList(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
