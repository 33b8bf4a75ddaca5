// Stand-in for the HeyTap (OPPO) push SDK (com.heytap.mcssdk): the callback of the push
// client's calls; every method does nothing unless overridden.
package com.heytap.mcssdk.callback;

public abstract class PushCallback {
    public void onRegister(int responseCode, String registerID) {}

    public void onUnRegister(int responseCode) {}

    public void onSetPushTime(int responseCode, String pushTime) {}

    public void onGetPushStatus(int responseCode, int status) {}

    public void onGetNotificationStatus(int responseCode, int status) {}
}
