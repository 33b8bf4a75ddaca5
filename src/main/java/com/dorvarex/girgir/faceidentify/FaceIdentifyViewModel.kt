/*
 * Runs a face liveness check and the screens around it. initComponent sets up live-room components
 * and the video effect service, then startPreview shows the camera and registers this object as
 * observer of face detection frames. Each frame updates tipData, moves identifyResult to SUCCESS
 * when the requested head shake or mouth opening is seen, and stores up to three frontal frames
 * while capturing is on. Two CountDownTimers run alongside: the start countdown feeds
 * countDownInfo, and the error countdown turns a step to GUIDE and then ERROR. Stored frames are
 * uploaded, their URLs are submitted through FaceIdentifyRepository, and the outcome or server
 * status picks the next screen via fragmentBundle.
 */
package com.dorvarex.girgir.faceidentify

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.blinddate.ILiveSdkHelper
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.dorvarex.girgir.faceidentify.fragment.FaceIdentifyReviewFailFragment
import com.dorvarex.girgir.faceidentify.repository.FaceIdentifyRepository
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.personal.api.IPersonalService
import com.jxenternet.honeylove.R

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.IAxisService
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.live.component.videoeffect.render.FaceDetectionResult
import tv.athena.live.component.videoeffect.render.ThunderRenderBuilderDsl
import tv.athena.live.component.videoeffect.render.VideoEffectConfig

/**
 * Implements Observer so that startFaceIdentifyListener can hand this object to
 * observeFaceFrameData. Every detection frame then arrives through onChanged.
 */
class FaceIdentifyViewModel: ViewModel(), Observer<FaceDetectionResult> {

    /**
     * NORMAL is set when a step starts and GUIDE at about 5 s left on the error countdown. ERROR
     * is set when that countdown ends, and SUCCESS when the requested action is detected in a
     * frame.
     */
    enum class IdentifyingResult {
        NORMAL,
        GUIDE,
        ERROR,
        SUCCESS

    }

    /**
     * Passed to startIdentify, which maps SHAKE_HEAD to ING_SHAKE_HEAD and OPEN_MOUTH to
     * ING_OPEN_MOUTH.
     */
    enum class IdentifyingType{
        SHAKE_HEAD,
        OPEN_MOUTH
    }

    /**
     * PREPARE is only set by restartPrepare, and it is paired with a Boolean result rather than an
     * IdentifyingResult.
     */
    enum class IdentifyState{
        PREPARE,
        ING_SHAKE_HEAD,
        ING_OPEN_MOUTH,
    }


    /**
     * Chosen per frame from faceType: NONE gives FACE_OUT, SINGLE gives NORMAL and MULTI gives
     * MULTI_FACE.
     */
    enum class TipType {
        NORMAL,
        FACE_OUT,
        MULTI_FACE,
        ;
    }

    /**
     * Published through fragmentBundle by showFragment. Each tag carries a fixed string value.
     */
    enum class FragmentTag(val value: String) {
        START("TAG_START"),
        IDENTIFYING("TAG_IDENTIFYING"),
        REVIEWING("TAG_REVIEWING"),
        REVIEWSUCCESS("TAG_REVIEWSUCCESS"),
        REVIEWFAIL("TAG_REVIEWFAIL")
    }

    /**
     * Stays null until initComponent and again after destroyComponent. While it is null,
     * startPreview and stopPreview skip the camera calls without any error.
     */
    private var componentManager: LiveRoomComponentManager? = null

    /**
     * Posted on every non-null detection frame. faceDatas is null when no face is found.
     */
    val tipData = MutableLiveData<TipData>()
    /**
     * Uses a star type because restartPrepare stores a Boolean result while the steps store
     * IdentifyingResult. The comparisons in onFaceFrameDataUpdate never match a Boolean, so
     * PREPARE falls through to the state switch, where it is ignored.
     */
    val identifyResult = MutableLiveData<IdentifyResult<*>>()
    /**
     * Each showFragment call posts a new FragmentBundle, even if the tag is the same as before.
     */
    val fragmentBundle = MutableLiveData<FragmentBundle>()
    /**
     * Receives ticks and the finish of the start countdown, and receives null from resetIdentify.
     */
    val countDownInfo = MutableLiveData<CountDownInfo>()
    val identificationPage = MutableLiveData<GirgirUser.GetIdentificationPageResp>()

    /**
     * 验证结果
     */
    val identificationResult = MutableLiveData<GirgirUser.GetIdentificationResultResp>()

    /**
     * Set to true when an upload begins. It returns to false only inside realUploadFacePic, on
     * every path through it.
     */
    val uploading = MutableLiveData<Boolean>()

    /**
     * Each start method cancels the previous timer before creating a new one, so at most one timer
     * of each kind ticks.
     */
    private var identifyCountDownTimer: CountDownTimer? = null
    private var errorCountDownTimer: CountDownTimer? = null


    /**
     * Guards startPreview, so the frame observer is registered once and stopPreview only undoes a
     * preview that actually started.
     */
    private var previewing = false


    /**
     * Holds at most three frames, a cap kept by captureFacePic. It is emptied by resetIdentify but
     * not by the upload.
     */
    private val waitUploadByteArrayList = ArrayList<ByteArray>()

    companion object {
        private const val TAG = "FaceIdentifyViewModel"

        //error error在5s剩余左右需要文案引导，10s执行
        private const val STATE_ERROR_TIME_COUNT_DOWN = 10100L
    }

    // 引导时间倒计时时剩余
    private var identifyTimeLeft:Long = 0

    // 错误提示时剩余
    private var errorTimeLeft:Long = 0
    //准备 引导 倒计时是否已经开始过，抑制多次启动
    private var countingDown = false
    //是否已经准备好，进入识别状态
    var ready = false
    //是否正在捕获人脸
    private var capturing = false
    //识别是否已暂停
    private var paused = false

    /**
     * Becomes true when the start countdown is launched, and false when it finishes or is stopped.
     * A call with a time of 0 or less leaves it unchanged.
     */
    fun isCounting(): Boolean{
        return countingDown
    }

    /**
     * Subscribing lets the generated binder deliver IdentifyResultEvent to onIdentifyResultEvent.
     * onCleared undoes this.
     */
    init {
        Sly.subscribe(this)
    }

    /**
     * Forwards each frame from the video effect service to onFaceFrameDataUpdate, which ignores
     * null.
     */
    override fun onChanged(faceDetectionResult: FaceDetectionResult?) {
        onFaceFrameDataUpdate(faceDetectionResult)
    }

    /**
     * Pairs with the subscribe call in init, so the bus stops delivering to a cleared model.
     */
    override fun onCleared() {
        super.onCleared()
        Sly.unsubscribe(this)
    }

    /**
     * Must run before startPreview, because the preview is reached through componentManager. The
     * config int is read as a percentage, so 35 becomes an open-mouth threshold of 0.35. If either
     * service is missing, the matching setup step is skipped.
     */
    fun initComponent() {
        KLog.i(TAG, "initComponent")
        val builder = ComponentConfig.Builder()
        val config = builder.allComponent().build()

        componentManager = IAxisService.getService(ILiveSdkHelper::class.java)
            ?.createAndInitComponent(null, config.getComponents(), LiveRoomBzMode.NORMAL)


        val openMouthValue = AppConfigV2.getInt(AppConfigKey.OPEN_MOUTH_VALUE).toFloat() / 100f
        KLog.i(TAG, "openMouthValue:$openMouthValue")
        val configBuilder = VideoEffectConfig.Builder().setOpenMouthValue(openMouthValue)
        val videoEffectConfig = configBuilder.build()
        IAxisService.getService(IVideoEffectService::class.java)
            ?.init(videoEffectConfig)
    }

    /**
     * Releases the component manager. A later startPreview will not start a preview until
     * initComponent runs again.
     */
    fun destroyComponent() {
        componentManager?.deInitComponent()
        componentManager = null

        KLog.i(TAG, "destroyComponent")
    }


    /**
     * Asks the server for the verification status, which handleFaceIdentifyState maps to a screen.
     * On failure it only shows a network toast and leaves the current screen as it is.
     */
    fun queryFaceIdentifyState() {
        FaceIdentifyRepository.queryFaceIdentify(object : IDataCallback<Int> {
            override fun onDataLoaded(result: Int) {
                KLog.i(TAG, "queryFaceIdentifyState success,result:$result")
                handleFaceIdentifyState(result)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.i(TAG, "queryFaceIdentifyState fail,errorCode:$errorCode,desc:$desc")
                ToastUtil.showToast(R.string.string_face_identify_net_not_good)
            }
        })
    }

    /**
     * Status 0 shows START, 1 shows REVIEWSUCCESS, 2 shows REVIEWFAIL and 3 shows REVIEWING. Any
     * other value changes nothing.
     */
    private fun handleFaceIdentifyState(result: Int){
        when (result) {
            0 -> {
                showFragment(FragmentTag.START)
            }
            1 -> {
                showFragment(FragmentTag.REVIEWSUCCESS)
                //认证成功，真人头像任务未完成时上报完成
                KLog.i(TAG, "realNameTask isFinish: " + IAxisService.getService(IPersonalService::class.java)
                    ?.getPersonalDataMission()?.realpersonAvatar?.isFinish)
                // The mission is reported complete only when isFinish is false. If the service,
                // the mission or the flag is null, the report is skipped.
                IAxisService.getService(IPersonalService::class.java)
                    ?.getPersonalDataMission()?.realpersonAvatar?.isFinish?.let {
                    KLog.i(TAG, "getPersonalDataMission()?.realpersonAvatar?.isFinish: $it")
                    if(!it){
                        IAxisService.getService(IPersonalService::class.java)?.completeRealPersonMissionReq()
                    }
                }
            }
            2 -> {
                //2: 需要重新认证
                val bundle = Bundle().apply {
                    // The fail screen gets Type.UNKNOW under this key. The empty-frame and upload
                    // failures in this class show REVIEWFAIL with no bundle.
                    putInt("ARGS_TYPE_REVIEW",
                        FaceIdentifyReviewFailFragment.Type.UNKNOW.value)
                }
                showFragment(FragmentTag.REVIEWFAIL, bundle)
            }
            3 -> {
                showFragment(FragmentTag.REVIEWING)
            }
        }

    }

    /**
     * Called by the binder when an IdentifyResultEvent is dispatched. The pushed status goes
     * through the same mapping as the queried one.
     */
    @MessageBinding
    fun onIdentifyResultEvent(event: IdentifyResultEvent) {
        KLog.i(TAG, "onIdentifyResultEvent code = ${event.data.code}, message = ${event.data.message}.")
        handleFaceIdentifyState(event.data.status)
    }


    /**
     * Only publishes on success. A failure is logged, and identificationPage keeps its previous
     * value.
     */
    fun requestIdentificationPage() {
        FaceIdentifyRepository.getIdentificationPageReq(object : IDataCallback<GirgirUser.GetIdentificationPageResp> {
            override fun onDataLoaded(result: GirgirUser.GetIdentificationPageResp) {
                KLog.i(TAG, "getIdentificationPageReq success,result:$result")
                identificationPage.value = result
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.i(TAG, "getIdentificationPageReq fail,errorCode:$errorCode,desc:$desc")
            }
        })
    }

    /**
     * Same pattern as requestIdentificationPage: a failure is only logged and identificationResult
     * is not touched.
     */
    fun requestIdentificationResult() {
        FaceIdentifyRepository.getIdentificationResultReq(object : IDataCallback<GirgirUser.GetIdentificationResultResp> {
            override fun onDataLoaded(result: GirgirUser.GetIdentificationResultResp) {
                KLog.i(TAG, "getIdentificationResultReq success,result:$result")
                identificationResult.value = result
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.i(TAG, "getIdentificationResultReq fail,errorCode:$errorCode,desc:$desc")
            }
        })
    }

    /**
     * Posts PREPARE with a Boolean false. This does not stop timers or clear captured frames.
     */
    fun restartPrepare(){
        identifyResult.value = IdentifyResult(IdentifyState.PREPARE, false)
        KLog.i(TAG, "restartPrepare")
    }

    /**
     * Applies an effect built with a null sticker so the preview shows no sticker. It then
     * registers the frame observer and starts the preview into preView. previewing is set even
     * when componentManager is null.
     */
    fun startPreview(preView: FrameLayout) {
        if (previewing) {
            KLog.i(TAG, "has already startPreview,not preview")
            return
        }
        KLog.i(TAG, "startPreview,preView:$preView")
        IAxisService.getService(IVideoEffectService::class.java)?.let {
            val builder = ThunderRenderBuilderDsl()
            builder.setSticker(null)
            it.consumeEffect(builder.build())
        }
        startFaceIdentifyListener()
        componentManager?.getComponentApi(IBroadcastComponentApi::class.java)
            ?.startPreview(preView)
        previewing = true
    }

    /**
     * Undoes startPreview only if it ran, removing the observer first so no frames arrive after
     * the preview stops.
     */
    fun stopPreview() {
        if (previewing) {
            removeFaceIdentifyListener()
            componentManager?.getComponentApi(IBroadcastComponentApi::class.java)?.stopPreview()
            KLog.i(TAG, "stopPreview")
            previewing = false
        }
    }

    /**
     * Registers this as observer. startPreview calls it at most once per preview because of the
     * previewing guard.
     */
    private fun startFaceIdentifyListener() {
        KLog.i(TAG, "addFaceIdentifyListener")
        IAxisService.getService(IVideoEffectService::class.java)
            ?.observeFaceFrameData(this)
    }

    /**
     * Unregisters this observer, so identifyResult and tipData stop changing from frames.
     */
    private fun removeFaceIdentifyListener() {
        KLog.i(TAG, "removeFaceIdentifyListener")
        IAxisService.getService(IVideoEffectService::class.java)
            ?.removeObserveFaceFrameData(this)
    }


    /**
     * Also turns capturing on, which allows captureFacePic to store frames. A time of 0 or less
     * returns at once, which is how resumeIdentify skips a countdown that already finished.
     */
    fun startCountDownIdentifyStart(time: Long) {
        if (time <=0L) {
            KLog.i(TAG, "startCountDownIdentifyStart,time <= 0L")
            return
        }
        KLog.i(TAG, "startCountDownIdentifyStart,time:$time")
        identifyTimeLeft = time
        capturing = true
        identifyCountDownTimer?.cancel()
        identifyCountDownTimer = object : CountDownTimer(time, 1000L) {
            override fun onFinish() {
                KLog.i(TAG, "count down start finish")
                countDownInfo.value = CountDownInfo(true, 0)
                identifyTimeLeft = 0
                countingDown = false
            }

            // Posts whole seconds left. For example, 2500 ms becomes 2. A remainder under 1000 ms
            // gives 0 and is skipped, so only onFinish posts the final (true, 0).
            override fun onTick(millisUntilFinished: Long) {
                KLog.i(TAG, "count down start tick,millisUntilFinished:$millisUntilFinished")
                identifyTimeLeft = millisUntilFinished
                val timeLeft = (millisUntilFinished / 1000).toInt()
                if (timeLeft <= 0) {
                    KLog.i(TAG, "timeLeft <= 0,not handle")
                    return
                }
                countDownInfo.value = CountDownInfo(false, timeLeft)
            }
        }
        // countingDown is set after start(), and onFinish sets it back to false.
        identifyCountDownTimer?.start()
        countingDown = true
    }

    /**
     * Keeps identifyTimeLeft, so resumeIdentify can continue from the remainder.
     */
    fun stopCountDownIdentifyStart() {
        countingDown = false
        identifyCountDownTimer?.cancel()
        KLog.i(TAG, "stopCountDownIdentifyStart,time:$identifyTimeLeft")
    }

    /**
     * A time of 0 or less returns without starting anything. errorTimeLeft records the remainder
     * for pause and resume.
     */
    private fun startCountDownIdentifyError(time: Long) {
        if (time <= 0L) {
            KLog.i(TAG, "startCountDownIdentifyError,time <= 0L")
            return
        }
        KLog.i(TAG, "startCountDownIdentifyError,time:$time")
        errorTimeLeft = time
        errorCountDownTimer?.cancel()
        errorCountDownTimer = object : CountDownTimer(time, 1000L) {
            // Marks the current step ERROR, then resetIdentify clears captured frames and turns
            // capturing off. A step that succeeded never gets here, because the success path stops
            // this timer.
            override fun onFinish() {
                KLog.i(TAG, "count down error finish")
                when(identifyResult.value?.state){
                    IdentifyState.ING_SHAKE_HEAD -> identifyResult.value =
                        IdentifyResult(IdentifyState.ING_SHAKE_HEAD, IdentifyingResult.ERROR)
                    IdentifyState.ING_OPEN_MOUTH -> identifyResult.value =
                        IdentifyResult(IdentifyState.ING_OPEN_MOUTH, IdentifyingResult.ERROR)
                    else -> {}
                }
                resetIdentify()
                errorTimeLeft = 0
            }

            // Ticks fall about 1 s apart, so only one tick lands in the 5000–5999 ms window. With
            // the 10100 ms total, that is the tick near 5100 ms, and it switches the step to
            // GUIDE.
            override fun onTick(millisUntilFinished: Long) {
                KLog.i(TAG, "count down error tick,millisUntilFinished:$millisUntilFinished")
                errorTimeLeft = millisUntilFinished
                //  变成引导
                if (millisUntilFinished / 1000 == 5L) {
                    when(identifyResult.value?.state){
                        IdentifyState.ING_SHAKE_HEAD -> identifyResult.value =
                            IdentifyResult(IdentifyState.ING_SHAKE_HEAD, IdentifyingResult.GUIDE)
                        IdentifyState.ING_OPEN_MOUTH -> identifyResult.value =
                            IdentifyResult(IdentifyState.ING_OPEN_MOUTH, IdentifyingResult.GUIDE)
                        else -> {}
                    }
                }
            }
        }
        errorCountDownTimer?.start()
    }

    /**
     * Keeps errorTimeLeft, so resumeIdentify can restart the error timer from where it stopped.
     */
    fun stopCountDownIdentifyError() {
        errorCountDownTimer?.cancel()
        KLog.i(TAG, "stopCountDownIdentifyError,time:$errorTimeLeft")
    }

    /**
     * Starts the 10100 ms error timer and marks the chosen step NORMAL. It does not start the
     * start countdown or turn on capturing.
     */
    fun startIdentify(type: IdentifyingType) {
        startCountDownIdentifyError(STATE_ERROR_TIME_COUNT_DOWN)
        when (type) {
            IdentifyingType.SHAKE_HEAD -> identifyResult.value =
                IdentifyResult(IdentifyState.ING_SHAKE_HEAD, IdentifyingResult.NORMAL)
            IdentifyingType.OPEN_MOUTH -> identifyResult.value =
                IdentifyResult(IdentifyState.ING_OPEN_MOUTH, IdentifyingResult.NORMAL)
        }
        KLog.i(TAG, "startIdentify,type:$type")

    }

    /**
     * Running timers are not cancelled. Observers of countDownInfo receive null and must handle
     * it.
     */
    fun resetIdentify() {
        waitUploadByteArrayList.clear()
        capturing = false
        identifyTimeLeft = 0
        errorTimeLeft = 0
        countDownInfo.value = null
    }

    /**
     * Restarts both timers from their saved remainders. A remainder of 0 means that countdown
     * already ended, and its start method returns early.
     */
    fun resumeIdentify() {
        if (paused) {
            KLog.i(TAG, "resumeIdentify")
            paused = false
            startCountDownIdentifyStart(identifyTimeLeft)
            startCountDownIdentifyError(errorTimeLeft)
        }
    }

    /**
     * Stops both timers once. Repeated calls do nothing until resumeIdentify clears paused.
     */
    fun pauseIdentify() {
        if (!paused) {
            KLog.i(TAG, "pauseIdentify")
            paused = true
            stopCountDownIdentifyStart()
            stopCountDownIdentifyError()
        }
    }

    /**
     * With a single face, an ERROR result stops all handling for the frame. A SUCCESS result only
     * captures frontal frames. During the open-mouth step, frontal frames are captured and the
     * frame then goes on to action detection.
     */
    fun onFaceFrameDataUpdate(result: FaceDetectionResult?) {
        if (result == null) {
            return
        }

        when (result.faceType) {
            FaceDetectionResult.FaceType.NONE -> {
                KLog.i(TAG, "onFaceFrameDataUpdate,当前人脸不存在")
                tipData.value = TipData(TipType.FACE_OUT, null)

            }
            FaceDetectionResult.FaceType.SINGLE -> {
                KLog.i(TAG, "onFaceFrameDataUpdate,当前人脸正常存在")
                tipData.value = TipData(TipType.NORMAL, result.faceDatas)
                identifyResult.value?.let {
                    if (it.result == IdentifyingResult.ERROR) {
                        KLog.i(TAG, "is over not handle")
                        return
                    }
                    if (it.result == IdentifyingResult.SUCCESS) {
                        result.faceDatas?.forEach {
                            KLog.i(TAG, "captureFacePic faceYaw:${it.faceYaw}")
                        }
                        // The yaw must lie strictly between -20 and 20. For example, 15 counts as
                        // frontal but 20 does not.
                        val size =
                            result.faceDatas?.filter { data -> data.faceYaw > -20 && data.faceYaw < 20 }?.size
                                ?: 0
                        if (size > 0) {
                            KLog.i(TAG, "captureFacePic,SUCCESS 识别到正脸照")
                            captureFacePic(result)
                        }
                        return
                    }
                    if (it.state == IdentifyState.ING_OPEN_MOUTH){
                        result.faceDatas?.forEach {
                            KLog.i(TAG, "captureFacePic faceYaw:${it.faceYaw}")
                        }
                        // Uses the same frontal test as the SUCCESS branch, so capturing happens
                        // while the user is still opening their mouth.
                        val size =
                            result.faceDatas?.filter { data -> data.faceYaw > -20 && data.faceYaw < 20 }?.size
                                ?: 0
                        if (size > 0) {
                            KLog.i(TAG, "captureFacePic,ING_OPEN_MOUTH 识别到正脸照")
                            captureFacePic(result)
                        }
                    }
                }
                // Only the first face's detection is checked against the action the current step
                // asks for.
                when (identifyResult.value?.state) {
                    IdentifyState.ING_SHAKE_HEAD -> {
                        if (result.faceDatas?.get(0)?.faceDetection == FaceDetectionResult.FaceDetection.SHAKE_HEAD) {
                            KLog.i(TAG, "onFaceFrameDataUpdate,当前正在摇头")
                            // Stops the error timer so its GUIDE or ERROR updates cannot overwrite
                            // the SUCCESS set below.
                            stopCountDownIdentifyError()
                            errorTimeLeft = 0
                            identifyResult.value =
                                IdentifyResult(IdentifyState.ING_SHAKE_HEAD, IdentifyingResult.SUCCESS)
                        }
                    }
                    IdentifyState.ING_OPEN_MOUTH -> {
                        if (result.faceDatas?.get(0)?.faceDetection == FaceDetectionResult.FaceDetection.OPEN_MOUTH) {
                            KLog.i(TAG, "onFaceFrameDataUpdate,当前正在张嘴")
                            // Same as the shake-head branch: the error timer stops before SUCCESS
                            // is posted.
                            stopCountDownIdentifyError()
                            errorTimeLeft = 0
                            identifyResult.value =
                                IdentifyResult(IdentifyState.ING_OPEN_MOUTH, IdentifyingResult.SUCCESS)
                        }
                    }
                    else -> {}
                }

            }
            // Unlike the single-face branch, this does not touch identifyResult or capture frames.
            FaceDetectionResult.FaceType.MULTI -> {
                KLog.i(TAG, "onFaceFrameDataUpdate,当前存在多张人脸")
                tipData.value = TipData(TipType.MULTI_FACE, result.faceDatas)
            }
        }
    }

    /**
     * Stores a frame only while capturing is on, and only if it carries a byte array. Once three
     * are held, later frames are dropped.
     */
    private fun captureFacePic(result: FaceDetectionResult) {
        if (!capturing) {
            KLog.i(TAG, "cannot capture pic")
            return
        }
        //小于3张
        result.videoFrameByteArray?.let {
            if (waitUploadByteArrayList.size < 3) {
                waitUploadByteArrayList.add(it)
                KLog.i(TAG, "captureFacePic,mWaitUploadByteArrayList.size:${waitUploadByteArrayList.size} ")
            }
        }
    }


    /**
     * With no frames it shows REVIEWFAIL at once. Otherwise every frame is uploaded, and both
     * successes and failures are counted. When the count reaches the total, the URLs gathered so
     * far are submitted. For example, three frames with one failure submit two URLs.
     * uploadFinished stops a second submission.
     */
    fun startUploadFacePic() {
        KLog.i(TAG, "startUploadFacePic,size:${waitUploadByteArrayList.size}")
        if (waitUploadByteArrayList.isEmpty()) {
            showFragment(FragmentTag.REVIEWFAIL)
            return
        }
        uploading.value = true
        var uploadTimes = 0
        val totalTimes = waitUploadByteArrayList.size
        var uploadFinished = false

        val uploadUrls = ArrayList<String>()
        waitUploadByteArrayList.forEach {
            UploadUtil.get().uploadData(it, object : UploadUtil.UploadCallBack {

                override fun onSuccess(url: String?) {
                    url?.let {
                        uploadUrls.add(it)
                    }
                    uploadTimes++
                    KLog.i(TAG, "startUploadFacePic,upload success,uploadTimes:$uploadTimes,url:$url")
                    if (uploadTimes == totalTimes && !uploadFinished) {
                        realUploadFacePic(uploadUrls)
                        uploadFinished = true
                    }
                }

                override fun onFail() {
                    uploadTimes++
                    KLog.i(TAG, "startUploadFacePic,upload fail,uploadTimes:$uploadTimes")
                    if (uploadTimes == totalTimes && !uploadFinished) {
                        realUploadFacePic(uploadUrls)
                        uploadFinished = true
                    }
                }
            })
        }
    }


    /**
     * An empty list means every upload failed or returned a null URL, which leads to REVIEWFAIL.
     * Otherwise the server's answer picks REVIEWING or REVIEWFAIL.
     */
    private fun realUploadFacePic(list: ArrayList<String>) {
        KLog.i(TAG, "realUploadFacePic,uploadUrls:$list")
        if (list.isEmpty()) {
            uploading.value = false
            showFragment(FragmentTag.REVIEWFAIL)
            return
        }
        FaceIdentifyRepository.identificationPhotoReq(list, object : IDataCallback<GirgirUser.IdentificationPhotoResp> {
            override fun onDataLoaded(result: GirgirUser.IdentificationPhotoResp) {
                KLog.i(TAG, "realUploadFacePic success,result:$result")
                uploading.value = false
                showFragment(FragmentTag.REVIEWING)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.i(TAG, "realUploadFacePic fail,errorCode:$errorCode,desc:$desc")
                uploading.value = false
                showFragment(FragmentTag.REVIEWFAIL)
            }
        })
    }


    /**
     * The single entry point for screen changes.
     */
    fun showFragment(tag: FragmentTag, bundle: Bundle? = null) {
        fragmentBundle.value = FragmentBundle(tag, bundle)
    }


    /**
     * The out variance lets an IdentifyResult of any result type be stored in identifyResult.
     */
    @DontProguardClass
    data class IdentifyResult<out T>(val state: IdentifyState, val result: T)

    /**
     * isFinish is true only when posted by onFinish, and then timeLeft is 0.
     */
    @DontProguardClass
    data class CountDownInfo(val isFinish: Boolean, val timeLeft: Int)

    /**
     * faceDatas is null for FACE_OUT and holds the detected faces for NORMAL and MULTI_FACE.
     */
    @DontProguardClass
    data class TipData(
        val type: TipType,
        val faceDatas: MutableList<FaceDetectionResult.FaceData>?
    )

    /**
     * args is null unless the caller passes one, as the status-2 case does.
     */
    @DontProguardClass
    data class FragmentBundle(val tag: FragmentTag, val args: Bundle? = null)
}
