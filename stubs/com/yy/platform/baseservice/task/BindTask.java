// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): the answer of a bind.
package com.yy.platform.baseservice.task;

import java.util.Map;

public class BindTask {
    public static class ResponseParam {
        public String mContext;
        public int mResCode;
        public String mResMsg;
        public Map<String, String> mServerHeaders;
    }
}
