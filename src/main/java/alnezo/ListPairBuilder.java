/*
 * Builder for FooterParams holding a keys Vector and a values Vector, both empty by default. Each
 * setter replaces its vector, marks it as set and returns this for chaining.
 */
package alnezo;

import java.util.Vector;

public class ListPairBuilder {
    Vector keys = new Vector();
    private boolean hasKeys = false;
    Vector values = new Vector();
    private boolean hasValues = false;

    public ListPairBuilder setKeys(Vector newKeys) {
        if (!hasKeys) {
            hasKeys = true;
        }
        // The caller's Vector is stored by reference, so changes to it before build show through,
        // and null replaces the empty default.
        keys = newKeys;
        return this;
    }

    ListPairBuilder() {
    }

    public ListPairBuilder setValues(Vector newValues) {
        if (!hasValues) {
            hasValues = true;
        }
        values = newValues;
        return this;
    }

    public FooterParams build() {
        return new FooterParams(this);
    }
}
