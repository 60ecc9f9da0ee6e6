/*
 * Provides a process-wide singleton that forwards every call unchanged to one `IFollowAgent`. That
 * agent, a `CircleFollowImpl` made in the constructor, holds all follow and in-flight request
 * state. Callers get the same agent through `getInstance`, so the state is shared app-wide.
 */
package com.soldaren.wallpaper.manager;

import android.app.Activity;

import com.soldaren.wallpaper.manager.circlefollow.CircleFollowImpl;
import com.soldaren.wallpaper.manager.circlefollow.IFollowAgent;
import com.soldaren.wallpaper.manager.circlefollow.IFollowListener;

import java.util.List;

public class CircleFollowManager {
    /**
     * Set in the private constructor and never reassigned, so it is never null when methods run.
     */
    private IFollowAgent followAgent = null;

    private static class CircleFollowManagerHolder {
        private static final CircleFollowManager instance = new CircleFollowManager();
    }

    public static CircleFollowManager getInstance() {
        return CircleFollowManagerHolder.instance;
    }

    private CircleFollowManager() {
        followAgent = new CircleFollowImpl();
    }

    public void init() {
        followAgent.init();
    }

    public void clear() {
        followAgent.clear();
    }

    public void addFollow(int circlesId) {
        followAgent.addFollow(circlesId);
    }

    public void updateFollow(int circlesId, boolean isFollow) {
        followAgent.updateFollow(circlesId, isFollow);
    }

    public void cancelFollow(int circlesId) {
        followAgent.cancelFollow(circlesId);
    }

    public boolean isFollowed(int circlesId) {
        return followAgent.isFollowed(circlesId);
    }

    public void addFollow(List<Integer> circlesIds) {
        followAgent.addFollow(circlesIds);
    }

    public void updateFollow(List<Integer> circlesIds, boolean isFollow) {
        followAgent.updateFollow(circlesIds, isFollow);
    }

    public void addRequesting(int circlesId) {
        followAgent.addRequesting(circlesId);
    }

    public void cancelRequesting(int circlesId) {
        followAgent.cancelRequesting(circlesId);
    }

    public boolean isRequesting(int circlesId) {
        return followAgent.isRequesting(circlesId);
    }

    public void request() {
        followAgent.request();
    }

    /**
     * Always passes false as the agent's second argument, so callers cannot choose that flag.
     */
    public void requestCancelFollow(int circlesId, IFollowListener listener) {
        followAgent.requestCancelFollow(circlesId, false, listener);
    }

    /**
     * Hands the activity, circle id and message id to the agent together with the caller's
     * listener.
     */
    public void clickAction(Activity activity, int circleId, int msgId, IFollowListener listener) {
        followAgent.clickAction(activity, circleId, msgId, listener);
    }
}
