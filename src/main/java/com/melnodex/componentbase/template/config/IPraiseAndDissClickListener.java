package com.melnodex.componentbase.template.config;

/**
 * 点赞、踩的点击监听器 (video template module). The names of TYPE and RES match the app's own
 * enums, which they are mapped to by name.
 */
public interface IPraiseAndDissClickListener {
    /** 操作类型：点赞、踩 */
    enum TYPE {
        PRAISE, DISS
    }

    /** 资源类型 */
    enum RES {
        POST, VIDEO, PIC, ALBUM, COMMENT, AE_TEMP
    }

    /**
     * @param id             资源id
     * @param listId         资源所在列表的id
     * @param notificationId 通知id
     */
    void onPraiseAndDissClick(TYPE type, RES res, int id, int listId, int notificationId);
}
