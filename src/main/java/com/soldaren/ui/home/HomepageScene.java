/*
 * Builds the home screen's tabbed pager of lists from the top-list manager's data. initScene sets
 * up the ViewPager and TabPageIndicator and builds the tabs at once if the data is ready, then
 * attaches two observers. A top-list update rebuilds every tab. An area change saves the chosen
 * area, renames the regional tab and gives the matching fragments a regional ring list. The lists
 * fragments and tabItems are kept parallel, with index i of each describing one tab. destroy must
 * be called when the host activity is destroyed so both observers are detached.
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.TopListData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IListAreaObserver;
import com.soldaren.core.observers.ITopListObserver;
import com.soldaren.mod.list.ArtistList;
import com.soldaren.mod.list.CollectList;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ArtistListAdapter;
import com.soldaren.ui.utils.CollectListAdapter;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.ui.utils.pageindicator.TabPageIndicator;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class HomepageScene {
	private Activity activity;
    private static final String LOG_TAG = "HomepageScene";

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * Parallel to tabItems. loadTabs clears and refills both together so their indices stay
     * aligned.
     */
    private List<DDListFragment> fragments = new ArrayList<>();
    private List<TopListData> tabItems = new ArrayList<>();
    /**
     * The latest list fetched from the top-list manager. Its items' names are changed in place by
     * loadTabs and refreshAreaList.
     */
    private ArrayList<TopListData> topListData;

	private void initView() {
		DDLog.d(LOG_TAG, "initView in");

        viewPager = (ViewPager) activity.findViewById(R.id.vPager);
		// Keeps up to three pages on each side of the current one alive, so nearby tabs are not
		// recreated when swiping.
		viewPager.setOffscreenPageLimit(3);

	    // The cast requires the host activity to be a FragmentActivity.
	    viewPager.setAdapter(new PageAdapter(((FragmentActivity)activity).getSupportFragmentManager()));

	    tabIndicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
	    tabIndicator.setViewPager(viewPager);
		
	    DDLog.d(LOG_TAG, "initView 1");
	    // If the data is not ready yet, the adapter reports zero pages until topListObserver fires
	    // and calls loadTabs.
	    if (ModMgr.getTopListMgr().isDataReady()) {
	        DDLog.d(LOG_TAG, "initView 2");

	        loadTabs();

	        tabIndicator.notifyDataSetChanged();
	    } else {
	        DDLog.d(LOG_TAG, "top list dat is not ready,just wait");
	    }
	    DDLog.d(LOG_TAG, "initView out");
	}
	
	private class PageAdapter extends FragmentPagerAdapter {        
        public PageAdapter(FragmentManager fm) {
            super(fm);            
        }
 
        @Override
        public int getCount() {
        	// The page count is the number of fragments, one per supported item.
        	if (ModMgr.getTopListMgr().isDataReady()&&fragments.size()>0) {
        	    return fragments.size();
            } else {
          	    return 0;
            }
        }
        
		@Override
		public Fragment getItem(int position) {
			if (ModMgr.getTopListMgr().isDataReady()&&fragments.size()>0) {
				return fragments.get(position);
			} else {
				DDLog.e(LOG_TAG, "return null fragment 2");
				return null;
			}
        }

        @Override
        public long getItemId(int position) {
            // Uses the fragment's identity hash. After loadTabs creates new fragment instances,
            // FragmentPagerAdapter then sees new ids and does not reuse the old fragments stored
            // under the previous ids.
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged makes the pager drop and
            // re-fetch all of its pages.
            return POSITION_NONE;
        }
       
        @Override
        public CharSequence getPageTitle(int position) {
           if (ModMgr.getTopListMgr().isDataReady()) {
        	   // tabItems is indexed in step with fragments, so the title matches the page at the
        	   // same position.
        	   return tabItems.get(position).name;
           } else {
        	   return "";
           }
        }
	}

    public HomepageScene(Activity activity) {
        this.activity = activity;
    }

    private void loadTabs() {
        RingList RingList;
        // Rebuilds both lists from scratch. Items of unsupported type are skipped entirely, so a
        // tab position may differ from the item's index in topListData.
        topListData = ModMgr.getTopListMgr().getTopListData();
        fragments.clear();
        tabItems.clear();

        for (TopListData item : topListData) {
            DDLog.d(LOG_TAG, "listname:" + item.name + ", id:" + item.id + ", type:" + item.type);
            if (item.type.equals(TopListData.list_type)) {
                // Item id 20 becomes either list "20" named 彩铃榜 or list "11" named 分享榜, depending
                // on CommonUtils.canShowCMCailing. The name is written into the shared item
                // itself.
                if (item.id == 20) {
                    if (CommonUtils.canShowCMCailing()) {
                        item.name = "彩铃榜";
                        RingList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
                    } else {
                        item.name = "分享榜";
                        RingList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "11", false, "");
                    }
                } else if(item.id == 24) {
                    // Item id 24 depends on the saved user_area preference. When it is empty, the
                    // tab is the national list "24". When it is "北京", for example, the tab is
                    // named "北京榜" and loads list "25" with that area.
                    String area = SharedPref.loadPrefString(activity, "user_area", "");
                    if (area.equals("")) {
                        DDLog.d(LOG_TAG, "全国榜");
                        item.name = "全国榜";
                        RingList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "24", false, "");
                    } else {
                        item.name = area + "榜";
                        DDLog.d(LOG_TAG, "用户选择的地域榜:" + area);
                        RingList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "25", false, area);
                    }
                } else {
                    RingList = new RingList(ListType.LIST_TYPE.list_ring_recommon, item.id + "", false, "");
                }

                DDListFragment fragment;
                // Regional tabs get the support_area argument. An item whose own id is 25 reaches
                // this point through the generic branch with list "25" and no area.
                if (item.id == 24 || item.id == 25) {
                    fragment = new DDListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("support_area", true);
                    fragment.setArguments(bundle);
                } else {
                    fragment = new DDListFragment();
                }

                fragment.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));
                // The ring list and adapter are attached here, before the fragment is handed to
                // the pager.
                fragment.setListAndAdapter(RingList, new RingListAdapter(activity));

                DDLog.w(LOG_TAG, "add fragment, type:" + item.type + ", id:" + item.id);
                fragments.add(fragment);
                tabItems.add(item);
            } else if (item.type.equals(TopListData.collect_type)) {
                DDListFragment fragment = new DDListFragment();
                CollectList collectList = new CollectList("collect");
                fragment.setOnItemClickListener(new ListClickListener.CollectClickListener(activity));
                fragment.setListAndAdapter(collectList, new CollectListAdapter(activity));

                DDLog.w(LOG_TAG, "add fragment, type:" + item.type + ", id:" + item.id);
                fragments.add(fragment);
                tabItems.add(item);
            } else if (item.type.equals(TopListData.artist_type)) {
                DDListFragment fragment = new DDListFragment();
                ArtistList artistList = new ArtistList("artist");
                fragment.setOnItemClickListener(new ListClickListener.ArtistClickListener(activity));
                fragment.setListAndAdapter(artistList, new ArtistListAdapter(activity));
                DDLog.w(LOG_TAG, "add fragment, type:" + item.type + ", id:" + item.id);
                fragments.add(fragment);
                tabItems.add(item);
            } else {
                // Unknown types add nothing to either list, which keeps fragments and tabItems
                // aligned.
                DDLog.w(LOG_TAG, "不支持的列表类型，跳过吧。");
            }
        }

        // Makes the pager recount its pages and, through POSITION_NONE, rebuild them. It then
        // jumps back to the first tab.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0);
    }

    //当主activity被destroy的时候，需要调用这个函数。
    public void destroy() {
        // Detaches the same observer instances that initScene attached.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_AREA, areaObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_TOP_LIST, topListObserver);
    }

    public void initScene() {
        // The views must exist before the observers are attached, because both observer callbacks
        // use tabIndicator and the pager.
        initView();

        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_AREA, areaObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_TOP_LIST, topListObserver);
    }

    private ITopListObserver topListObserver = new ITopListObserver() {
        @Override
        public void onDataUpdate() {
            DDLog.d(LOG_TAG, "top list data is ready, init view pager");

            // Rebuilds every tab when new top-list data arrives. This also covers the case where
            // the data was not ready during initView.
            loadTabs();
            tabIndicator.notifyDataSetChanged();
        }
    };

    private IListAreaObserver areaObserver = new IListAreaObserver() {
        @Override
        public void onAreaChanged(String area, String listId) {
            refreshAreaList(area, listId);
        }
    };

    public void refreshAreaList(String area, String listId) {
        topListData = ModMgr.getTopListMgr().getTopListData();

        //保存到本地作为缺省变量
        SharedPref.savePrefString(activity, "user_area", area);

        for (TopListData item : topListData) {
            // Renames only the first item with id 24 or 25, then stops searching.
            if (item.id == 24 || item.id == 25) {
                item.name = area + "榜";
                tabIndicator.notifyDataSetChanged();
                break;
            }
        }
        for (int i = 0; i < fragments.size(); i++) {
            // Compares each fragment's current list id with listId, which is dereferenced here and
            // so must be non-null. Every matching fragment gets a new list "25" for the chosen
            // area.
            if (listId.equals(fragments.get(i).getCurListId())) {
                RingList RingList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "25", false, area);
                fragments.get(i).setRingList(RingList);
                tabIndicator.notifyDataSetChanged();
            }
        }
    }
}
