package com.yy.pushsvc.bridge;

import android.content.Context;

/** The app's receiver of what the push channels deliver. Payloads are the JSON strings the channel carried. */
public interface IPushCallback {
    /** A pass-through (custom) message that shows no notification. */
    void onPushMessageReceived(Context context, String channelType, String msg);

    void onNotificationArrived(Context context, String channelType, String payload);

    void onNotificationClicked(Context context, String channelType, String payload);
}
