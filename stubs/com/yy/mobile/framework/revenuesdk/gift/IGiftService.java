// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the gift service (the user's accounts).
package com.yy.mobile.framework.revenuesdk.gift;

import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetUserAccountResult;
import com.yy.mobile.framework.revenuesdk.gift.requestparam.GetUserAccountParam;

public interface IGiftService {
    void getUserAccount(GetUserAccountParam param, IGiftRequestCallback<GetUserAccountResult> callback);
}
