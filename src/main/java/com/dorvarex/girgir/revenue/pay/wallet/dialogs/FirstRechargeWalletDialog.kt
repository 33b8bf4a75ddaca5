package com.dorvarex.girgir.revenue.pay.wallet.dialogs

/**
 * The charge dialog offered to a male user before his first recharge; the recharge guide it shows
 * carries the first-charge gift bag.
 */
class FirstRechargeWalletDialog : WalletDialog() {
    override fun getTagName(): String = "FirstRechargeWalletDialog"
}
