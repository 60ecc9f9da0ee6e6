/*
 * Stand-in for the Qihoo-360 cloud protocol library (_360protocolsdk): a request inside a session
 * set up by KeyExchangeRequest. Error code 2 means the server no longer knows the session (HTTP
 * 401), so the caller starts a new one; 1 means any other failure.
 */
package _360protocolsdk;

public class SessionRequest {
    private final ProtocolClient client;
    private final byte[] sessionKey;
    private final String sessionToken;
    private final byte cryptoMode;
    private int errorCode;

    public SessionRequest(ProtocolClient client, byte[] sessionKey, String sessionToken, byte cryptoMode) {
        this.client = client;
        this.sessionKey = sessionKey;
        this.sessionToken = sessionToken;
        this.cryptoMode = cryptoMode;
    }

    public byte[] query(byte[] data) {
        try {
            ProtocolClient.Reply reply = new ProtocolClient.Reply();
            int status = client.send(data, sessionToken, reply);
            if (status == 401) {
                errorCode = 2;
                return null;
            }
            if (status != 200 || reply.body == null) {
                errorCode = 1;
                return null;
            }
            errorCode = 0;
            return reply.body;
        } catch (Exception e) {
            errorCode = 1;
            return null;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
