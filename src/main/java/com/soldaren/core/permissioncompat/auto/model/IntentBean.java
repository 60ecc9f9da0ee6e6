/*
 * Holds the pieces of a settings-screen Intent as plain strings and builds a fresh Android Intent
 * from them on each getIntent call. Setters fill the fields first. The single extra string is
 * split at its first '=' into one string extra.
 */
package com.soldaren.core.permissioncompat.auto.model;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class IntentBean implements Cloneable {
    private String describe;
    private String packageName;
    private String activity;
    private String action;
    private String extra;
    private String data;

    /**
     * Returns the text before the first '=', so "k=v" gives "k". With no '=' indexOf gives -1 and
     * substring throws, so the empty default is returned. A null extra also returns the empty
     * default.
     */
    private String extractKey() {
        String key = "";

        try {
            int index = extra.indexOf("=");
            key = extra.substring(0, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Returns the text after the first '=', so "a=b=c" yields "b=c". With no '=' index+1 is 0, and
     * the whole string comes back.
     */
    private String extractValue() {
        String value = "";

        try {
            int index = extra.indexOf("=");
            value = extra.substring(index + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public Object clone() {
        Object result = this;

        try {
            result = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getAction() {
        return action;
    }

    public String getActivity() {
        return activity;
    }

    public String getData() {
        return data;
    }

    public String getDescribe() {
        return describe;
    }

    public String getExtra() {
        return extra;
    }

    public Intent getIntent() {
        Intent intent = new Intent(action);

        // The explicit component is set only when there is no action. When an action is given,
        // only the package set below narrows which activity resolves.
        if ((action == null) && (activity != null)) {
            intent.setComponent(new ComponentName(packageName, activity));
        }

        intent.setPackage(packageName);

        if (data != null) {
            intent.setData(Uri.parse(data));
        }

        putExtra(intent);

        return intent;
    }

    public String getPackage() {
        return packageName;
    }

    public void putExtra(Intent intent) {
        if ((extra != null) && (!extra.isEmpty())) {
            String key = extractKey();
            String value = extractValue();
            // Both halves must be non-empty, so an extra without '=' or written as "k=" adds
            // nothing.
            if (!key.isEmpty() && !value.isEmpty()) {
                intent.putExtra(key, value);
            }
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPackage(String s_package) {
        this.packageName = s_package;
    }

    @Override
    public String toString() {
        return "IntentBean{" + "describe='" + describe + '\'' + ", sPackage='" + packageName + '\'' + ", activity='" + activity + '\'' + ", action='" + action + '\'' + ", extra='" + extra + '\'' + ", data='" + data + '\'' + '}';
    }
}
