/*
 * Builder for QueryOptions covering paging, maximum count, timeout, filter, reverse order and a
 * Vector of entries. Each scalar setter stores its value and sets the matching has-flag, so
 * QueryOptions can tell an explicit zero or false from a value never set. The entries vector
 * starts empty and is replaced by setEntries. Every setter returns this for chaining.
 */
package alnezo;

import java.util.Vector;

public class QueryOptionsBuilder {
    int pageNo;
    int pageSize;
    int maxCount;
    int timeout;
    QueryFilter filter;
    boolean reverse;
    boolean hasPageNo = false;
    boolean hasPageSize = false;
    boolean hasMaxCount = false;
    boolean hasTimeout = false;
    boolean hasFilter = false;
    boolean hasReverse = false;
    Vector entries = new Vector();
    private boolean hasEntries = false;

    public QueryOptionsBuilder setPageSize(int i) {
        pageSize = i;
        hasPageSize = true;
        return this;
    }

    QueryOptionsBuilder() {
    }

    public QueryOptionsBuilder setPageNo(int i) {
        pageNo = i;
        hasPageNo = true;
        return this;
    }

    public QueryOptionsBuilder setMaxCount(int i) {
        maxCount = i;
        hasMaxCount = true;
        return this;
    }

    public QueryOptionsBuilder setTimeout(int i) {
        timeout = i;
        hasTimeout = true;
        return this;
    }

    public QueryOptionsBuilder setFilter(QueryFilter queryFilter) {
        filter = queryFilter;
        hasFilter = true;
        return this;
    }

    public QueryOptionsBuilder setReverse(boolean z) {
        reverse = z;
        hasReverse = true;
        return this;
    }

    public QueryOptionsBuilder setEntries(Vector newEntries) {
        if (!hasEntries) {
            hasEntries = true;
        }
        // The caller's Vector is kept by reference, not copied, so later changes to it before
        // build show through.
        entries = newEntries;
        return this;
    }

    public QueryOptions build() {
        return new QueryOptions(this);
    }
}
