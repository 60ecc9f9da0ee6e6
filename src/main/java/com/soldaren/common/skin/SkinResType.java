/*
 * Kinds of view property a skin binding targets; SkinManager gets each one's handler from
 * SkinHandlerFactory.
 */
package com.soldaren.common.skin;

enum SkinResType {
    ALPHA,
    IMAGE_SRC,
    TEXT_COLOR,
    TEXT_COLOR_HINT,
    DRAWABLE_COLOR,
    BACKGROUND_COLOR,
    BACKGROUND_DRAWABLE;
}
