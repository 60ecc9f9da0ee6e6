package com.soldaren.common.share;

/**
 * Where something is shared to. The names match the share library's platforms (UmengShareImpl
 * maps them by name); IM is the app's own chat.
 */
public enum ShareMedia {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SMS,
    IM
}
