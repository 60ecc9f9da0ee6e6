package alnezo;

/**
 * Download figures of one media fetch: time taken (pageSize), cache hit (maxResults) and the
 * network type (startIndex).
 */
class IntParams {
    final int startIndex;
    final int pageSize;
    final int maxResults;

    IntParams(PageParamsBuilder builder) {
        this.startIndex = builder.startIndex;
        this.pageSize = builder.pageSize;
        this.maxResults = builder.maxResults;
    }

    static PageParamsBuilder newBuilder() {
        return new PageParamsBuilder();
    }
}
