package com.soldaren.wallpaper.listeners;

/**
 * 关注按钮的点击监听器
 */
public interface IAttentionClickListener {
    /**
     * @param suid     要关注的用户id
     * @param position 所在列表中的位置
     */
    void onAttentionClick(int suid, int position);
}
