package alnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.blockdroid.sdk.QHSDKContext;
import com.qihoo.blockdroid.sdk.i.ISmsApp;
import com.qihoo360.mobilesafe.identify.message.data.MessageSdkInfo;
import com.qihoo360.mobilesafe.identify.message.data.MessageSdkResult;
import com.soldaren.ringtone.base.filtrator.FiltratorManager;
import com.soldaren.stubserver.CallShowStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 360 SDK's SMS check, set up the way the app sets the SDK up. */
@RunWith(RobolectricTestRunner.class)
public class SpamMessageTest {

    private static MessageSdkInfo message(String number, String content) {
        MessageSdkInfo info = new MessageSdkInfo();
        info.number = number;
        info.content = content;
        info.serviceCenter = "+8613800100500";
        info.date = System.currentTimeMillis();
        return info;
    }

    @Test
    public void spamIsCaughtByItsKeywordsAndAPlainMessagePasses() throws Exception {
        FiltratorManager.getInstance(RuntimeEnvironment.getApplication());
        ISmsApp sms = QHSDKContext.getSmsApp();

        MessageSdkResult spam = sms.queryLocal(message("10690000123", "恭喜您中奖了，请尽快领取"), 5000);
        assertTrue("mode " + spam.mode, spam.mode > 1);

        MessageSdkResult plain = sms.queryLocal(message("13800138000", "明天下午三点在二楼开会"), 5000);
        assertTrue("mode " + plain.mode, plain.mode <= 1);
    }

    @Test
    public void cloudCatchesWhatTheLocalListsMiss() throws Exception {
        FiltratorManager.getInstance(RuntimeEnvironment.getApplication());
        CallShowStubServer cloud = CallShowStubServer.start(0).applyToApp();
        try {
            MessageSdkInfo info = message("13800138000", "您的积分可兑换现金，回复Y领取奖金");

            assertTrue(QHSDKContext.getSmsApp().queryLocal(info, 5000).mode <= 1);
            MessageSdkResult cloudResult = QHSDKContext.getSmsApp().query(info, 8000);
            assertEquals(50, cloudResult.riskLevel);
            assertTrue("mode " + cloudResult.mode, cloudResult.mode > 1);
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void anUpdateWithAStartTimeButNoDataFileIsTakenWithoutACrash() {
        NumberInfo3 info = new NumberInfo3();
        info.name = "token";
        info.startTime = 1;
        assertTrue(DataUpdateManager.applyUpdate(RuntimeEnvironment.getApplication(), info));
    }
}
