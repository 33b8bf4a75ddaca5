package com.dorvarex.girgir.revenue.pay.wallet

import androidx.lifecycle.ViewModel

/** View model of the charge dialog. */
class WalletViewModel : ViewModel()
