// Stand-in for the tv.athena feedback SDK (log upload): the status listener an upload reports to.
package tv.athena.feedback.api

class FeedbackData {
    interface FeedbackStatusListener {
        fun onProgressChange(progress: Int)
        fun onComplete()
        fun onFailure(failReason: FailReason)

        enum class FailReason { CreateZipFileFail, UploadFail, NetworkError }
    }
}
