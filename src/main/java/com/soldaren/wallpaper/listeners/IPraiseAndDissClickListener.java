package com.soldaren.wallpaper.listeners;

import com.soldaren.wallpaper.model.BaseData;

/**
 * 点赞、踩的点击监听器
 */
public interface IPraiseAndDissClickListener {
    /**
     * 操作类型：点赞、踩
     */
    enum TYPE {
        PRAISE, DISS
    }

    /**
     * 资源类型
     */
    enum RES {
        POST, VIDEO, PIC, ALBUM, COMMENT, AE_TEMP
    }

    /**
     * @param cancel 是否是取消操作
     * @param id     资源id
     * @param listId 资源所在列表的id
     * @param pos    资源作者的suid
     */
    void onPraiseAndDissClick(TYPE type, RES res, boolean cancel, BaseData data, int id, int listId, int pos);

    void onPraiseAndDissClick(TYPE type, RES res, boolean cancel, BaseData data, int id,
                              int listId, int pos, boolean showToast);

    void onPraiseAndDissClick(TYPE type, RES res, boolean cancel, BaseData data, int id,
                              int listId, int pos, boolean showToast, boolean needLog);

    void onPraiseAndDissClick(TYPE type, RES res, boolean cancel, BaseData data, int id,
                              int listId, int pos, boolean showToast, boolean needLog,
                              boolean isNeedNotify, boolean collectFlag);
}
