package alnezo;

/**
 * A code with a size.
 */
class CodeSize {
    final int code;
    final int size;

    CodeSize(CodeSizeBuilder builder) {
        this.code = builder.code;
        this.size = builder.size;
    }
}
