package alnezo;

/**
 * A width and height.
 */
class FloatParams {
    final float width;
    final float height;

    FloatParams(SizeParamsBuilder builder) {
        this.width = builder.width;
        this.height = builder.height;
    }
}
