/*
 * Hosts one wallet page, chosen from the extras of the launching intent.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.jxenternet.honeylove.R

/**
 * The wallet: the diamond page (PAGE_INDEX 0, charge) or the income page (PAGE_INDEX 1).
 * `forceShowIncome` opens the income page whatever the index.
 */
class WalletActivity : BaseActivity() {

    override fun setWindowBackGroundNull(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.revenue_activity_wallet)
        // After recreation the fragment manager restores the page, so adding it again would stack
        // a second one.
        if (savedInstanceState != null) return
        // The force flag wins; otherwise any index but PAGE_INCOME, including a missing or unknown
        // one, opens the diamond page.
        val index = if (intent.getBooleanExtra(FORCE_SHOW_INCOME, false)) PAGE_INCOME else intent.getIntExtra(PAGE_INDEX, PAGE_DIAMOND)
        val page: Fragment = if (index == PAGE_INCOME) IncomeFragment() else DiamondFragment()
        // replace swaps out whatever fl_wallet_page held.
        supportFragmentManager.beginTransaction().replace(R.id.fl_wallet_page, page).commit()
    }

    companion object {
        const val PAGE_INDEX = "PAGE_INDEX"
        const val FORCE_SHOW_INCOME = "forceShowIncome"
        const val PAGE_DIAMOND = 0
        const val PAGE_INCOME = 1
    }
}
