/*
 * Carries a nullable, privately held PackageWalletUpdateMessage in a RevenueEvent; app id and
 * channel come first.
 */
package tv.athena.revenue.api.message

import com.yy.mobile.framework.revenuesdk.gift.bean.PackageWalletUpdateMessage

class PackageWalletUpdateEvent(
    appId: Int,
    usedChannel: Int,
    private var info: PackageWalletUpdateMessage?
) : RevenueEvent(appId, usedChannel)
