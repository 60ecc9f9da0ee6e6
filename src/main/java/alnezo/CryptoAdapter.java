/*
 * Implements CryptoProvider by forwarding each request, together with the Context given at
 * construction, to CloudQueryHelper.queryProtocol and returning its bytes unchanged.
 */
package alnezo;

import android.content.Context;

class CryptoAdapter implements CryptoProvider {

    final FiltratorManager2 config;
    final Context context;

    CryptoAdapter(FiltratorManager2 config, Context context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public byte[] request(byte[] data, boolean details, String url, String clientId) {
        return CloudQueryHelper.queryProtocol(context, data, details, url, clientId);
    }
}
