package com.soldaren.wallpaper.data.api.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.data.DataManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiServiceImpl's calls, through the DataManager the program hands out, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceImplTest {
    private DataManager dm;

    @Before
    public void setUp() throws Exception {
        AccountTestEnv.install();
        dm = AppDepend.Ins.provideDataManager();
    }

    @Test
    public void coinOrderIsCreatedAndStaysUnpaid() throws Exception {
        AccountTestEnv.login("13800000004"); // 40 coins
        JSONObject order = new JSONObject(dm.chargeCoin(1).execute().getData()); // 60 coins for 6 yuan
        String orderId = JsonUtils.getString(order, "order_id");

        JSONObject check = new JSONObject(dm.checkPayResult(orderId, false).execute().getData());
        assertEquals(orderId, JsonUtils.getString(check, "order_id"));
        assertEquals(1, JsonUtils.getInt(check, "status", -1)); // waiting for payment
        assertEquals("40", JsonUtils.getString(check, "ddcoin"));
    }

    @Test
    public void eachMedalShareIsLoggedOnce() throws Exception {
        AccountTestEnv.login("13800000004");
        assertEquals(0, dm.logMedalShare(12).execute().getErr());
        assertEquals(0, dm.logMedalShare(1).execute().getErr()); // never shared, though "$medal12" begins with "medal1"
        assertEquals(-609, dm.logMedalShare(1).execute().getErr()); // a repeat is answered locally
    }

    @Test
    public void requestsGoOverHttpsUnlessTheSchemeIsSet() {
        String standIn = System.clearProperty("wallpaper.server.scheme"); // the stand-in's "http"
        try {
            assertTrue(AppDepend.Ins.provideBaseUrl("www.appsite.example").startsWith("https://www.appsite.example/"));
        } finally {
            if (standIn != null) {
                System.setProperty("wallpaper.server.scheme", standIn);
            }
        }
    }
}
