package com.soldaren.wallpaper.game;

import android.content.DialogInterface;

/**
 * "Cancel" of the leave-game dialog: keeps playing.
 */
public class GameExitCancelListener implements DialogInterface.OnClickListener {
    public GameExitCancelListener(WebGameActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
