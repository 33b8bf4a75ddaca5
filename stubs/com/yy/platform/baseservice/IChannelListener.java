// Stand-in for the YY service channel SDK (com.yy.platform.baseservice): the listeners the channel calls back:
// token, status, forced unbind, pushes (unicast, broadcasts) and metrics.
package com.yy.platform.baseservice;

import java.util.Map;

public interface IChannelListener {
    interface ITokenProvider {
        byte[] getToken(long uid);
    }

    interface IChannelStatusNotify {
        void onStatus(int code);
    }

    interface IForceUnBindNotify {
        void onForceOut(long uid, int reason, String info);
    }

    interface IReportPktApi {
        void reportPktError(int code, String payload, String uri);
    }

    interface IServiceUnicastNotify {
        void onUnicast(long uid, String serverName, String payload, String extra, byte[] data);
    }

    interface IServiceBroadcastNotify {
        void onBroadCast(long uid, long groupId, long eventId, String extra, String extra2, String extra3, byte[] data);
    }

    interface IServiceStrGroupBroadcastNotify {
        void onBroadCastFromStrGroup(long uid, String groupStr, String extra, String extra2, String extra3, byte[] data);
    }

    interface IServiceHiidoMetricsStatisApi {
        void reportCount(int scode, String uri, String countName, long countValue);

        void reportCount(int scode, String uri, String countName, long countValue, int uniqueKey);

        void reportReturnCode(int scode, String uri, long timeConsumption, String code);

        void reportStatisticContentTemporary(String type, Map<String, Integer> intDics, Map<String, Long> longDics,
                                             Map<String, String> strDics);
    }
}
