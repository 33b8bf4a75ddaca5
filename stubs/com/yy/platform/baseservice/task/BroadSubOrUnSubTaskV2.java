// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): the answer of a string-group (un)subscribe.
package com.yy.platform.baseservice.task;

public class BroadSubOrUnSubTaskV2 {
    public static class ResponseParam {
        public String mContext;
        public int mResCode;
    }
}
