package com.vellenia.SHMask.bean.eventbus;

/**
 * msg names what happened (MvpApp.HOME_MESSAGE, MvpApp.HTML_MESSAGE, "WatchMessage"); position
 * is the feed row it concerns.
 */
public class EventBusMessage {
    private String msg;
    private int position;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
