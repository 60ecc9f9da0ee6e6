/*
 * Callback that receives the PermissionBean of a clicked row.
 */
package com.soldaren.core.permissioncompat;

import com.soldaren.core.permissioncompat.auto.model.PermissionBean;

interface PermissionItemClickListener {
    void onPermissionItemClick(PermissionBean permissionBean);
}
