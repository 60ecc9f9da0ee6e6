package alnezo;

/**
 * A named number.
 */
class MetaParams {
    final String name;
    final int value;

    MetaParams(NamedParamsBuilder builder) {
        this.name = builder.name;
        this.value = builder.value;
    }
}
