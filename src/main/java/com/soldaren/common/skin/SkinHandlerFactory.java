/*
 * Maps each SkinResType to the ISkinHandler that applies it. The mapping lives in one static
 * HashMap, which is filled with seven built-in handlers when the class loads. addSkinHandler can
 * extend or override that table, and getSkinHandler looks a type up in it.
 */
package com.soldaren.common.skin;

import com.soldaren.common.skin.handler.ISkinHandler;
import com.soldaren.common.skin.handler.SkinAlphaHandler;
import com.soldaren.common.skin.handler.SkinBackgroundColorHandler;
import com.soldaren.common.skin.handler.SkinBackgroundDrawableHandler;
import com.soldaren.common.skin.handler.SkinDrawableColorHandler;
import com.soldaren.common.skin.handler.SkinImageSrcHandler;
import com.soldaren.common.skin.handler.SkinTextColorHandler;
import com.soldaren.common.skin.handler.SkinTextColorHintHandler;

import java.util.HashMap;

public class SkinHandlerFactory {

    /**
     * Holds one shared handler instance per type, reused for every lookup.
     */
    private static final HashMap<SkinResType, ISkinHandler> handlers = new HashMap<>();

    static {
        handlers.put(SkinResType.ALPHA, new SkinAlphaHandler());
        handlers.put(SkinResType.TEXT_COLOR, new SkinTextColorHandler());
        handlers.put(SkinResType.TEXT_COLOR_HINT, new SkinTextColorHintHandler());
        handlers.put(SkinResType.IMAGE_SRC, new SkinImageSrcHandler());
        handlers.put(SkinResType.DRAWABLE_COLOR, new SkinDrawableColorHandler());
        handlers.put(SkinResType.BACKGROUND_COLOR, new SkinBackgroundColorHandler());
        handlers.put(SkinResType.BACKGROUND_DRAWABLE, new SkinBackgroundDrawableHandler());
    }

    /**
     * Replaces any handler already registered for the type, including a built-in one.
     */
    public static void addSkinHandler(SkinResType type, ISkinHandler handler) {
        handlers.put(type, handler);
    }

    /**
     * Returns null for a type with no registered handler, so callers must check the result.
     */
    public static ISkinHandler getSkinHandler(SkinResType type) {
        return handlers.get(type);
    }

}
