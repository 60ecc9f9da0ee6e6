/*
 * Sends request bytes through a ProtocolRequest built from the report host, the request host and
 * the zip flag, and returns the data array of its reply.
 */
package alnezo;

import android.content.Context;

import com.qihoo360.mobilesafe.cloudsafe.protocol.ProtocolRequest;

public class CloudQueryHelper {
    private static final String TAG = "t";

    public static byte[] queryProtocol(Context context, byte[] data, boolean zip, String reportHost, String reqHost) {
        byte[] result = null;
        ProtocolRequest.CheckResult resultData = null;
        try {
            resultData = new ProtocolRequest(reportHost, reqHost, zip).query(data);
            if ((resultData != null) && ((resultData.mData != null))) {
                result = resultData.mData;
            }
        } catch (Exception e) {
        }
        // Returns null both when the query throws and when the reply carries no data.
        return result;
    }
}
