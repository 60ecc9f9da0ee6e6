package alnezo;

import android.content.Context;

import java.util.concurrent.Callable;

class QueryCallable2 implements Callable<QueryResult> {

    final NumberQueryService owner;
    final QueryRequest request;
    final Context context;
    final QueryOptions config;

    /**
     * 执行查询.
     *
     * @return 查询结果.
     * @throws Exception 出错时.
     */
    public QueryResult execute() throws Exception {
        final QueryResult result = new QueryResult();
        try {
            QueryData data = SpamMessageChecker.checkSpam(context, request, true, true,
                            config.flags);

            if (data == null) {
                return result;
            }
            if (data.status == 1) {
                data = SpamMessageChecker.checkSpam(context, request, false,
                                true, config.flags);
            } else if (data.status == 2) {
                Runnable r = new RefreshRunnable(this);
                NumberQueryService.executor.submit(r);
            }
            result.set(data.label);
            result.set(data.count);
            result.set(data.number);
            result.setLocation(data.location);
            result.set(data.tag);
            result.setStatus(data.status);
            result.setSource(data.source);
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public QueryResult call() throws Exception {
        return execute();
    }

    QueryCallable2(NumberQueryService owner, QueryRequest request, Context context, QueryOptions config) {
        this.owner = owner;
        this.request = request;
        this.context = context;
        this.config = config;
    }
}
