package com.yy.pushsvc.bridge;

/** Sees every message before the app callback does: returns the message to hand on, or null to drop it. */
public interface IPreMsgAdapter {
    String adapt(String channelType, String msg);
}
