/*
 * Builder for QueryParam with a name, a count and a KeyValue extra. Each setter stores its value,
 * sets its has-flag and returns this for chaining.
 */
package alnezo;

public class ParamBuilder {
    String name;
    int count;
    KeyValue extra;
    boolean hasName = false;
    boolean hasCount = false;
    boolean hasExtra = false;

    public ParamBuilder setName(String str) {
        name = str;
        hasName = true;
        return this;
    }

    ParamBuilder() {
    }

    public ParamBuilder setCount(int i) {
        count = i;
        hasCount = true;
        return this;
    }

    public ParamBuilder setExtra(KeyValue keyValue) {
        extra = keyValue;
        hasExtra = true;
        return this;
    }

    public QueryParam build() {
        return new QueryParam(this);
    }
}
