/*
 * Attaches a FaceMaskView to a host container and keeps it in step with the link, face-mask and
 * revenue LiveData streams, all observed against the hosting FragmentActivity. initViews wires the
 * observers, initData loads gift info in the background, and destroyView releases the view and the
 * container. A cost type other than 2 tears the component down: it unregisters itself, clears its
 * data and drops its views. The activity is always found through containerView, so once
 * destroyView nulls that field every later lookup yields null.
 */
package com.duowan.voice.videochat.facemask

import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.duowan.voice.videochat.base.ComponentManager
import com.duowan.voice.videochat.base.DataSourceManager
import com.duowan.voice.videochat.event.FaceMaskDropDownEvent
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.link.LinkStatus
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.dorvarex.girgir.blinddate.CostType
import com.dorvarex.girgir.profile.api.IUserService

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class FaceMaskComponent(var containerView: ViewGroup?) : FaceMaskDataSource(), IFaceMaskComponent {

    /**
     * Computed once on first access with no locking, so it should only be read from one thread; it
     * is null when the service or the current user info is missing.
     */
    private val myGender: Int? by lazy(LazyThreadSafetyMode.NONE) {
        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
    }

    /**
     * Gives back the activity only while it is neither finishing nor destroyed, so observers and
     * coroutines are not bound to a dead lifecycle; null when there is no container or context.
     */
    private fun findActivity(): FragmentActivity? {
        containerView?.context?.let {
            return (it as FragmentActivity).takeIf { host ->
                !(host.isFinishing || host.isDestroyed)
            }
        }
        return null
    }

    private var faceMaskView: FaceMaskView? = null

    override fun changeContainerViewGroup(viewGroup: ViewGroup?) {
        this.containerView = viewGroup
    }

    /**
     * Observers are tied to the activity's lifecycle and detach when it is destroyed; with no live
     * activity nothing is wired and only the reset below runs.
     */
    override fun initViews() {
        val activity = findActivity()
        activity?.let {
            faceMaskView = FaceMaskView(activity)
            containerView?.addView(faceMaskView)
            DataSourceManager.getDataSource(ILinkDS::class.java)?.linkStatusLiveData?.observe(activity, object : Observer<LinkStatus?> {
                override fun onChanged(it: LinkStatus?) {
                    onLinkStatusChanged(it)
                }

                private fun onLinkStatusChanged(linkStatus: LinkStatus?) {
                    linkStatus?.let {
                        when (it) {
                            // Entering LIVING hides the tips text first, then shows or hides the
                            // overlay according to isFaceMaskAvailable.
                            LinkStatus.LIVING -> {
                                faceMaskVisibilityLiveData.value = false
                                linkStatus.takeIf { _linkStatus -> isFaceMaskAvailable() }?.let {
                                    showFaceMaskOverlay()
                                } ?: kotlin.run {
                                    //面具不可达，则隐藏
                                    hideFaceMaskOverlay()
                                }
                            }
                            // The container is emptied only while its activity is still alive.
                            LinkStatus.END -> {
                                findActivity()
                                    ?.also {
                                        containerView?.removeAllViews()
                                    }
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
            faceMaskVisibilityLiveData.observe(activity, object : Observer<Boolean> {
                override fun onChanged(it: Boolean) {
                    onFaceMaskVisibilityChanged(it)
                }

                private fun onFaceMaskVisibilityChanged(visible: Boolean) {
                    faceMaskView?.showFaceMaskTipsTv(visible)
                }
            })
            faceMaskGuideLiveData.observe(activity, object : Observer<Boolean> {
                override fun onChanged(it: Boolean) {
                    onFaceMaskGuideChanged(it)
                }

                private fun onFaceMaskGuideChanged(visible: Boolean) {
                    faceMaskView?.showFaceMaskGuideAnimation()
                }
            })

            DataSourceManager.getDataSource(IRevenueDS::class.java)?.costType?.observe(activity, object : Observer<CostType> {
                override fun onChanged(it: CostType) {
                    onCostTypeChanged(it)
                }

                // Any cost type other than 2 ends the masked state; 2 leaves it unchanged.
                private fun onCostTypeChanged(cost: CostType) {
                    when (cost.type) {
                        2 -> {
                        }
                        else -> {
                            KLog.d(TAG, "结束蒙面状态 ${cost.type}")
                            // destroyView must run last, because it needs containerView to find
                            // the activity before nulling it.
                            setFaceMaskVisible(visible = false)
                            DataSourceManager.getDataSource(IFaceMaskDS::class.java)?.faceMaskProgressViewVisibilityLiveData?.value = false
                            DataSourceManager.unregisterDataSource(this@FaceMaskComponent)
                            ComponentManager.unregisterComponent(this@FaceMaskComponent)
                            clearData()
                            destroyView()
                        }
                    }
                }
            })
        }
        resetFaceMaskStateIfNeeded()
        KLog.d(TAG, "initViews")
    }

    override fun initData() {
        // Gift info is fetched only when the gender equals 1; a null gender skips it.
        if (myGender == 1) {
            findActivity()?.run {
                // The request runs on the IO dispatcher and is cancelled with the activity, so the
                // result goes out through postValue, which is allowed off the main thread; a null
                // response posts null.
                lifecycleScope.launch(Dispatchers.IO) {
                    val respGetMaskedGiftInfo = getMaskedGiftInfo()
                    DataSourceManager.getDataSource(IRevenueDS::class.java)?.faceMaskGiftData?.apply {
                        postValue(respGetMaskedGiftInfo?.unlockGift)
                    }
                }
            }
        }
    }

    /**
     * Reached through the generated binder, it hides the progress view and then resets the state,
     * progress included.
     */
    @MessageBinding
    fun handleDropDownFaceMaskEvent(event: FaceMaskDropDownEvent) {
        DataSourceManager.getDataSource(IFaceMaskDS::class.java)?.faceMaskProgressViewVisibilityLiveData?.value = false
        resetFaceMaskState(shouldResetProgress = true)
    }

    /**
     * Detaches this activity's observers from the visibility and guide LiveData, then drops the
     * view and the container.
     */
    override fun destroyView() {
        findActivity()?.apply {
            KLog.d(TAG, "destroyView $this")
            faceMaskVisibilityLiveData.removeObservers(this)
            faceMaskGuideLiveData.removeObservers(this)
        }
        this.faceMaskView = null
        this.containerView = null
    }

    companion object {
        private const val TAG = "FaceMaskComponent"
    }

}
