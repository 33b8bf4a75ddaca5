// Stand-in for the tv.athena revenue SDK: the statistics config handed to the revenue config (obfuscated names kept:
// no clear twin in the code). Built with u3c8f_2.u3c8f(): 㲏(String) app key, 㲏(Float) sample rate, 㲏(IReporter), 㐕().
package tv.athena.revenue.api

import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter

class u3c8f_2 private constructor(val appKey: String, val sampleRate: Float, val reporter: IReporter?) {

    /** Builder. */
    class u3c8f {
        private var appKey = ""
        private var sampleRate = 1f
        private var reporter: IReporter? = null

        fun 㲏(appKey: String) = apply { this.appKey = appKey }
        fun 㲏(sampleRate: Float) = apply { this.sampleRate = sampleRate }
        fun 㲏(reporter: IReporter) = apply { this.reporter = reporter }
        fun 㐕() = u3c8f_2(appKey, sampleRate, reporter)
    }
}
