package com.soldaren.core.permissioncompat.auto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The special permissions one ROM needs, with the settings page and fix steps of each.
 */
public class PermissionListBean {
    private int version;
    private final List<PermissionBean> permissionList = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<PermissionBean> getPermissionList() {
        return permissionList;
    }
}
