/*
 * Gives one process-wide access point for follow state. It is a lazily created singleton that
 * forwards every call unchanged to a FollowImpl agent, so follow lists, pending requests and click
 * handling are all handled by that agent.
 */
package com.soldaren.wallpaper.manager;

import android.app.Activity;

import com.soldaren.wallpaper.manager.follow.FollowImpl;
import com.soldaren.wallpaper.manager.follow.IFollowAgent;
import com.soldaren.wallpaper.manager.follow.IFollowListener;

import java.util.List;

public class FollowManager {
    private IFollowAgent agent = null;

    private FollowManager() {
        agent = new FollowImpl();
    }

    /**
     * The holder class is loaded on the first getInstance() call, so the manager and its agent are
     * created once, lazily, with thread safety coming from class initialisation.
     */
    private static class FollowManagerHolder {
        private static final FollowManager INSTANCE = new FollowManager();
    }

    public static FollowManager getInstance() {
        return FollowManagerHolder.INSTANCE;
    }

    public void addFollow(int authorID) {
        agent.addFollow(authorID);
    }

    public void addRequesting(int authorID) {
        agent.addRequesting(authorID);
    }

    public void cancelFollow(int authorID) {
        agent.cancelFollow(authorID);
    }


    public void cancelRequesting(int authorID) {
        agent.cancelRequesting(authorID);
    }

    public void clear() {
        agent.clear();
    }

    public void clickAction(Activity activity, int tUserID, int tUserType, IFollowListener listener) {
        agent.clickAction(activity, tUserID, tUserType, listener);
    }

    public void init() {
        agent.init();
    }

    public boolean isFollowed(int userID) {
        return agent.isFollowed(userID);
    }

    public boolean isRequesting(int userID) {
        return agent.isRequesting(userID);
    }

    public void request() {
        agent.request();
    }

    public void updateFollow(List<Integer> followList, boolean clear) {
        agent.updateFollow(followList, clear);
    }

    /**
     * Works like the shorter overload but also passes puid and pmodel through to the agent.
     */
    public void clickAction(Activity activity, int tUserID, int tUserType, String puid, String pmodel, IFollowListener listener) {
        agent.clickAction(activity, tUserID, tUserType, puid, pmodel, listener);
    }
}
