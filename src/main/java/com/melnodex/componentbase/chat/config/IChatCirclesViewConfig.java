/*
 * Supplies the chat view, follow button and rename button shown on a circle page.
 */
package com.melnodex.componentbase.chat.config;

import android.view.View;

public interface IChatCirclesViewConfig {

    View getCirclesChatView();

    View getCirclesFollowBtn();

    View getModifyGroupNameBtn();
}
