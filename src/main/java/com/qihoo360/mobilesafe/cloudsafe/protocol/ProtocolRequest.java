/*
 * Sends byte payloads to a server through ProtocolClient and returns the reply in a CheckResult,
 * reusing an encrypted session when one is cached. A static map shared by all instances holds the
 * session from the last successful key exchange for each key table. queryInternal uses that
 * session through SessionRequest and falls back to KeyExchangeRequest when none is usable. query
 * runs on the calling thread, while queryAsync runs the same path on a new thread and posts the
 * result to the main looper, where ResultHandler calls the callback.
 */
package com.qihoo360.mobilesafe.cloudsafe.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import _360protocolsdk.KeyExchangeRequest;
import _360protocolsdk.ProtocolClient;
import _360protocolsdk.SessionRequest;

public class ProtocolRequest {
    public static final int ERR_CODE_HTTP_SUCCESS = 0x66;
    public static final int ERR_CODE_HTTP_TIMEOUT = 0x67;
    public static final int ERR_CODE_UDP_DIRECT_SUCCESS = 0x64;
    public static final int ERR_CODE_UDP_SUCCESS = 0x65;
    /**
     * Keyed by array reference: arrays use identity equals and hashCode, so only the same
     * key-table instance finds its session. Access is synchronized on the map itself.
     */
    private static Map<byte[][], KeyExchangeRequest.Session> sessionCache = new HashMap();
    // placeholder key pair
    private static final byte[][] DEFAULT_KEY = {new byte[32], new byte[32]};
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread built this
     * object.
     */
    private final ResultHandler handler = new ResultHandler(Looper.getMainLooper());
    private byte[][] keyTable = DEFAULT_KEY;
    /**
     * Cast to byte when passed to the requests, so only its low 8 bits reach them.
     */
    private int cryptoMode = 10;
    private ProtocolClient protocolClient = null;

    public ProtocolRequest(String namePort, String host, boolean isUseIp) {
        this.protocolClient = new ProtocolClient(namePort,host,isUseIp);
    }

    /**
     * A null key table maps to DEFAULT_KEY here and in cacheEntry, so lookups and stores use the
     * same map key. Expired or keyless entries yield null but stay in the map until overwritten.
     */
    private KeyExchangeRequest.Session getCachedEntry() {
        byte[][] keys = keyTable;
        if (keys == null) {
            keys = DEFAULT_KEY;
        }
        synchronized (sessionCache) {
            long now = System.currentTimeMillis();
            KeyExchangeRequest.Session entry = sessionCache.get(keys);
            if (entry == null || now >= entry.expireTime || entry.sessionKey == null) {
                return null;
            }
            return entry;
        }
    }

    /**
     * Null or empty input returns an empty CheckResult without any request. A new session is
     * cached only when the exchange returns data.
     */
    private CheckResult queryInternal(byte[] data) {
        CheckResult info = new CheckResult();
        if (data == null || data.length == 0) {
            return info;
        }
        KeyExchangeRequest.Session cached = getCachedEntry();
        if (cached == null) {
            KeyExchangeRequest.Session session = new KeyExchangeRequest.Session();
            KeyExchangeRequest request = new KeyExchangeRequest(protocolClient, keyTable, (byte) cryptoMode);
            info.mData = request.query(data, session);
            if (null != info.mData) {
                cacheEntry(session);
            }
        } else {
            SessionRequest session = new SessionRequest(protocolClient, cached.sessionKey,cached.sessionToken, (byte) cryptoMode);
            byte[] result = session.query(data);
            info.mData = result;
            // Any error code other than 2 leaves mData null with no retry; only code 2 triggers
            // the fresh exchange below.
            if (result == null) {
                // the cached session was rejected: run a fresh key exchange
                if (session.getErrorCode() == 2) {
                    KeyExchangeRequest.Session freshSession = new KeyExchangeRequest.Session();
                    KeyExchangeRequest freshRequest = new KeyExchangeRequest(protocolClient, keyTable, (byte) cryptoMode);
                    result = freshRequest.query(data, freshSession);
                    info.mData = result;
                    if (null != result) {
                        cacheEntry(freshSession);
                    }
                }
            }
        }
        return info;
    }

    /**
     * Uses the same key substitution as getCachedEntry and replaces any earlier session stored for
     * that key table.
     */
    private void cacheEntry(KeyExchangeRequest.Session session) {
        synchronized (sessionCache) {
            sessionCache.put(keyTable == null ? DEFAULT_KEY : keyTable, session);
        }
    }

    public CheckResult query(byte[] data) {
        return queryInternal(data);
    }

    /**
     * Each call starts its own thread; the result arrives later through ResultHandler on the main
     * thread.
     */
    public void queryAsync(byte[] data, ICallBack callback) {
        new Thread(new QueryTask(data, callback)).start();
    }

    /**
     * Takes effect for later queries. Passing a different array instance means the next query
     * finds no cached session and runs a key exchange.
     */
    public void setKeyAndMethod(byte[][] key, int method) {
        this.keyTable = key;
        this.cryptoMode = method;
    }

    /* Handler used for return results */
    class ResultHandler extends Handler {
        ResultHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(android.os.Message msg) {
            // Only messages with what 0x01, the code QueryTask posts, carry a ResultMessage.
            if (msg.what != 0x01) {
                super.handleMessage(msg);
                return;
            }
            ResultMessage rm = (ResultMessage) msg.obj;
            rm.callback.onQueryFinished(rm.data, rm.result);
        }
    }

    /* Result returned by query */
    public static class CheckResult {
        public byte[] mData;
        /**
         * 错误码
         */
        public int mErrcode;
        /**
         * 每个包的数据大小
         */
        public int mPackageSize;
    }

    /**
     * 异步请求的回调接口函数
     *
     */
    public interface ICallBack {
        void onQueryFinished(byte[] data, CheckResult result);
    }

    /* Message object used for returning results */
    static class ResultMessage {
        final ICallBack callback;
        final byte[] data;
        final CheckResult result;

        ResultMessage(byte[] d, ICallBack cb, CheckResult r) {
            callback = cb;
            data = d;
            result = r;
        }
    }

    class QueryTask implements Runnable {
        /* The request data */
        private final byte[] data;

        /* asynchronous callback for returning results */
        private final ICallBack callback;

        public QueryTask(byte[] data, ICallBack callback) {
            this.data = data;
            this.callback = callback;
        }

        public void run() {
            CheckResult result = queryInternal(data);
            // Pairs the original data with the result so the callback receives both on the main
            // thread.
            handler.sendMessage(handler.obtainMessage(0x01, new ResultMessage(data, callback, result)));
        }
    }
}
