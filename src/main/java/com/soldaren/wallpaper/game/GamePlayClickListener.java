package com.soldaren.wallpaper.game;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The play button of a game row: opens the game in WebGameActivity.
 */
public class GamePlayClickListener implements View.OnClickListener {
    private final GameInfo gameInfo;

    public GamePlayClickListener(GameWallFragment.GameListAdapter adapter, GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent(context, WebGameActivity.class);
        intent.putExtra("url", gameInfo.url);
        intent.putExtra("name", gameInfo.name);
        intent.putExtra("id", gameInfo.id);
        intent.putExtra("pic_url", gameInfo.picUrl);
        intent.putExtra("sign_in", gameInfo.signIn ? "true" : "false");
        intent.putExtra("ddkey_auth", gameInfo.ddkeyAuth ? "true" : "false");
        HashMap<String, String> map = new HashMap<>();
        map.put("game_name", gameInfo.name);
        MobclickAgent.onEvent(context, "GAMEEVENT_CLICK_GAME", map);
        context.startActivity(intent);
    }
}
