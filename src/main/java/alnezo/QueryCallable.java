/*
 * Runs one message query as a Callable, in a fixed order. copyFields first moves data from info
 * into result, then ResultRecorder records both with the remote flag. Finally
 * RiskEvaluator.computeLevel runs on result, and that same result object is returned. An exception
 * in any step skips the later steps and reaches the caller.
 */
package alnezo;

import java.util.concurrent.Callable;

class QueryCallable implements Callable {

    final SmsFiltratorService manager;
    final NumberInfo2 info;
    final CheckRequest result;
    final boolean remote;

    QueryCallable(SmsFiltratorService worker, NumberInfo2 info, CheckRequest result, boolean remote) {
        this.manager = worker;
        this.info = info;
        this.result = result;
        this.remote = remote;
    }

    public CheckRequest runQuery() throws Exception {
        try {
            manager.copyFields(this.info, this.result);

            ResultRecorder.getInstance().record(manager.context, this.info, this.result, this.remote);

            RiskEvaluator.computeLevel(this.result);

            return this.result;
        } catch (Exception exc) {
            throw exc;
        }
    }

    @Override
    public Object call() throws Exception {
        return runQuery();
    }
}
