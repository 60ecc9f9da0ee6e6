package com.soldaren.wallpaper.model.circles;

/**
 * The chat background chosen for a circle's group, stored as JSON per group. type 0: one of the
 * built-in backgrounds, path holds its index; type 1: a picture, path holds its url or file path.
 */
public class CirclesBgData {
    private int type;
    private String path;

    public CirclesBgData(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    /**
     * Index of the built-in background (type 0); 0 when the stored value is not a number.
     */
    public int getDefaultIndex() {
        try {
            return Integer.parseInt(path);
        } catch (Exception e) {
            return 0;
        }
    }
}
