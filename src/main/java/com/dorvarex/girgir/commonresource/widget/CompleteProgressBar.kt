package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.yy.spf.proto.nano.SpfMission

/**
 * Profile completeness: a bar with the percentage, and the reward the unfinished missions still give.
 */
class CompleteProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val reward = TextView(context)

    init {
        orientation = VERTICAL
        addView(label)
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(reward)
        setProgress(0)
    }

    fun setupData(resp: SpfMission.QueryMissionProgressResp) {
        val rewardNum = resp.progressMsg?.missionRewardMsg?.rewardNum ?: 0
        reward.text = if (rewardNum > 0) "完善资料可得$rewardNum 金币" else ""
    }

    fun setProgress(progress: Int) {
        val value = progress.coerceIn(0, 100)
        bar.progress = value
        label.text = "资料完成度 $value%"
    }
}
