// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): the answer of an unbind.
package com.yy.platform.baseservice.task;

public class UnBindTask {
    public static class ResponseParam {
        public String mContext;
        public int mResCode;
        public String mResMsg;
    }
}
