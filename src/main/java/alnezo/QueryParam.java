package alnezo;

/**
 * A named count with an extra pair.
 */
class QueryParam {
    final String name;
    final int count;
    final KeyValue extra;

    QueryParam(ParamBuilder builder) {
        this.name = builder.name;
        this.count = builder.count;
        this.extra = builder.extra;
    }
}
