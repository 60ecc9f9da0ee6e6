/*
 * Checks one incoming call or message against the cloud service within five seconds and copies the
 * outcome into the CheckRequest. query chooses a path from the request. Type 2, a request without
 * cloudCheck, and no network each return at once with a fixed reason code. Otherwise it gathers
 * tokens, cleaned text, number and URL matches, filter tags and the effective local model into
 * QueryParams and runs QueryCallable2 on a shared single-thread executor. The service is a lazily
 * created singleton using double-checked locking on a volatile field.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NumberQueryService {
    private static final String TAG = "ae";
    /**
     * One thread serves every query, so queries run one at a time. A task still running after its
     * timeout keeps that thread busy, because Future.get with a timeout does not cancel it.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static volatile NumberQueryService instance;

    public static NumberQueryService getInstance() {
        if (instance == null) {
            synchronized (NumberQueryService.class) {
                if (instance == null) {
                    instance = new NumberQueryService();
                }
            }
        }
        return instance;
    }

    private void applyFilterTags(MessageData message, CheckRequest checkRequest, boolean hasMatches) {
        if (TextExtractor2.hasDownMark(message.content)) {
            RiskEvaluator.appendTag(checkRequest, "down");
        }
        if (TextExtractor2.isNonChinese(message.content)) {
            RiskEvaluator.appendTag(checkRequest, "nonChin");
        }
        // The trimmed number is what must appear in the content for matchWithNum.
        String shortNumber = NumberUtil.trimNumber(message.number);
        String[] parts = TextExtractor.normalizeText(message.content);
        if (parts != null) {
            boolean hasDigits = TextExtractor.hasDigitRun(parts[0], 5);
            if (hasMatches || hasDigits) {
                RiskEvaluator.appendTag(checkRequest, "matchNumOrUrl");
            }
            // matchWithNum needs a sender number longer than 6 characters, a digit run in the
            // normalized text, and the trimmed number inside the content.
            if (!TextUtils.isEmpty(message.number) && message.number.length() > 6 && hasDigits && message.content.contains(shortNumber)) {
                RiskEvaluator.appendTag(checkRequest, "matchWithNum");
            }
        }
    }

    public ResultInfo query(Context context, CallRequest callRequest, CheckRequest checkRequest) {
        if (callRequest.type == 2) {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.setReasonCode(995);
            RiskEvaluator.appendTag(checkRequest, resultInfo.getReasonTag());
            RiskEvaluator.copyResult(checkRequest, resultInfo);
            return resultInfo;
        } else if (callRequest.cloudCheck) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.setReasonCode(997);
                RiskEvaluator.appendTag(checkRequest, resultInfo.getReasonTag());
                RiskEvaluator.copyResult(checkRequest, resultInfo);
                return resultInfo;
            }
            ResultInfo resultInfo = new ResultInfo();
            int priorityCategory = RiskEvaluator.getPriorityCategory(checkRequest);
            // priority category in the upper bits, high-risk flag in the lowest bit
            int flags = (priorityCategory << 8) | (RiskEvaluator.isHighRisk(checkRequest) ? 1 : 0);
            ArrayList<String> tokens = TextExtractor.tokenize(callRequest.content);
            String secondToken = "";
            // With no tokens both stay empty; with one token only firstToken is set.
            String firstToken = (tokens == null || tokens.size() <= 0) ? secondToken : tokens.get(0);
            if (tokens != null && tokens.size() > 1) {
                secondToken = tokens.get(1);
            }
            String cleanText = TextExtractor.cleanText(callRequest.content);
            List matches = TextExtractor2.findNumOrUrl(callRequest.content);
            applyFilterTags(callRequest, checkRequest, matches != null && matches.size() > 0);
            ModelResult effectiveModel = RiskEvaluator.selectEffectiveModel(checkRequest);
            // A receivedTime of 0 falls back to sentTime.
            QueryParams queryParams = new QueryParams(callRequest.number, callRequest.content, null, flags, checkRequest.getRequestId(), true, callRequest.source, checkRequest.isSpamTagged(), callRequest.sentTime, callRequest.receivedTime != 0 ? callRequest.receivedTime : callRequest.sentTime, matches, ConfigManager2.getInstance().getExtraInfo(), firstToken, secondToken, cleanText, effectiveModel);
            QueryCallable2 queryCallable = new QueryCallable2(this, queryParams, context, callRequest);
            boolean timedOut = true;
            try {
                // A TimeoutException leaves timedOut true. Any other failure clears it, so the two
                // cases get different reason codes below.
                resultInfo = (ResultInfo) executor.submit(queryCallable).get(5000, TimeUnit.MILLISECONDS);
                timedOut = false;
            } catch (TimeoutException unused) {
            } catch (Exception unused2) {
                timedOut = false;
            }
            // A non-null result whose status is not -1 is returned as it is; only a hit marks the
            // request cached and copies the result into it.
            if (resultInfo != null && resultInfo.getStatus() != -1) {
                if (resultInfo != null && resultInfo.isHit()) {
                    checkRequest.cached = true;
                    RiskEvaluator.copyResult(checkRequest, resultInfo);
                }
                return resultInfo;
            }
            // A timeout or other exception leaves the empty ResultInfo created above, so this null
            // case arises only when the callable itself returned null.
            if (resultInfo == null) {
                resultInfo = new ResultInfo();
            }
            resultInfo.setStatus(-1);
            // 999 marks a timeout, and any other failure gets the default error code.
            if (timedOut) {
                resultInfo.setReasonCode(999);
            } else {
                resultInfo.setDefaultError();
            }
            RiskEvaluator.appendTag(checkRequest, resultInfo.getReasonTag());
            checkRequest.cached = false;
            RiskEvaluator.copyResult(checkRequest, resultInfo);
            return resultInfo;
        } else {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.setReasonCode(996);
            RiskEvaluator.appendTag(checkRequest, resultInfo.getReasonTag());
            RiskEvaluator.copyResult(checkRequest, resultInfo);
            return resultInfo;
        }
    }
}
