/*
 * Looks up a phone number in a local keyword store, turns the hit into a CheckOutcome with safe,
 * black or white flags, and records it on a CheckRequest. checkNumber calls queryNumber first,
 * hands the outcome to RiskEvaluator, appends at most one match tag, and lets RiskEvaluator apply
 * the model verdict before returning the stats stored on the request. One shared instance is
 * created lazily through getInstance.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

public class CallBlockChecker {
    private static String TAG = "hl";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile CallBlockChecker instance = null;

    public static CallBlockChecker getInstance() {
        if (instance == null) {
            synchronized (CallBlockChecker.class) {
                if (instance == null) {
                    instance = new CallBlockChecker();
                }
            }
        }
        return instance;
    }

    public CheckOutcome checkNumber(Context context, String number, CheckRequest request) {
        CheckOutcome outcome = queryNumber(context, number);
        RiskEvaluator.setStats(request, outcome);
        // Codes 6, 7 and 8 take precedence over the white and black flags and get a tag without
        // detail. Each call appends one tag at most, and white is checked before black.
        if (outcome.matchesCode(6) ||  outcome.matchesCode(8) || outcome.matchesCode(7)) {
            RiskEvaluator.appendTag(request, "MatchInnerWhite");
        } else if (outcome.inWhite) {
            RiskEvaluator.appendTag(request, "MatchInnerWhite[" + outcome.detail + "]");
        } else if (outcome.inBlack) {
            RiskEvaluator.appendTag(request, "MatchInnerBlack[" + outcome.detail + "]");
        }
        RiskEvaluator.applyModelVerdict(request);
        return RiskEvaluator.getStats(request);
    }

    public CheckOutcome queryNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            CheckOutcome outcome = new CheckOutcome();
            outcome.checked = true;
        }
        LookupResult lookup = KeywordLookup.queryKeyword(context, number);
        CheckOutcome outcome = new CheckOutcome();
        outcome.checked = true;
        if (lookup.found) {
            outcome.found = true;
            outcome.code = lookup.code;
            outcome.detail = lookup.keyword;
            KeywordResult e = lookup.details;
            if (e != null) {
                outcome.keyword = e.keyword;
                outcome.extra = e.extra;
            }
            // Lookup codes map to flags: 0 and 1 mark safe, 2 and 3 black, and 4 white. Any other
            // code leaves all three flags false, although checkNumber still tests codes 6 to 8
            // directly.
            switch (outcome.code) {
                case 0:
                case 1:
                    outcome.isSafe = true;
                    break;
                case 2:
                case 3:
                    outcome.inBlack = true;
                    break;
                case 4:
                    outcome.inWhite = true;
                    break;
            }
        }
        return outcome;
    }

}
