package com.soldaren.wallpaper.ui.topic;

import static com.soldaren.wallpaper.video.WallpaperTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.GoodsData;
import com.soldaren.wallpaper.model.topic.TopicListData;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.video.WallpaperTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Topics: the topic screen lists the server's topics; tapping one opens its detail, which lists the
 * topic's wallpapers; a goods item of the topic opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicCollActivityTest {

    @Test
    public void topicOpensItsList() throws Exception {
        WallpaperTestEnv.install();
        TopicCollActivity activity = Robolectric.buildActivity(TopicCollActivity.class).setup().get();
        RecyclerView[] topics = new RecyclerView[1];
        assertTrue("the topics show", waitFor(() -> {
            topics[0] = findList(activity.getSupportFragmentManager(), TopicCollFragment.class);
            return topics[0] != null && topics[0].findViewHolderForAdapterPosition(0) != null;
        }));

        topics[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());

        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, next).setup().get();
        assertTrue("the topic's wallpapers show", waitFor(() -> {
            RecyclerView list = findList(detail.getSupportFragmentManager(), TopicListFragment.class);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        }));

        // a goods item of the topic opens its link
        RecyclerView list = findList(detail.getSupportFragmentManager(), TopicListFragment.class);
        TopicListFragment page = FragmentManager.findFragment(list);
        TopicListData[] shown = new TopicListData[1];
        page.setDataListener(data -> shown[0] = data);
        page.notifyDataSetChanged();
        shown[0].setShopitems(new ArrayList<>(Collections.singletonList(GsonUtils.jsonToBean(
                "{\"id\":1,\"name\":\"抱枕\",\"link\":\"http://shop.example/1\"}", GoodsData.class))));
        page.notifyDataSetChanged();
        int goodsRow = list.getAdapter().getItemCount() - 2; // the goods come last, before the bottom row
        list.scrollToPosition(goodsRow);
        assertTrue(waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(goodsRow) != null;
        }));
        list.findViewHolderForAdapterPosition(goodsRow).itemView.performClick();
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://shop.example/1", shop.getStringExtra("key_url"));
    }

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
