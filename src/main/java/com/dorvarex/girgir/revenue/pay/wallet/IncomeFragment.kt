/*
 * Shows the income balance: once the view exists it reads the user account and writes the usable
 * amount of currency type 77, divided by 1000, into the balance text.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.util.NumberFormatter
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.jxenternet.honeylove.R
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 * The wallet's income page: the usable income (currency 77, amount less the frozen part), shown in
 * thousandths as the Me tab shows it.
 */
class IncomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.revenue_fragment_income, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The coroutine is tied to the view's lifecycle, so the work stops when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val income = Axis.getService(IPayUIService::class.java)?.getUserAccount()?.accountList?.firstOrNull { it.currencyType == 77 }
            // An amount of 12500 with 2500 frozen gives 10.0 to formatIncome; no service, no
            // account or no entry of type 77 shows "0".
            view.findViewById<TextView>(R.id.tv_income_balance).text =
                income?.let { NumberFormatter.formatIncome((it.amount - it.freezed) / 1000.0f) } ?: "0"
        }
    }
}
