// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): the answer of a numeric-group (un)subscribe.
package com.yy.platform.baseservice.task;

public class BroadSubOrUnSubTask {
    public static class ResponseParam {
        public String mContext;
        public int mResCode;
    }
}
