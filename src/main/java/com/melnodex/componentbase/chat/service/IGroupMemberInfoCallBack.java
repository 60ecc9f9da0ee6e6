package com.melnodex.componentbase.chat.service;

/**
 * A group member's role and mute state.
 */
public interface IGroupMemberInfoCallBack {
    /**
     * @param role       the member's role in the group
     * @param muteUntil  time (s) until which the member is muted; 0 if not muted
     */
    void onSuccess(int role, long muteUntil);

    void onError(int errorCode, String errorMsg);
}
