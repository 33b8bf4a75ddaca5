// Stand-in for the tv.athena revenue SDK: the revenue of one app id (its app pay service).
package tv.athena.revenue.api;

import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;

public interface IRevenue {
    IAppPayService getAppPayService();
}
