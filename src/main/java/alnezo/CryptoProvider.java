package alnezo;

/**
 * Sends a cloud request and returns the reply bytes (null when none).
 */
interface CryptoProvider {
    byte[] request(byte[] data, boolean zip, String url, String host);

    default byte[] query(byte[] data, boolean zip, String url, String host) {
        return request(data, zip, url, host);
    }
}
