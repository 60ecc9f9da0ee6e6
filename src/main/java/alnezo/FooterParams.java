package alnezo;

import java.util.Vector;

/**
 * Parallel lists of keys and values.
 */
class FooterParams {
    final Vector keys;
    final Vector values;

    FooterParams(ListPairBuilder builder) {
        this.keys = builder.keys;
        this.values = builder.values;
    }
}
