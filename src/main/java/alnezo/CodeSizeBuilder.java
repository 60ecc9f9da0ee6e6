/*
 * Builder for CodeSize. Each setter stores its value, sets the matching has-flag and returns this
 * for chaining, and build passes the whole builder to CodeSize.
 */
package alnezo;

public class CodeSizeBuilder {
    int code;
    int size;
    boolean hasCode = false;
    boolean hasSize = false;

    CodeSizeBuilder() {
    }

    public CodeSizeBuilder setSize(int i) {
        size = i;
        hasSize = true;
        return this;
    }

    public CodeSizeBuilder setCode(int i) {
        code = i;
        hasCode = true;
        return this;
    }

    public CodeSize build() {
        return new CodeSize(this);
    }
}
