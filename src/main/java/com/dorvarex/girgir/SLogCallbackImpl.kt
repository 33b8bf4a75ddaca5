package com.dorvarex.girgir

import com.dorvarex.girgir.launchtasks.tasks.UserImSLogCallback
import com.yy.simpleui.log.SLogCallback

/** Simple-UI log lines go to KLog through UserImSLogCallback. */
class SLogCallbackImpl : SLogCallback by UserImSLogCallback()
