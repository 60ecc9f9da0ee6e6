package com.soldaren.wallpaper.game;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Test entry on the icon of the second row: eight taps in a row open a test page in
 * WebGameActivity.
 */
public class GameIconClickListener implements View.OnClickListener {
    private int clickCount = 0;

    public GameIconClickListener(GameWallFragment.GameListAdapter adapter) {
    }

    @Override
    public void onClick(View v) {
        clickCount++;
        if (clickCount == 8) {
            Context context = v.getContext();
            Intent intent = new Intent(context, WebGameActivity.class);
            intent.putExtra("url", "http://www.baidu.com");
            intent.putExtra("name", "test");
            intent.putExtra("id", 999);
            intent.putExtra("pic_url", "test");
            context.startActivity(intent);
            clickCount = 0;
        }
    }
}
