package com.soldaren.common.net.httputils;

import static org.junit.Assert.assertEquals;

import com.soldaren.common.net.Request;
import com.soldaren.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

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

    @Test
    public void aPostWithNoBodyParametersIsSentAsAPost() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", ex -> { // answers with the request's method
            byte[] method = ex.getRequestMethod().getBytes("UTF-8");
            ex.sendResponseHeaders(200, method.length);
            ex.getResponseBody().write(method);
            ex.close();
        });
        server.start();
        try {
            String url = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
            HttpResponse response = new OkHttpUtil().doPost(new Request.Builder().url(url).post(null).build());
            assertEquals("POST", new String(response.bytes, "UTF-8"));
        } finally {
            server.stop(0);
        }
    }
}
