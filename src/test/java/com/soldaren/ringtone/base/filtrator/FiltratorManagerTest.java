package com.soldaren.ringtone.base.filtrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldaren.stubserver.CallShowStubServer;

import alnezo.CacheFileStore;
import alnezo.CacheFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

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

    @Test
    public void savedAvatarIsFoundAndListed() throws Exception {
        FiltratorManager.getInstance(RuntimeEnvironment.getApplication());
        String number = "13912345678";
        new File(CacheFiles.getDirPath(number)).mkdirs();

        assertTrue(CacheFileStore.saveIndexedBytes(number, new byte[]{1, 2, 3}, 300));
        String path = CacheFiles.getAvatarPathForSize(number, 300);
        assertEquals(path, CacheFiles.getAvatarPath(number));
        assertEquals(Collections.singletonList(path), CacheFiles.listAvatarFiles(number));
    }
}
