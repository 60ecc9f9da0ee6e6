/*
 * Constant event id strings, one each for play, short-video and play-error events.
 */
package com.soldaren.youku;

public class UmengIds {
    public static final String youkuPlayEvent = "event_youku_play";
    public static final String youkuShortVideoEvent = "event_youku_short_video";
    public static final String youkuPlayErrorEvent = "event_youku_play_error";
}
