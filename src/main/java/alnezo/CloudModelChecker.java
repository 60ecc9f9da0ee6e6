/*
 * Runs a model classification for a call's number, merges the result into a CheckRequest, and
 * returns whichever model result RiskEvaluator then selects as the default, which need not be the
 * one just computed.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

public class CloudModelChecker {
    private static final String TAG = "hq";
    private static volatile CloudModelChecker instance = null;

    public static CloudModelChecker getInstance() {
        if (instance == null) {
            synchronized (CloudModelChecker.class) {
                if (instance == null) {
                    instance = new CloudModelChecker();
                }
            }
        }
        return instance;
    }

    private ModelResult queryCloudModel(Context context, CallRequest callRequest) {
        // Only numbers longer than six characters that are not special go to the classifier. A
        // five-digit number, for example, gets the fixed result of type 20, score 0.666666 and
        // status 1.
        if (!TextUtils.isEmpty(callRequest.number) && callRequest.number.length() > 6 && !callRequest.isSpecialNumber()) {
            try {
                return AgeClassifier.getInstance().classify(AppContext.context, callRequest.number);
            } catch (Exception e) {
                // A classifier failure becomes a result of type 0 with status -1, which isFailed
                // reports as true.
                return new ModelResult(Defaults.defaultValue(), 0, 0.0f, -1,false,0,"",0);
            }
        }
        return new ModelResult(Defaults.defaultValue(), 20, 0.666666f, 1,false,0,"",0);
    }

    public ModelResult check(Context context, CallRequest callRequest, CheckRequest request) {
        ModelResult result = queryCloudModel(context,callRequest);
        if (result == null) {
            result = new ModelResult(Defaults.defaultValue(), 0, 0.0f, -1,false,0,"",0);
        }
        RiskEvaluator.upsertModel(request, result);
        RiskEvaluator.applyModelVerdict(request);
        return RiskEvaluator.selectDefaultModel(request);
    }

}
