// Stand-in for the tv.athena revenue SDK: the revenue service entry (Axis service). initRevenue keeps the config;
// the middle layer answers unpaid with zero balances (see tv.athena.revenue.RevenueService).
package tv.athena.revenue.api;

public interface IRevenueService {
    void initRevenue(u16d4_2 config);

    IMiddleRevenue getMiddleRevenue();

    IRevenue getRevenue(int appId);
}
