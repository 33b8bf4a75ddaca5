package com.yy.pushsvc.services.outline.aidl;

/** Offline messages fetched over a channel ("quic"): msgs is the JSON the server sent. */
public class PushUnreadMsg {
    public final String channel;
    public final String msgs;

    public PushUnreadMsg(String channel, String msgs) {
        this.channel = channel;
        this.msgs = msgs;
    }
}
