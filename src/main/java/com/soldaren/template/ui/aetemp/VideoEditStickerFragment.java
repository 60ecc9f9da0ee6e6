/*
 * Hosts a tabbed sticker picker whose three tabs each show a VideoEditStickerListFragment for one
 * sticker type. onCreate builds the tab list, reusing child fragments the child FragmentManager
 * restored and otherwise supplying creator methods. onCreateView adds one TabLayout tab per entry,
 * and a tab selection is turned into a tab id for selectTab, which hides the current child and
 * adds or shows the chosen one. The IVideoEditSticker host is passed on to every child that
 * exists, both when it is set and in onCreate. Tool-change events from the sticker view are
 * forwarded to those children.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoEditStickerFragment extends BaseFragment implements StickerView.OnStickerToolChangedListener {
    private static final String LOG_TAG = "VideoEditStickerFragment";

    /**
     * Tab ids, also used as child fragment tags. They are not tab positions, because tabs are
     * added in the order image, text, gif.
     */
    public static final int FRAGMENT_IMAGE = 0;
    public static final int FRAGMENT_GIF = 1;
    public static final int FRAGMENT_TEXT = 2;

    /**
     * Host that receives chosen stickers. It is held only in memory and not in the arguments
     * Bundle, so restored children must be given it again in onCreate.
     */
    private IVideoEditSticker sticker = null;
    private List<TabFragmentData> tabs;
    /**
     * Id of the visible child; -1 means none, so the first selectTab call has nothing to hide.
     */
    private int currentTabId = -1;

    public interface IVideoEditSticker {
        void addStick(int id, StickerDetailInfo stickerDetailInfo);
    }

    /**
     * Swaps the visible child in one transaction: hide the current one, then add the target the
     * first time or show it later. Selecting the current id, or an id with no tab, changes
     * nothing.
     */
    private void selectTab(int id) {
        if (currentTabId == id) {
            return;
        }
        Fragment addFragment = null;
        Fragment hideFragment = null;
        for (TabFragmentData tab : tabs) {
            if (tab.getId() == id) {
                addFragment = tab.getInstance();
            }
            if (tab.getId() == currentTabId) {
                hideFragment = tab.getInstance();
            }
        }

        if (addFragment == null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        if (!addFragment.isAdded()) {
            // The tag is the tab id as a string, which is the tag onCreate searches for after the
            // fragment is recreated.
            transaction.add(R.id.container_fl, addFragment, String.valueOf(id));
        } else {
            transaction.show(addFragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the fragment's state is
        // saved; currentTabId changes only once a target was found.
        transaction.commitAllowingStateLoss();
        currentTabId = id;
    }

    private Fragment createImageFragment() {
        return VideoEditStickerListFragment.newInstance(sticker, FRAGMENT_IMAGE);
    }

    private Fragment createTextFragment() {
        return VideoEditStickerListFragment.newInstance(sticker, FRAGMENT_TEXT);
    }

    private Fragment createGifFragment() {
        return VideoEditStickerListFragment.newInstance(sticker, FRAGMENT_GIF);
    }

    /**
     * The listener is set on the instance rather than put into args, so it is available only while
     * this object lives.
     */
    public static VideoEditStickerFragment newInstance(IVideoEditSticker listener) {
        Bundle args = new Bundle();
        VideoEditStickerFragment fragment = new VideoEditStickerFragment();
        fragment.setArguments(args);
        fragment.setVideoEditSticker(listener);
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has filled tabs; with currentTabId still -1, this only adds or shows
        // the image child.
        selectTab(FRAGMENT_IMAGE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = new ArrayList<>();
        // After recreation, a child saved under the "0" tag is looked up, given the current host,
        // and hidden, so that a later selectTab decides which child is visible.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_IMAGE));
        if ((fragment != null) && (fragment instanceof VideoEditStickerListFragment)) {
            ((VideoEditStickerListFragment)fragment).setVideoEditSticker(sticker);
            getChildFragmentManager().beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
            tabs.add(new TabFragmentData(FRAGMENT_IMAGE, "图片", fragment));
        } else {
            // With no restored child, the tab gets a method reference that builds a new list
            // fragment of this type.
            tabs.add(new TabFragmentData(FRAGMENT_IMAGE, "图片", this::createImageFragment));
        }
        fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_TEXT));
        if ((fragment != null) && (fragment instanceof VideoEditStickerListFragment)) {
            ((VideoEditStickerListFragment)fragment).setVideoEditSticker(sticker);
            getChildFragmentManager().beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
            tabs.add(new TabFragmentData(FRAGMENT_TEXT, "文字", fragment));
        } else {
            tabs.add(new TabFragmentData(FRAGMENT_TEXT, "文字", this::createTextFragment));
        }
        fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_GIF));
        if ((fragment != null) && (fragment instanceof VideoEditStickerListFragment)) {
            ((VideoEditStickerListFragment)fragment).setVideoEditSticker(sticker);
            getChildFragmentManager().beginTransaction()
                    .hide(fragment)
                    .commitAllowingStateLoss();
            tabs.add(new TabFragmentData(FRAGMENT_GIF, "动图", fragment));
        } else {
            tabs.add(new TabFragmentData(FRAGMENT_GIF, "动图", this::createGifFragment));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.template_fragment_video_edit_sticker, container, false);
        TabLayout tabView = contentView.findViewById(R.id.tab_view);
        tabView.setTabMode(TabLayout.MODE_FIXED);
        tabView.setTabTextColors(Color.argb(102, 255, 255, 255), 0xFFFFFFFF);
        tabView.setSelectedTabIndicatorColor(ContextCompat.getColor(mActivity, R.color.template_theme_color));
        // Tab position follows list order, so position 1 is the text tab with id 2, not the gif
        // tab with id 1.
        for (SimpleTabData tab : tabs) {
            tabView.addTab(tabView.newTab().setText(tab.getName()));
        }
        tabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Turns the tapped position into that entry's id; tabs and TabLayout share the
                // same order.
                selectTab(tabs.get(tab.getPosition()).getId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return contentView;
    }

    /**
     * When tabs is still null (before onCreate, as in newInstance), only the field is set and
     * children are created later with it; afterwards, each child that already exists is updated
     * too.
     */
    public void setVideoEditSticker(IVideoEditSticker sticker) {
        this.sticker = sticker;
        if (tabs != null) {
            for (TabFragmentData fragmentData : tabs) {
                if ((fragmentData != null) && (fragmentData.hasInstantiation()) &&
                        (fragmentData.getInstance() instanceof VideoEditStickerListFragment)) {
                    ((VideoEditStickerListFragment)fragmentData.getInstance()).setVideoEditSticker(sticker);
                }
            }
        }
    }

    /**
     * Only children that already exist get the event; creating one later does not replay the last
     * item to it.
     */
    @Override
    public void onToolChanged(StickerItem item) {
        if (tabs != null) {
            for (TabFragmentData fragmentData : tabs) {
                if (fragmentData.hasInstantiation() &&
                        (fragmentData.getInstance() instanceof StickerView.OnStickerToolChangedListener)) {
                    ((StickerView.OnStickerToolChangedListener) fragmentData.getInstance()).onToolChanged(item);
                }
            }
        }
    }
}
