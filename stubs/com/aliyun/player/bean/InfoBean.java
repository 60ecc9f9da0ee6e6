// Stand-in for the Aliyun player SDK (not served here): a player info event (the app only receives it).
package com.aliyun.player.bean;

public class InfoBean {
}
