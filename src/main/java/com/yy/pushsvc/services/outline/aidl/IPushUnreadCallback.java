package com.yy.pushsvc.services.outline.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/** The client of FetchOutlineMsgService: says whether it is in the foreground and takes the fetched messages. */
public interface IPushUnreadCallback extends IInterface {
    boolean isActivityFrontGround() throws RemoteException;

    void callback(PushUnreadMsg msg) throws RemoteException;
}
