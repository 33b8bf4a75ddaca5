// Stand-in for the YY crash-report SDK (com.yy.sdk.crashreport): uploads nothing; the builder keeps the report
// endpoints it was given.
package com.yy.sdk.crashreport

object CrashReport {
    class CrashReportBuilder {
        val urls = LinkedHashMap<String, String>()

        fun setCrashUrl(url: String) = apply { urls["crash"] = url }

        fun setAnrUrl(url: String) = apply { urls["anr"] = url }

        fun setFeedbackUrl(url: String) = apply { urls["feedback"] = url }

        fun setDauUrl(url: String) = apply { urls["dau"] = url }
    }
}
