/*
 * Runs a spam check for a query as an executor task and copies the check's level, sub-level, error
 * code, rule extras and status into a QueryResult. The first pass runs with the first flag true.
 * Status 1 triggers an immediate second pass with that flag false. Status 2 submits a
 * RefreshRunnable to NumberQueryService.executor for a further background check while the current
 * data is returned.
 */
package alnezo;

import android.content.Context;

import java.util.concurrent.Callable;

class QueryCallable2 implements Callable<QueryResult> {

    final NumberQueryService owner;
    final QueryParams request;
    final Context context;
    final CallRequest config;

    /**
     * 执行查询.
     *
     * @return 查询结果.
     * @throws Exception 出错时.
     */
    public QueryResult execute() throws Exception {
        final QueryResult result = new QueryResult();
        try {
            SemanticCheckResult data = SpamMessageChecker.checkSpam(context, request, true, true,
                            config.subId);

            // A null check result, or any exception before the setters run, yields an empty
            // QueryResult rather than an error.
            if (data == null) {
                return result;
            }
            if (data.status == 1) {
                data = SpamMessageChecker.checkSpam(context, request, false,
                                true, config.subId);
            } else if (data.status == 2) {
                Runnable r = new RefreshRunnable(this);
                NumberQueryService.executor.submit(r);
            }
            result.setRiskLevel(data.securityLevel);
            result.setSubScore(data.securitySublevel);
            result.setErrorCode(data.errorCode);
            result.setServerAttributes(data.ruleExts);
            result.setStatus(data.status);
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public QueryResult call() throws Exception {
        return execute();
    }

    QueryCallable2(NumberQueryService owner, QueryParams request, Context context, CallRequest config) {
        this.owner = owner;
        this.request = request;
        this.context = context;
        this.config = config;
    }
}
