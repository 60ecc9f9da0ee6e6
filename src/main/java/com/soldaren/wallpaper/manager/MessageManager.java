/*
 * Decides which new-message badges to show for the logged-in user. For most categories it compares
 * the newest message id stored in the user's UserData with the id the user last saw, and a
 * category counts as new when the newest id is greater. Comment, share, praise and follow also
 * have in-memory pushed flags that mark the category as new whatever the ids say. The clear
 * methods mark a category as read by raising the seen id to the newest and persisting it through
 * the data manager. Every check returns false while the user is logged out.
 */
package com.soldaren.wallpaper.manager;

import com.melnodex.componentbase.chat.ChatComponent;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class MessageManager {

    /**
     * These flags live only in memory on the singleton. They are set through the setHasPush
     * methods and reset by clear() or by the matching clear...NewMessage call.
     */
    private boolean pushedCmtMsg = false;
    private boolean pushedShareMsg = false;
    private boolean pushedPraiseMsg = false;
    private boolean pushedFollowMsg = false;

    private boolean isLoggedIn() {
        return WallpaperLoginUtils.getInstance().isLogin();
    }

    private static class MessageManagerHolder {
        private static final MessageManager INSTANCE = new MessageManager();
    }

    private MessageManager() {}

    public static MessageManager getInstance() {
        return MessageManagerHolder.INSTANCE;
    }

    /**
     * Resets only the pushed flags. The stored seen ids in UserData are untouched, so id-based
     * badges stay.
     */
    public void clear() {
        pushedCmtMsg = false;
        pushedShareMsg = false;
        pushedFollowMsg = false;
        pushedPraiseMsg = false;
    }

    public void clearCmtNewMessage() {
        if (!isLoggedIn()) {
            return;
        }

        // The flag is dropped even when the ids are already equal.
        pushedCmtMsg = false;
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        long newestMsgId = userData.getNewest_cmt_msgid();
        // The seen id only moves forward. Example: newest 12 and used 9 set used to 12 and persist
        // it, while newest 5 and used 9 change nothing.
        if (newestMsgId > userData.getUsed_cmt_msgid()) {
            userData.setUsed_cmt_msgid(newestMsgId);
            AppDepend.Ins.provideDataManager().setUserUsedCmtMessageId(newestMsgId);
        }
    }

    public void clearFollowNewMessage() {
        if (!isLoggedIn()) {
            return;
        }

        pushedFollowMsg = false;
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        long newestMsgId = userData.getNewest_follow_msgid();
        if (newestMsgId > userData.getUsed_follow_msgid()) {
            userData.setUsed_follow_msgid(newestMsgId);
            AppDepend.Ins.provideDataManager().setUserUsedFollowMessageId(newestMsgId);
        }
    }

    public void clearPraiseNewMessage() {
        if (!isLoggedIn()) {
            return;
        }

        pushedPraiseMsg = false;
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        long newestMsgId = userData.getNewest_praise_msgid();
        if (newestMsgId > userData.getUsed_praise_msgid()) {
            userData.setUsed_praise_msgid(newestMsgId);
            AppDepend.Ins.provideDataManager().setUserUsedPraiseMessageId(newestMsgId);
        }
    }

    public void clearShareNewMessage() {
        if (!isLoggedIn()) {
            return;
        }

        pushedShareMsg = false;
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        long newestMsgId = userData.getNewest_share_msgid();
        if (newestMsgId > userData.getUsed_share_msgid()) {
            userData.setUsed_share_msgid(newestMsgId);
            AppDepend.Ins.provideDataManager().setUserUsedShareMessageId(newestMsgId);
        }
    }

    /**
     * This check uses only ids, with no pushed flag, so only a newer group notification id lights
     * this badge.
     */
    public boolean hasCirclesNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        return userData.getNewest_group_noti_id() > userData.getUsed_group_noti_id();
    }

    public boolean hasCmtNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        return userData.getNewest_cmt_msgid() > userData.getUsed_cmt_msgid()
                || pushedCmtMsg;
    }

    public boolean hasDynamicNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        return userData.getNewest_post_msg_id() > userData.getUsed_post_msg_id();
    }

    public boolean hasFollowNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        return userData.getNewest_follow_msgid() > userData.getUsed_follow_msgid()
                || pushedFollowMsg;
    }

    /**
     * The checks are joined with ||, so evaluation stops at the first category that reports new
     * messages. The order differs from hasNewMessage, but the result is the same.
     */
    public boolean hasMessageCenterNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        if (hasUnreadIMNewMessage()
                || hasPraiseNewMessage()
                || hasShareNewMessage()
                || hasCmtNewMessage()
                || hasFollowNewMessage()
                || hasSystemNewMessage()
                || hasCirclesNewMessage()) {
            return true;
        }

        return false;
    }

    public boolean hasNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        if (hasUnreadIMNewMessage()
                || hasPraiseNewMessage()
                || hasShareNewMessage()
                || hasFollowNewMessage()
                || hasCmtNewMessage()
                || hasSystemNewMessage()
                || hasCirclesNewMessage()) {
            return true;
        }

        return false;
    }

    /**
     * Maps the codes 100 to 107 to the category checks, and any other code returns false. Each
     * category check does its own login test.
     */
    public boolean hasNewMessage(int messageType) {
        switch (messageType) {
            case 100:
                return hasFollowNewMessage();
            case 101:
                return hasPraiseNewMessage();
            case 102:
                return hasCmtNewMessage();
            case 103:
                return hasShareNewMessage();
            case 104:
                return hasSystemNewMessage();
            case 105:
                return hasDynamicNewMessage();
            case 106:
                return hasUnreadIMNewMessage();
            case 107:
                return hasCirclesNewMessage();
        }
        return false;
    }

    public boolean hasPraiseNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        return userData.getNewest_praise_msgid() > userData.getUsed_praise_msgid()
                || pushedPraiseMsg;
    }

    public boolean hasShareNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        return userData.getNewest_share_msgid() > userData.getUsed_share_msgid()
                || pushedShareMsg;
    }

    public boolean hasSystemNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        // Two id pairs count here, plain system messages and system interaction messages, and
        // either one being ahead is enough.
        return userData.getNewest_sys_msg_id() > userData.getUsed_sys_msg_id()
                || userData.getNewest_sys_interact_msg_id() > userData.getUsed_sys_interact_msg_id();
    }

    public boolean hasUnreadIMNewMessage() {
        if (!isLoggedIn()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        // When the chat service reports a login, only the live unread count is used. Otherwise the
        // offline count stored by setUnreadIMOfflineMessageCount also counts.
        if (ChatComponent.Ins.service().isLogin()) {
            return userData.getUnreadImMsgCount() > 0;
        } else {
            return userData.getUnreadImMsgCount() > 0 || userData.getUnread_im_msg() > 0;
        }
    }

    public void setHasPushCmtMsg(boolean hasPushCmtMsg) {
        pushedCmtMsg = hasPushCmtMsg;
    }

    public void setHasPushFollowMsg(boolean hasPushFollowMsg) {
        pushedFollowMsg = hasPushFollowMsg;
    }

    public void setHasPushPraiseMsg(boolean hasPushPraiseMsg) {
        pushedPraiseMsg = hasPushPraiseMsg;
    }

    public void setHasPushShareMsg(boolean hasPushShareMsg) {
        pushedShareMsg = hasPushShareMsg;
    }

    /**
     * Updates the in-memory UserData and persists the value, widening the int to a long. Calls
     * made while logged out are ignored.
     */
    public void setUnreadIMNewMessageCount(int unreadCount) {
        if (isLoggedIn()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            long count = unreadCount;
            userData.setUnreadImMsgCount(count);

            AppDepend.Ins.provideDataManager().setUnReadIMMessageCount(count);
        }
    }

    /**
     * Writes the offline unread count, which hasUnreadIMNewMessage consults only when the chat
     * service is not logged in.
     */
    public void setUnreadIMOfflineMessageCount(int unreadCount) {
        if (isLoggedIn()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            long count = unreadCount;
            userData.setUnread_im_msg(count);

            AppDepend.Ins.provideDataManager().setUnReadIMOfflineMessageCount(count);
        }
    }
}
