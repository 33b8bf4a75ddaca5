// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the gift service (the user's accounts, the
// gifts on sale and sending them).
package com.yy.mobile.framework.revenuesdk.gift;

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo;
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetUserAccountResult;
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult;
import com.yy.mobile.framework.revenuesdk.gift.requestparam.GetUserAccountParam;
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParam;

import java.util.List;

public interface IGiftService {
    void getUserAccount(GetUserAccountParam param, IGiftRequestCallback<GetUserAccountResult> callback);

    List<GiftInfo> getAllGiftInfo();

    void sendGift(SendGiftParam param, IGiftRequestCallback<SendGiftResult> callback);
}
