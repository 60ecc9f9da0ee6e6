package com.soldaren.ui.category;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.base.bean.ListType;
import com.soldaren.common.log.DDLog;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.ui.utils.SceneContainer;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The categories scene of the ringtone app's main screen: the server's categories
 * ({@code <root><item id name/>...</root>}); a tap shows that category's rings, back returns to
 * the categories.
 */
public class CategoryScene {
    private static final String TAG = "CategoryScene";

    /** Told when the shown category changes ("" for the category list). */
    public interface ICategoryChangeListener {
        void onCatetoryChange(String newCatetoryName);
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> names = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private FrameLayout root;
    private ListView categoryListView;
    private FrameLayout listContainer;
    private ArrayAdapter<String> categoryAdapter;
    private DDListFragment ringFragment;
    private String currentCategory;

    private ImageButton backButton;
    private TextView headerText;
    private View searchLayout;
    private boolean destroyed;

    public CategoryScene(Activity activity) {
        this.activity = activity;
    }

    public void initScene() {
        if (root != null || activity == null) {
            return;
        }
        root = new FrameLayout(activity);
        categoryListView = new ListView(activity);
        categoryAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCategory(position);
            }
        });
        listContainer = new FrameLayout(activity);
        listContainer.setId(View.generateViewId());
        listContainer.setVisibility(View.GONE);
        root.addView(categoryListView);
        root.addView(listContainer);

        SceneContainer container = activity.findViewById(R.id.sceneGroup);
        if (container != null) {
            container.addView(root, Math.min(1, container.getChildCount()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadCategories();
    }

    private void loadCategories() {
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                final List<String[]> items = parse(HttpRequest.httpGetCategoryList());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || items == null) {
                            return;
                        }
                        names.clear();
                        ids.clear();
                        for (String[] item : items) {
                            ids.add(item[0]);
                            names.add(item[1]);
                        }
                        categoryAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private static List<String[]> parse(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new ByteArrayInputStream(data), "UTF-8");
            List<String[]> items = new ArrayList<>();
            int event = p.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "item".equals(p.getName())) {
                    String id = p.getAttributeValue(null, "id");
                    String name = p.getAttributeValue(null, "name");
                    if (id != null && name != null) {
                        items.add(new String[]{id, name});
                    }
                }
                event = p.next();
            }
            return items;
        } catch (Exception e) {
            DDLog.e(TAG, "parse categories: " + e);
            return null;
        }
    }

    private void showCategory(int position) {
        if (position < 0 || position >= ids.size() || !(activity instanceof FragmentActivity)) {
            return;
        }
        currentCategory = names.get(position);
        ringFragment = new DDListFragment();
        ringFragment.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));
        ringFragment.setListAndAdapter(new RingList(ListType.LIST_TYPE.list_ring_category, ids.get(position), false, ""),
                new RingListAdapter(activity));
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(listContainer.getId(), ringFragment).commitAllowingStateLoss();
        categoryListView.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        updateViews();
        notifyChange();
    }

    /**
     * The header's back button, title and search bar, shown as this scene needs them.
     */
    public void setViews(ImageButton backButton, TextView headerText, View searchLayout) {
        this.backButton = backButton;
        this.headerText = headerText;
        this.searchLayout = searchLayout;
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickBackButton();
                }
            });
        }
        updateViews();
    }

    private void updateViews() {
        boolean inCategory = currentCategory != null;
        if (backButton != null) {
            backButton.setVisibility(inCategory ? View.VISIBLE : View.INVISIBLE);
        }
        if (headerText != null) {
            headerText.setVisibility(View.VISIBLE);
            if (inCategory) {
                headerText.setText(currentCategory);
            } else {
                headerText.setText(R.string.category_header);
            }
        }
        if (searchLayout != null) {
            searchLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Back from a category's rings to the category list.
     */
    public void onClickBackButton() {
        if (currentCategory == null) {
            return;
        }
        if (ringFragment != null && activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .remove(ringFragment).commitAllowingStateLoss();
            ringFragment = null;
        }
        currentCategory = null;
        listContainer.setVisibility(View.GONE);
        categoryListView.setVisibility(View.VISIBLE);
        updateViews();
        notifyChange();
    }

    private void notifyChange() {
        if (activity instanceof ICategoryChangeListener) {
            ((ICategoryChangeListener) activity).onCatetoryChange(currentCategory == null ? "" : currentCategory);
        }
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
