/*
 * Describes one permission guide entry: display text, a type and a priority, an IntentBean for the
 * target screen, and a list of ActionBean steps. The IntentBean and the list are copied when set
 * and when read, so editing a returned object leaves this bean unchanged. The ActionBean items
 * themselves are shared. The two start methods launch from a copy of the intent and report success
 * as a boolean.
 */
package com.soldaren.core.permissioncompat.auto.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soldaren.core.accessibility.modle.ActionBean;

import java.util.ArrayList;
import java.util.List;

public class PermissionBean implements Cloneable {
    private List<ActionBean> actionList;
    private boolean checkable;
    private int guideAnimationType;
    private List<String> guideTextList;
    private IntentBean intent;
    private int priority;
    private String title;
    private int type;

    @Override
    public Object clone() {
        Object result = this;

        try {
            PermissionBean bean;
            result = bean = (PermissionBean) super.clone();

            if (intent != null) {
                bean.setIntent((IntentBean) intent.clone());
            }

            if (actionList != null) {
                List<ActionBean> list = new ArrayList<>();

                for (ActionBean item : actionList) {
                    if (item != null) {
                        list.add(item);
                    }
                }

                bean.setActionList(list);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<ActionBean> getActionList() {
        // Returns a new list on every call with null entries removed, or null when no list was
        // ever set.
        if (actionList == null) {
            return null;
        }

        List<ActionBean> list = new ArrayList<>();

        for (ActionBean item : actionList) {
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    public int getGuideAnimationType() {
        return guideAnimationType;
    }

    public List<String> getGuideTextList() {
        return guideTextList;
    }

    /**
     * Returns a copy, so edits such as the data set in startActivityWithPackage never reach the
     * stored intent.
     */
    public IntentBean getIntent() {
        if (intent == null) {
            return null;
        } else {
            return (IntentBean) intent.clone();
        }
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setActionList(List<ActionBean> actionList) {
        // A null argument is ignored and keeps the current list. Otherwise the list is copied
        // without its nulls.
        if (actionList != null) {
            this.actionList = new ArrayList<>();

            for (ActionBean item : actionList) {
                if (item != null) {
                    this.actionList.add(item);
                }
            }
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setGuideAnimationType(int guideAnimationType) {
        this.guideAnimationType = guideAnimationType;
    }

    public void setGuideTextList(List<String> guideTextList) {
        this.guideTextList = guideTextList;
    }

    public void setIntent(IntentBean intent) {
        // Null is ignored rather than clearing the stored intent, and a non-null bean is stored as
        // a copy.
        if (intent != null) {
            this.intent = (IntentBean) intent.clone();
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean startActivity(Context context) {
        try {
            // If no IntentBean was set, getIntent() returns null and the resulting exception is
            // caught, giving false. Any launch failure also gives false.
            Intent intent = getIntent().getIntent();
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean startActivityWithPackage(Context context) {
        try {
            IntentBean bean = getIntent();
            String scheme = "package";
            String ssp = context.getPackageName();
            // Sets the data to "package:" followed by this app's package name. The change goes
            // onto the copy returned by getIntent, not onto the stored bean.
            bean.setData(Uri.fromParts(scheme, ssp, null)
                            .toString());

            context.startActivity(bean.getIntent());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "PermissionBean{" + "title='" + title + '\'' + ", intent=" + intent + ", actionList=" + actionList + ", type=" + type + ", priority=" + priority + ", checkable=" + checkable + ", guideAnimationType=" + guideAnimationType + ", guideTextList=" + guideTextList + '}';
    }
}
