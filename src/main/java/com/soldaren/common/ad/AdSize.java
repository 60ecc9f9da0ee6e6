/*
 * An immutable width and height pair, parsed from text of the form number, separator, number, and
 * compared by value. The constructor replaces non-positive dimensions with 1080 wide and 1920
 * high, so every instance has positive sides.
 */
package com.soldaren.common.ad;

import androidx.annotation.NonNull;

public final class AdSize {
    private final int height;
    private final int width;

    public AdSize(int w, int h) {
        int widthCache = w;
        int heightCache = h;
        // Zero or negative values are not rejected: new AdSize(0, -5) ends up 1080 wide and 1920
        // high.
        if (heightCache <= 0) {
            heightCache = 1920;
        }
        this.height = heightCache;
        if (widthCache <= 0) {
            widthCache = 1080;
        }
        this.width = widthCache;
    }

    @NonNull
    private static <T> T requireNonNull(T t, Object obj) {
        if (t == null) {
            throw new NullPointerException(String.valueOf(obj));
        }
        return t;
    }

    private static NumberFormatException newInvalidSizeException(String str) {
        throw new NumberFormatException("Invalid Size: \"" + str + "\"");
    }

    public static AdSize parseSize(String str) throws NumberFormatException {
        requireNonNull(str, "string must not be null");
        // Tries one separator character, then falls back to a second, and the first occurrence
        // splits the string. If either side fails to parse as an int, including when it has
        // surrounding spaces, the quoted Invalid Size error is raised.
        int separatorIndex = str.indexOf(42);
        if (separatorIndex < 0) {
            separatorIndex = str.indexOf(120);
        }
        if (separatorIndex < 0) {
            throw newInvalidSizeException(str);
        }
        try {
            return new AdSize(Integer.parseInt(str.substring(0, separatorIndex)), Integer.parseInt(str.substring(separatorIndex + 1)));
        } catch (NumberFormatException unused) {
            throw newInvalidSizeException(str);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdSize)) {
            return false;
        }
        AdSize size = (AdSize) obj;
        return this.width == size.width && this.height == size.height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in the height. For 1080 wide and 1920 high this gives
        // 70,778,880 ^ 1920 = 70,780,800, which stays consistent with equals comparing both sides.
        return this.height ^ ((this.width << 16) | (this.width >>> 16));
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
