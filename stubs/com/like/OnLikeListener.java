// Stand-in for LikeButton (not served by any registry here): callbacks of a LikeButton toggle (isClick comes from the project's fork).
package com.like;

public interface OnLikeListener {
    /** The button turned liked by a tap. */
    void liked(LikeButton likeButton);

    /** The button turned unliked by a tap. */
    void unLiked(LikeButton likeButton);

    /** Asked before a tap toggles the button; false leaves it unchanged. */
    boolean isClick();
}
