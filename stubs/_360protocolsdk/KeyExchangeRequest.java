/*
 * Stand-in for the Qihoo-360 cloud protocol library (_360protocolsdk): the first request of a
 * session. It sends the packet without a token and keeps the token the server hands back (see
 * ProtocolClient), valid for ten minutes. The key table and crypto mode are kept but not used,
 * since the stand-in does not encrypt.
 */
package _360protocolsdk;

public class KeyExchangeRequest {
    private static final long SESSION_MILLIS = 10 * 60 * 1000L;

    private final ProtocolClient client;
    private final byte[][] keyTable;
    private final byte cryptoMode;

    public KeyExchangeRequest(ProtocolClient client, byte[][] keyTable, byte cryptoMode) {
        this.client = client;
        this.keyTable = keyTable;
        this.cryptoMode = cryptoMode;
    }

    /** The answer, or null when the server could not be reached or refused the packet. */
    public byte[] query(byte[] data, Session session) {
        try {
            ProtocolClient.Reply reply = new ProtocolClient.Reply();
            if (client.send(data, null, reply) != 200 || reply.body == null) {
                return null;
            }
            if (reply.token != null) {
                session.sessionToken = reply.token;
                session.sessionKey = reply.token.getBytes();
                session.expireTime = System.currentTimeMillis() + SESSION_MILLIS;
            }
            return reply.body;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Session {
        public long expireTime;
        public byte[] sessionKey;
        public String sessionToken;
    }
}
