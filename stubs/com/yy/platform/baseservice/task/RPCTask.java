// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): an RPC request and its answer.
package com.yy.platform.baseservice.task;

import java.util.Map;

public class RPCTask {
    public static class RequestParam {
        public final String mContext;
        public final String mServerName;
        public final String mFuncName;
        public final byte[] mRequestData;
        public final String mProtoType;
        public final Map<String, String> mRouteArgs;
        public final Map<String, String> mClientHeaders;
        public final String mTraceId;

        public RequestParam(String context, String serverName, String funcName, byte[] requestData, String protoType,
                            Map<String, String> routeArgs, Map<String, String> clientHeaders, String traceId) {
            mContext = context;
            mServerName = serverName;
            mFuncName = funcName;
            mRequestData = requestData;
            mProtoType = protoType;
            mRouteArgs = routeArgs;
            mClientHeaders = clientHeaders;
            mTraceId = traceId;
        }
    }

    public static class ResponseParam {
        public String mBusinessContext;
        public int mResCode;
        public String mResMsg;
        public String mServerName;
        public String mFuncName;
        public byte[] mResponseData;
        public String mProtoType;
        public String mTraceId;
        public Map<String, String> mServerHeaders;
    }
}
