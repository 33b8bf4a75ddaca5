// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): where the channel writes its own log lines.
package com.yy.platform.baseservice.profile;

public interface LogProfile {
    void log(String tag, String msg);
}
