package com.soldaren.common.net.httputils;

import static org.junit.Assert.assertEquals;

import com.soldaren.common.net.Request;
import com.soldaren.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUrlUtilTest {

    @Test
    public void aGetAfterACancelOnTheSharedClientStillAnswers() throws Exception {
        Request request = new Request.Builder().url("http://" + StubServer.shared().host() + "/wallpaper/test/verify.test").build();
        HttpUrlUtil client = HttpUrlUtil.getHttpUrlClient();
        client.cancel();
        HttpResponse response = client.doGet(request);
        assertEquals(2000000, response.code);
        assertEquals("ok", new String(response.bytes, "UTF-8"));
    }
}
