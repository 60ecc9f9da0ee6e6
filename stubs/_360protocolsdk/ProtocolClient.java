/*
 * Stand-in for the Qihoo-360 cloud protocol library (_360protocolsdk): the connection to one
 * cloud address. The real library encrypts each packet with a key set up by a key exchange; this
 * stand-in sends the packet as a plain HTTP POST body to the given address (an "https://"
 * address is sent over http), with the session token, when it has one, in the X-Session-Token
 * header. The reply body is the answer.
 */
package _360protocolsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProtocolClient {
    static final int TIMEOUT_MILLIS = 10000;

    private final String address;
    private final String host;
    private final boolean useIp;

    public ProtocolClient(String address, String host, boolean useIp) {
        this.address = address;
        this.host = host;
        this.useIp = useIp;
    }

    /** Sends one packet; returns the HTTP status and fills reply with the body and the token. */
    int send(byte[] data, String sessionToken, Reply reply) throws IOException {
        String url = address.startsWith("https://") ? "http://" + address.substring("https://".length()) : address;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (sessionToken != null) {
                conn.setRequestProperty("X-Session-Token", sessionToken);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int status = conn.getResponseCode();
            reply.token = conn.getHeaderField("X-Session-Token");
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            reply.body = in == null ? null : readAll(in);
            return status;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static class Reply {
        byte[] body;
        String token;
    }
}
