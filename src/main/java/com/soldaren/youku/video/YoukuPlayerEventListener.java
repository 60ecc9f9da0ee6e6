package com.soldaren.youku.video;

import com.youku.cloud.player.PlayerListener;

/**
 * Events of the Youku cloud player: once the video is ready it plays, and the controller and the
 * page listener are told.
 */
class YoukuPlayerEventListener extends PlayerListener {
    private final SimpleYoukuPlayer player;

    YoukuPlayerEventListener(SimpleYoukuPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared() {
        player.playing = true;
        if (player.controller != null) {
            player.controller.onPlayStateChanged(PlayState.PLAYING);
        }
        player.onPrepared();
    }
}
