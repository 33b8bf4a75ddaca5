// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): the profiles handed to YYServiceCore.init.
package com.yy.platform.baseservice.profile;

public interface ServiceProfileFactory {
    LogProfile logProfile();

    /** Null: no fixed server address. */
    ChannelProfile channelProfile();
}
