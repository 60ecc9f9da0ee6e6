/*
 * Holds one static CryptoProvider and forwards queries to it. queryDelegate returns null until
 * setDelegate is called, and also whenever the provider throws.
 */
package alnezo;

public class ProtocolBridge {
    private static final String TAG = "alnezo.u";
    private static CryptoProvider delegate;

    public static void setDelegate(CryptoProvider delegate) {
        ProtocolBridge.delegate = delegate;
    }

    public static byte[] queryDelegate(byte[] data, boolean zip, String reportHost, String reqHost) {
        byte[] result = null;
        try {
            // The field is read into a local so that a concurrent setDelegate(null) cannot clear
            // it between the null check and the call.
            CryptoProvider cryptoProvider = delegate;
            if (cryptoProvider != null) {
                result = cryptoProvider.query(data, zip, reportHost, reqHost);
            }
        } catch (Exception e) {
        }
        return result;
    }
}
