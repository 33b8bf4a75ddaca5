// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): a fixed server address for the channel.
package com.yy.platform.baseservice.profile;

public abstract class ChannelProfile {
    public abstract String ipAddress();

    public abstract int ipPort();
}
