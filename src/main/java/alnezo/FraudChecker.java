/*
 * Decides whether a call or message counts as fraud by combining content checks with the cloud
 * model verdict stored on a CheckRequest. Every positive path goes through applyFraudResult. That
 * method runs CloudModelChecker only while the current default model result is still a pass, and
 * it accepts the case only when the default model's type is 70. On acceptance it appends a tag, a
 * keyword string from buildQueryInfo and a category tag to the request.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;

public class FraudChecker {
    private static final String TAG = "hm";
    private static volatile FraudChecker instance = null;

    public static FraudChecker getInstance() {
        if (instance == null) {
            synchronized (FraudChecker.class) {
                if (instance == null) {
                    instance = new FraudChecker();
                }
            }
        }
        return instance;
    }

    public boolean checkQFraud(Context context, CallRequest callRequest, CheckRequest request) {
        if (TextExtractor.hasQqNumber(callRequest.content)) {
            return applyFraudResult(context, callRequest, request, 14, "QFraud");
        }
        return false;
    }

    public boolean isPseudoOperator(Context context, CallRequest callRequest, CheckRequest request) {
        if (TextUtils.isEmpty(callRequest.normalizedNumber)) {
            return false;
        }
        String operator = ConfigManager2.getInstance().getOperator(callRequest.subId);
        if (!TextUtils.isEmpty(operator) && operator.startsWith("460")) {
            // With an operator code starting "460", a match in BlockPatternList or either of the
            // two caller names compared here (ignoring case) counts as a pseudo operator. An empty
            // or different operator never does.
            return BlockPatternList.matchesPattern(context, callRequest.normalizedNumber) || callRequest.caller.equalsIgnoreCase("taobao") || callRequest.caller.equalsIgnoreCase("weixin");
        }
        return false;
    }

    private boolean applyFraudResult(Context context, CallRequest callRequest, CheckRequest request, int categoryTag, String tag) {
        if (RiskEvaluator.selectDefaultModel(request).isPassed()) {
            CloudModelChecker.getInstance().check(context, callRequest, request);
        }
        if (70 == RiskEvaluator.selectDefaultModel(request).type) {
            RiskEvaluator.appendTag(request, tag);
            RiskEvaluator.appendKeyword(request, buildRequestInfo(context, callRequest));
            RiskEvaluator.addCategory(request, categoryTag);
            return true;
        }
        return false;
    }

    public boolean checkFraud(Context context, CallRequest callRequest, CheckRequest request) {
        if (isPseudoOperator(context, callRequest, request)) {
            // A pseudo-operator hit always returns true. If the model does not confirm BOWFraud,
            // the request is tagged PseudoBlocked with category 5 instead.
            if (applyFraudResult(context, callRequest, request, 12, "BOWFraud")) {
                return true;
            }
            RiskEvaluator.appendTag(request, "PseudoBlocked");
            RiskEvaluator.addCategory(request, 5);
            RiskEvaluator.appendKeyword(request, buildRequestInfo(context, callRequest));
            return true;
        }
        if (KeywordFilter.shouldBlock(callRequest.caller, callRequest.content)) {
            return applyFraudResult(context, callRequest, request, 12, "BOWFraud");
        }
        return false;
    }

    public String buildRequestInfo(Context context, CallRequest callRequest) {
        return buildQueryInfo(context,callRequest.normalizedNumber,callRequest.subId);
    }

    public String buildQueryInfo(Context context, String serviceCenter, int slot) {
        // The formatter is created per call, so concurrent calls never share one. The result looks
        // like
        // servicecenter:<number>&cellinfo:&datastate:&nwtype:<type>&time:<time>&cardCount:<n>, and
        // cellinfo and datastate are always empty.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(Long.valueOf(System.currentTimeMillis()));
        return "servicecenter:" + serviceCenter + "&cellinfo:&datastate:&nwtype:" + NetworkUtil.getNetworkType(context) + "&time:" + currentTime + "&cardCount:" + ConfigManager2.getInstance().getCardCount();
    }

}
