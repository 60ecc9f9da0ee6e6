package com.soldaren.wallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.CloudManager;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.CloudData;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WallpaperLoginUtilsTest {

    @Test
    public void phoneLoginAnswersOneUserPerNumberAndLogoutSignsOut() throws Exception {
        AccountTestEnv.install();
        WallpaperLoginUtils login = WallpaperLoginUtils.getInstance();
        login.logout();
        AccountTestEnv.login("13900000077"); // a number the server has not seen, any code
        assertTrue(login.isLogin());
        int suid = login.getUserId();
        assertTrue(suid > 0);
        // kept for the next start
        assertEquals(suid, UserDataManager.loadCacheUserData().getSuid());

        login.logout();
        assertFalse(login.isLogin());
        assertEquals(0, login.getUserId());
        assertNull(UserDataManager.loadCacheUserData());

        AccountTestEnv.login("13900000077");
        assertEquals(suid, login.getUserId());
    }

    @Test
    public void loginUploadsLocalFavouritesToAnEmptyCloudList() throws Exception {
        AccountTestEnv.install();
        WallpaperLoginUtils.getInstance().logout();
        CollectManager.PIC.add(Collections.singletonList(4242)); // a favourite kept while signed out
        AccountTestEnv.login("13900000078"); // a new account: its cloud list is empty
        assertTrue("the local favourite reaches the cloud", AccountTestEnv.waitFor(() -> {
            CloudData cloud = GsonUtils.jsonToBean(AppDepend.Ins.provideDataManager()
                    .cloudGet(CloudManager.LIST_TYPE.PIC_LIST).execute().getData(), CloudData.class);
            return cloud != null && cloud.getData() != null && cloud.getData().contains(4242);
        }));
    }
}
