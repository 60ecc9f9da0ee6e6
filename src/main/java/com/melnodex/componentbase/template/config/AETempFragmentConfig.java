package com.melnodex.componentbase.template.config;

/**
 * How the template list fragment lays out its items: imageRatio is the preview width over its
 * height, imageSpacing the space in pixels taken from the screen width by the two columns.
 */
public class AETempFragmentConfig {
    private final float imageRatio;
    private final float imageSpacing;

    private AETempFragmentConfig(Builder builder) {
        this.imageRatio = builder.imageRatio;
        this.imageSpacing = builder.imageSpacing;
    }

    public float imageRatio() {
        return imageRatio;
    }

    public float imageSpacing() {
        return imageSpacing;
    }

    public static class Builder {
        // 9:16 portrait previews by default
        private float imageRatio = 9f / 16f;
        private float imageSpacing = 0f;

        public AETempFragmentConfig build() {
            return new AETempFragmentConfig(this);
        }
    }
}
