/*
 * Process-wide holder of the signed-in user's data. updateUserData stores a UserData, and the
 * getters read it back through isLogin, which counts as signed in only when data is present and
 * its token is non-empty. While signed out, the getters return 0, an empty string, false or null
 * without touching the data. The isCurrentUser overloads compare an id, a token or another
 * UserData against the stored data.
 */
package com.soldaren.commonres.userinfo;

import android.text.TextUtils;

import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

public class UserInfoMgr implements UserInfoProvider {

    private static volatile UserInfoMgr instance = null;

    private UserData userData = null;

    private UserInfoMgr() {
    }

    /**
     * Double-checked locking. The volatile field makes the instance created inside the lock
     * visible to threads that read it outside the lock.
     */
    public static UserInfoMgr getInstance() {
        if (instance == null) {
            synchronized (UserInfoMgr.class) {
                if (instance == null) {
                    instance = new UserInfoMgr();
                }
            }
        }

        return instance;
    }

    @Override
    public void updateUserData(UserData data) {
        // Passing null, or data whose token is empty, puts every getter into the signed-out state.
        userData = data;
    }

    @Override
    public UserData getUserData() {
        return userData;
    }

    @Override
    public int getUserId() {
        return isLogin() ? userData.getSuid() : 0;
    }

    @Override
    public String getUserToken() {
        return isLogin() ? userData.getUtoken() : "";
    }

    @Override
    public String getUserPicUrl() {
        return isLogin() ? userData.getPicurl() : "";
    }

    @Override
    public String getUserName() {
        return isLogin() ? userData.getName() : "";
    }

    @Override
    public String getUserPhone() {
        return isLogin() ? userData.getPhone() : "";
    }

    @Override
    public String getCoinCount() {
        return isLogin() ? userData.getCoinCount() : "";
    }

    @Override
    public int getLevel() {
        return isLogin() ? userData.getLevel() : 0;
    }

    @Override
    public String getWearAvatarId() {
        if (isLogin()) {
            OrderData avatarData = userData.getWearAvatarData();
            if (avatarData != null) {
                return avatarData.getGoodsId();
            }
        }
        return "";
    }

    @Override
    public String getWearSkinId() {
        if (isLogin()) {
            // The skin id comes from the theme entry, not from the avatar entry.
            OrderData avatarData = userData.getThemeData();
            if (avatarData != null) {
                return avatarData.getGoodsId();
            }
        }
        return "";
    }

    @Override
    public boolean isLogin() {
        return userData != null && !TextUtils.isEmpty(userData.getUtoken());
    }

    @Override
    public boolean isAdmin() {
        return isLogin() && userData.getAdmin() == 1;
    }

    @Override
    public boolean isUserForbid() {
        return isLogin() && userData.getForbid() == 1;
    }

    @Override
    public boolean isVip() {
        return isLogin() && userData.isVip();
    }

    @Override
    public VipInfoData getVipInfoData() {
        return isLogin() ? userData.getVipInfo() : null;
    }

    @Override
    public boolean isCurrentUser(int suid) {
        // Only the presence of data is checked, not the token, so this can match while isLogin is
        // false.
        if (userData == null) {
            return false;
        }

        final int uid = userData.getSuid();

        // A stored id of 0 or less never matches. For example, stored 0 and suid 0 gives false.
        if (uid > 0 && suid == uid) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCurrentUser(int otherId, String otherToken) {
        if (userData == null) {
            return false;
        }

        final int uid = userData.getSuid();
        final String token = userData.getUtoken();

        // && binds tighter than ||, so either test is enough: a positive stored id equal to
        // otherId, or a non-empty stored token equal to otherToken ignoring case. For example,
        // stored id 0 and token "AbC" against "abc" gives true.
        if (uid > 0 && otherId == uid || !StringUtils.isEmpty(token) && token.equalsIgnoreCase(otherToken)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isCurrentUser(UserData otherUserData) {
        if (otherUserData == null || userData == null) {
            return false;
        }

        final int uid = userData.getSuid();
        final String token = userData.getUtoken();
        final int otherID = otherUserData.getSuid();
        final String otherToken = otherUserData.getUtoken();

        // Same rule as the id-and-token overload, with the other user's id passed through
        // ConvertUtils.convertToInt with default 0.
        if (uid > 0 && ConvertUtils.convertToInt(otherID, 0) == uid || !StringUtils.isEmpty(token) && token.equalsIgnoreCase(otherToken)) {
            return true;
        }

        return false;
    }

    @Override
    public String getWearAvatarUrl() {
        if (isLogin()) {
            OrderData avatarData = userData.getWearAvatarData();
            if (avatarData != null) {
                return avatarData.getContent();
            }
        }
        return "";
    }

    @Override
    public boolean isBindPhone() {
        // Counts as bound only when signed in and the phone string is non-empty.
        return isLogin() && !TextUtils.isEmpty(userData.getPhone());
    }

    @Override
    public boolean isOriginAuthor() {
        return isLogin() && userData.getOrigin_author() == 1;
    }
}
