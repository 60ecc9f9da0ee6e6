package com.soldaren.wallpaper.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soldaren.player.PlayerService;

/**
 * Binding of the search result screen to the ringtone PlayerService: hands the service to the
 * screen when bound and clears it when the service goes away.
 */
public class PlayerServiceConnection implements ServiceConnection {
    private final SearchResultActivity activity;

    public PlayerServiceConnection(SearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof PlayerService.MyBinder) {
            SearchResultActivity.setPlayerService(activity, ((PlayerService.MyBinder) service).getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SearchResultActivity.setPlayerService(activity, null);
    }
}
