package alnezo;

import android.content.Context;
import android.text.TextUtils;

/**
 * Runs the checks of one message and records them on its CheckRequest: the inner black and white
 * lists (sender, then text), the fraud rules (fake base stations, URL and number rules, QQ
 * numbers), then, when allowed, the cloud.
 */
class ResultRecorder {
    private static volatile ResultRecorder instance;
    private volatile boolean initialized;

    static ResultRecorder getInstance() {
        if (instance == null) {
            synchronized (ResultRecorder.class) {
                if (instance == null) {
                    instance = new ResultRecorder();
                }
            }
        }
        return instance;
    }

    /** Puts the data files in place and loads the rules. */
    synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        ModelManager.initialize(context);
        ModelManager.loadModels(context);
        initialized = true;
    }

    void record(Context context, NumberInfo2 message, CheckRequest result, boolean remote) {
        init(context);
        CallRequest call = new CallRequest(message, remote);
        result.rawNumber = message.number;
        if (!TextUtils.isEmpty(message.number)) {
            result.normalizedNumber = NumberNormalizer.normalize(message.number);
        }

        CallBlockChecker lists = CallBlockChecker.getInstance();
        CheckOutcome outcome = lists.checkNumber(context, message.number, result);
        if (!outcome.found && !TextUtils.isEmpty(call.content)) {
            outcome = lists.checkNumber(context, call.content, result);
        }
        // the inner lists are the lists the verdict goes by
        outcome.blacklisted = outcome.inBlack;
        outcome.whitelisted = outcome.inWhite;

        FraudChecker fraud = FraudChecker.getInstance();
        if (!fraud.checkFraud(context, call, result)) {
            fraud.checkQFraud(context, call, result);
        }

        if (remote) {
            ResultClassifier.getInstance().process(context, call, result);
        } else {
            ResultClassifier.getInstance().finalizeResult(result);
        }
    }
}
