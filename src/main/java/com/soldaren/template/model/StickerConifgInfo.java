package com.soldaren.template.model;

import java.util.List;

/**
 * config.json of an unzipped sticker: type (StickerDetailInfo.TYPE_TEXT / TYPE_IMAGE / TYPE_GIF),
 * its size, the frame numbers (img&lt;n&gt;.png) played at fps, and for text stickers the text box.
 */
public class StickerConifgInfo {
    private int type;
    private float width;
    private float height;
    private float fps;
    private List<Integer> frames;
    private StickerTextContentInfo content;

    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getFps() {
        return fps;
    }

    public List<Integer> getFrames() {
        return frames;
    }

    public StickerTextContentInfo getContent() {
        return content;
    }

    /**
     * The text box of a text sticker, in the sticker's own size units.
     */
    public static class StickerTextContentInfo {
        private String text;
        private String font;
        private String text_color;
        private float text_size;
        private float x;
        private float y;
        private float width;
        private float height;

        public String getText() {
            return text;
        }

        public String getFont() {
            return font;
        }

        public String getText_color() {
            return text_color;
        }

        public float getText_size() {
            return text_size;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }
}
