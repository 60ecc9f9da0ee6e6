package alnezo;

import java.util.Vector;

/**
 * Paging and filtering of a list query.
 */
class QueryOptions {
    final int pageNo;
    final int pageSize;
    final int maxCount;
    final int timeout;
    final QueryFilter filter;
    final boolean reverse;
    final Vector entries;

    QueryOptions(QueryOptionsBuilder builder) {
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        this.maxCount = builder.maxCount;
        this.timeout = builder.timeout;
        this.filter = builder.filter;
        this.reverse = builder.reverse;
        this.entries = builder.entries;
    }
}
