/*
 * Builder for KeyValue. Each setter stores its string, sets the matching has-flag and returns
 * this, and build hands the builder to KeyValue.
 */
package alnezo;

public class KeyValueBuilder {
    String key;
    String value;
    boolean hasKey = false;
    boolean hasValue = false;

    public KeyValueBuilder setKey(String str) {
        key = str;
        hasKey = true;
        return this;
    }

    KeyValueBuilder() {
    }

    public KeyValueBuilder setValue(String str) {
        value = str;
        hasValue = true;
        return this;
    }

    public KeyValue build() {
        return new KeyValue(this);
    }
}
