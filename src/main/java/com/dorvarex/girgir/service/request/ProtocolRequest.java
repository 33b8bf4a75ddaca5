package com.dorvarex.girgir.service.request;

import com.google.protobuf.nano.MessageNano;

/**
 * One RPC to the app server: the server, the function on it and the protobuf request message.
 */
public class ProtocolRequest {
    private String serverName;
    private String functionName;
    private MessageNano reqParam;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public MessageNano getReqParam() {
        return reqParam;
    }

    public void setReqParam(MessageNano reqParam) {
        this.reqParam = reqParam;
    }

    /** A request names its server and function and carries a message. */
    public boolean isValid() {
        return serverName != null && !serverName.isEmpty() && functionName != null && !functionName.isEmpty() && reqParam != null;
    }

    @Override
    public String toString() {
        return "ProtocolRequest(serverName=" + serverName + ", functionName=" + functionName + ", reqParam=" + reqParam + ")";
    }
}
