package com.soldaren.core.accessibility.modle;

/**
 * One step of an automatic permission fix on a settings page: find the node showing locateText
 * (or with view id locateId) and act on it: click it, scroll until it shows, or go back.
 */
public class ActionBean {
    public static final int ACTION_CLICK = 0;
    public static final int ACTION_SCROLL = 1;
    public static final int ACTION_BACK = 2;

    private String locateText;
    private String locateId;
    private int action = ACTION_CLICK;

    public String getLocateText() {
        return locateText;
    }

    public void setLocateText(String locateText) {
        this.locateText = locateText;
    }

    public String getLocateId() {
        return locateId;
    }

    public void setLocateId(String locateId) {
        this.locateId = locateId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "ActionBean{locateText='" + locateText + "', locateId='" + locateId + "', action=" + action + '}';
    }
}
