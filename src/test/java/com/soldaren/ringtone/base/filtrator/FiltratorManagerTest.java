package com.soldaren.ringtone.base.filtrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.soldaren.stubserver.CallShowStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The caller tag of the call show: the 360 SDK's local data, then its cloud. */
@RunWith(RobolectricTestRunner.class)
public class FiltratorManagerTest {

    @Test
    public void numberIsTaggedFromLocalDataThenTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CallShowStubServer cloud = CallShowStubServer.start(0).applyToApp();
        try {
            FiltratorManager filtrator = FiltratorManager.getInstance(app);

            assertEquals("顺丰速运", filtrator.syncQueryNumberTrade("95338").getTrade());
            // a service number dialled with an area code in front
            assertEquals("顺丰速运", filtrator.syncQueryNumberTrade("0429 95338").getTrade());
            assertEquals("顺丰速运", filtrator.syncQueryNumberTrade("0515 95338").getTrade());
            assertEquals("骚扰电话", filtrator.syncQueryNumberTrade("+86 139-1234-5678").getMark());
            FilterInfo unknown = filtrator.syncQueryNumberTrade("13800000001");
            assertNull(unknown.getMark());
            assertNull(unknown.getTrade());
        } finally {
            cloud.stop();
        }
    }
}
