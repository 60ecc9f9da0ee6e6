package com.soldaren.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.converter.Converter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The app's own HTTP client against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallTest {
    private HttpServer server;

    private static final Converter<String> TEXT = (bytes, request, key) ->
            bytes == null ? new ApiResponse<>(-1, "empty", null)
                    : new ApiResponse<>(0, "", new String(bytes, StandardCharsets.UTF_8));

    @Before
    public void startServer() throws Exception {
        BaseApplication.commonInit(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            boolean ok = query != null && query.contains("type=echo");
            byte[] body = ("echo " + query).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Request request(String type) {
        return new Request.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/api?")
                .get()
                .params("type", type)
                .converter(TEXT)
                .build();
    }

    @Test
    public void successGoesThroughTheConverter() {
        ApiResponse<String> response = HttpCall.<String>create(request("echo")).execute();
        assertTrue(response.isSucceed());
        assertTrue(response.getData(), response.getData().contains("type=echo"));
    }

    @Test
    public void serverErrorIsAFailedResponse() {
        ApiResponse<String> response = HttpCall.<String>create(request("broken")).execute();
        assertFalse(response.isSucceed());
        assertEquals(-100, response.getErr());
    }
}
