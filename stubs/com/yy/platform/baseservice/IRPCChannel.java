// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): the result callback of every channel task.
package com.yy.platform.baseservice;

public interface IRPCChannel {
    interface RPCCallback<T> {
        void onSuccess(int requestId, T response);

        /** sdkResCode: the channel's own code; srvResCode: the server's result code. */
        void onFail(int requestId, int sdkResCode, int srvResCode, Exception ex);
    }
}
