// Stand-in for the Aliyun player SDK (not served here): the address of the media to play.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }
}
