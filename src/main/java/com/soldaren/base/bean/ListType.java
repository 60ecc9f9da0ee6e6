package com.soldaren.base.bean;

/**
 * Kinds of ring lists.
 */
public class ListType {

    public enum LIST_TYPE {
        /** 推荐/榜单铃声 */
        list_ring_recommon,
        /** 分类铃声 */
        list_ring_category,
        /** 歌手的铃声 */
        list_ring_artist,
        /** 专辑（精选集）的铃声 */
        list_ring_collect,
        /** 搜索结果 */
        list_ring_search,
        /** 移动彩铃 */
        list_ring_cmcc,
        /** 电信彩铃 */
        list_ring_ctcc,
        /** 联通彩铃 */
        list_ring_cucc,
        /** 歌手列表 */
        list_artist,
        /** 精选集列表 */
        list_collect,
        /** 用户收藏的精选集 */
        list_user_collect,
        /** 系统来电铃声 */
        sys_ringtone,
        /** 系统通知铃声 */
        sys_notify,
        /** 系统闹钟铃声 */
        sys_alarm
    }
}
