package alnezo;

/**
 * A name with a limit and an offset.
 */
class Params {
    final String name;
    final int limit;
    final int offset;

    Params(ParamsBuilder builder) {
        this.name = builder.name;
        this.limit = builder.limit;
        this.offset = builder.offset;
    }
}
