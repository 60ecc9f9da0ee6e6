package alnezo;

/**
 * A typed name and address.
 */
class StringParams {
    final String name;
    final String address;
    final int type;

    StringParams(TypedParamsBuilder builder) {
        this.name = builder.name;
        this.address = builder.address;
        this.type = builder.type;
    }
}
