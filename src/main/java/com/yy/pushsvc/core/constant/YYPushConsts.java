package com.yy.pushsvc.core.constant;

/** Names shared by the push SDK's parts. */
public class YYPushConsts {
    public static final String PUSH_IDENTIFICATION = "yypush";
    public static final String NOTIFICATION_ARRIVED = "NotificationArrived";
    public static final String NOTIFICATION_CLICKED = "NotificationClicked";

    /** The folder name the SDK's files (logs) go under. */
    public static String getPushIdentification() {
        return PUSH_IDENTIFICATION;
    }
}
