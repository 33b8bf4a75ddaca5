// Stand-in for the tv.athena revenue SDK: the middle-layer revenue of one app id.
package tv.athena.revenue.api;

import com.yy.mobile.framework.revenuesdk.gift.IGiftService;

import tv.athena.revenue.api.pay.IMiddlePayService;

public interface IMiddleRevenue {
    IMiddlePayService getMiddlePayService();

    IGiftService getGiftService();
}
