package com.soldaren.wallpaper.game;

/**
 * One game of the game wall.
 */
public class GameInfo {
    public int id;
    public String name;
    public String intro;
    public String detail;
    public String url;
    public String picUrl;
    public String iconUrl;
    public boolean signIn;
    public boolean ddkeyAuth;
}
