package com.soldaren.wallpaper.game;

import android.content.DialogInterface;

/**
 * "OK" of the leave-game dialog: closes the game.
 */
public class GameExitConfirmListener implements DialogInterface.OnClickListener {
    private final WebGameActivity activity;

    public GameExitConfirmListener(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
