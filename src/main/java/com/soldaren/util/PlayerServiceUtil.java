package com.soldaren.util;

import com.soldaren.player.PlayerService;

/**
 * Holds the bound PlayerService (set by RingtoneServiceImpl when the service connects); null
 * until then.
 */
public final class PlayerServiceUtil {
    private static final PlayerServiceUtil instance = new PlayerServiceUtil();
    private volatile PlayerService service;

    private PlayerServiceUtil() {
    }

    public static PlayerServiceUtil getInstance() {
        return instance;
    }

    public PlayerService getService() {
        return service;
    }

    public void setService(PlayerService service) {
        this.service = service;
    }
}
