package com.soldaren.wallpaper.model.main;

import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.UserData;

/**
 * A home tab built from the tab config: the page kind, the list it shows and whether it is
 * selected first. The follow tab (page 1010) shows a dot while there are unread follow posts.
 */
public class MainTabFragmentData extends TabFragmentData {
    private int pageId;
    private int listId;
    private boolean defaultSelected;
    private boolean showDot;

    public MainTabFragmentData(int id, String name, LazyInstantiate lazyInstantiate) {
        super(id, name, lazyInstantiate);
        this.listId = id;
    }

    public MainTabFragmentData(int pageId, int listId, String name, LazyInstantiate lazyInstantiate,
                               String statisticsName, String logoUrl, String logoPos, boolean defaultSelected) {
        super(listId, name, lazyInstantiate, statisticsName, logoUrl, logoPos);
        this.pageId = pageId;
        this.listId = listId;
        this.defaultSelected = defaultSelected;
        updateDotStatus();
    }

    public int getPageId() {
        return pageId;
    }

    public int getListId() {
        return listId;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public boolean isShowDot() {
        return showDot;
    }

    /**
     * Recomputes the dot of the follow tab from the logged-in user's follow message ids.
     */
    public void updateDotStatus() {
        if (pageId != 1010) {
            showDot = false;
            return;
        }
        UserData userData = UserInfoMgr.getInstance().isLogin() ? UserInfoMgr.getInstance().getUserData() : null;
        showDot = userData != null && userData.getNewest_follow_msgid() > userData.getUsed_follow_msgid();
    }
}
