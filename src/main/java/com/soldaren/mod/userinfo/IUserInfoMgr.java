package com.soldaren.mod.userinfo;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.IModuleBase;

/**
 * The ringtone module's current user (login, VIP and ring-back tone state).
 */
public interface IUserInfoMgr extends IModuleBase {
    UserInfo getUserInfo();

    /** Replaces the held user (and saves it); OBSERVER_USER_CENTER observers are told. */
    void updateUserInfo(UserInfo info);

    /** Takes over the wallpaper app's login (its phone number). */
    void syncWpUserInfo();

    void doLogout();

    boolean isLogin();

    boolean isVip();

    boolean isCailingUser();

    String getUid();

    int getLoginType();

    int getLoginStatus();

    int getVipType();

    int getCailingType();
}
