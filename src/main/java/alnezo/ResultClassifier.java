/*
 * Turns a CheckRequest's risk level and sub-score into category tags and match tags. process runs
 * the number query first. finalizeResult then lets RiskEvaluator apply its level description
 * before classify reads riskLevel and subScore.
 */
package alnezo;

import android.content.Context;

public class ResultClassifier {
    private static final String TAG = "ho";
    private static volatile ResultClassifier instance = null;

    public static ResultClassifier getInstance() {
        if (instance == null) {
            synchronized (ResultClassifier.class) {
                if (instance == null) {
                    instance = new ResultClassifier();
                }
            }
        }
        return instance;
    }

    public void classify(CheckRequest request) {
        int riskLevel = request.riskLevel;
        // The first block adds at most one range category. Level 20 with sub-score 1 gives 11, any
        // other level up to 30 gives 10, and 50 or more gives 9. Levels -1 and 31 to 49 add none.
        if (riskLevel == 20 && request.subScore == 1) {
            RiskEvaluator.addCategory(request, 11);
        } else if (riskLevel != -1 && riskLevel <= 30) {
            RiskEvaluator.addCategory(request, 10);
        } else if (riskLevel >= 50) {
            RiskEvaluator.addCategory(request, 9);
        }
        int level = request.riskLevel;
        if (level == 45 || level == 46 || level == 47) {
            int score = request.subScore;
            if (score >= 10 && score <= 500) {
                RiskEvaluator.addCategory(request, level);
                // Levels 45 to 47 with a sub-score from 10 to 500 add the level itself as a
                // category and return early. For example, level 45 with sub-score 100 gives the
                // tag "s[45100]", because the two ints are concatenated.
                RiskEvaluator.appendTag(request, "s[" + request.riskLevel + request.subScore + "]");
                return;
            }
        }
        // The fake-station check runs only when the level is not 70. A level of 70 with a
        // sub-score outside 10 to 500 adds nothing here.
        if (level == 70) {
            int score = request.subScore;
            if (score >= 10 && score <= 500) {
                RiskEvaluator.addCategory(request, 7);
                RiskEvaluator.appendTag(request, "CloudModel");
            }
        } else if (request.isFakeStation()) {
            RiskEvaluator.addCategory(request, 7);
            RiskEvaluator.appendTag(request, "FakeStationFraud");
        }
    }

    public void process(Context context, CallRequest callRequest, CheckRequest request) {
        NumberQueryService.getInstance().query(context,callRequest,request);
        finalizeResult(request);
    }

    public void finalizeResult(CheckRequest request) {
        RiskEvaluator.applyLevelDesc(request);
        classify(request);
    }

}
