/*
 * Uploads a list of number records in the background and reports one integer code. doInBackground
 * checks the network, the record count and the connection type, then converts each NumberInfo2
 * into a BlockInfo and hands the batch to RuleUploader. The code is kept in a field and delivered
 * in onPostExecute, first to the progress listener and then to the ClearCallback. Codes: -4 no
 * network, -3 null or empty list, -2 more than 500 records without Wi-Fi, 0 uploaded, -5 upload
 * failed.
 */
package alnezo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SubmitTask extends BackgroundTask<Long, Integer, Boolean> {
    private static final String TAG = "ie";

    private List<NumberInfo2> records;

    private final Context context;

    private final ClearCallback listener;
    private final ProgressListener2 callback;

    /**
     * Starts at -5, so a run that never sets a code reports the upload-failure value.
     */
    private int resultCode = -5;

    public SubmitTask(Context context, List<NumberInfo2> numbers, ClearCallback positiveListener,
                      ProgressListener2 progressListener) {
        super();
        this.context = context;
        this.listener = positiveListener;
        this.callback = progressListener;
        this.records = numbers;
    }

    /**
     * Builds one action-3 entry per record: location becomes ext and updatedAt is stored as a
     * string. An empty location only gets an MD5 of its bytes. Otherwise tokenize supplies simhash
     * (its first element, the fingerprint) and digitArray (its second element, "||"-joined
     * alphanumeric runs, present only when a run exists), and cleanText supplies blackContent.
     */
    private ArrayList<BlockInfo> buildUploadItems(Context context, List<NumberInfo2> numbers) {
        ArrayList<BlockInfo> blockInfos = new ArrayList<>();

        for (NumberInfo2 user : numbers) {
            BlockInfo infoItem = new BlockInfo();

            infoItem.action = 3;

            infoItem.localModel = true;
            infoItem.localResult = new ModelResult("", 0, 0F, 0, false, 0, "", 0);

            infoItem.blockSystemType = "";

            infoItem.type = 0;
            infoItem.number = user.number;

            infoItem.rules = "";
            infoItem.threshhold = 0;
            infoItem.nbType = 0;
            infoItem.cloudReason = "";
            infoItem.cloudLevel = 0;

            infoItem.ext = user.location;

            infoItem.data = String.valueOf(user.updatedAt);

            if (infoItem.ext.length() == 0) {
                // 只要MD5
                infoItem.isMd5 = true;
                infoItem.md5 = HashUtil.md5(user.location.getBytes());
            } else {
                ArrayList<String> ret = TextExtractor.tokenize(infoItem.ext);
                if (ret != null && ret.size() > 0) {
                    infoItem.simhash = ret.get(0);
                    if (ret.size() > 1) infoItem.digitArray = ret.get(1);
                }
                infoItem.blackContent = TextExtractor.cleanText(infoItem.ext);
            }

            blockInfos.add(infoItem);
        }

        return blockInfos;
    }

    private void notifyCallback(ProgressListener2 progressListener, int code) {
        if (progressListener != null) {
            try {
                progressListener.onResult(code);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Boolean doInBackground(Long... unused) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            resultCode = -4;
            return false;
        }

        if (records == null || records.isEmpty()) {
            resultCode = -3;
            return false;
        } else {
            // On Wi-Fi any size is uploaded; otherwise the limit is 500, so 501 records on a
            // mobile connection give -2.
            if (NetworkUtil.isWifi(context) || records.size() <= 500) {
                ArrayList<BlockInfo> items = buildUploadItems(context, records);

                boolean uploaded = RuleUploader.uploadBlockInfos(context, false, items);

                resultCode = uploaded ? 0 : -5;
            } else {
                resultCode = -2;
                return false;
            }
        }

        // Returns true even when the upload failed; callers tell the cases apart only through
        // resultCode.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The progress listener is told before the ClearCallback.
        notifyCallback(callback, resultCode);

        if (listener != null) {
            listener.onCleared(resultCode);
        }
    }
}
