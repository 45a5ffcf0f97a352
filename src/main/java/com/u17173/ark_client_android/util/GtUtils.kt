/*
 * Manages one shared Geetest captcha helper and ties it to the lifecycle of activities and
 * fragments. When these callbacks are registered, every FragmentActivity creation, and every
 * fragment view creation, builds a new helper and config and makes that activity the owner. A
 * resumed activity that is not the owner takes the helper back. The helper is destroyed only
 * through release, which acts just for the current owner. startCaptcha uses whatever helper is
 * current.
 */
package com.u17173.ark_client_android.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.util.SchedulerTransformers
import app.net.ErrorConsumer
import app.net.FailureDialogConsumer
import app.net.GeetestConfigConsumer
import app.net.SuccessDialogConsumer
import app.data.ServiceHub
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.geetest.sdk.GT3LoadImageView
import com.geetest.sdk.utils.GT3ServiceNode
import com.u17173.ark_client_android.R
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * 极验管理约定如下：
 * 在Activity创建及Fragment视图创建的时候初始化
 * 在Activity或Fragment销毁的时候销毁本工具
 */
object GtUtils : FragmentManager.FragmentLifecycleCallbacks(), Application.ActivityLifecycleCallbacks {

    /**
     * One shared instance: each init replaces it, and it is destroyed and cleared only when
     * the activity that created it is destroyed.
     */
    var geetestUtils: GT3GeetestUtils? = null

    /**
     * Set together with geetestUtils in initGeetest and cleared together in release.
     */
    var geetestConfig: GT3ConfigBean? = null

    /**
     * Held weakly so that this singleton never keeps a destroyed activity in memory.
     */
    private var owner: WeakReference<Activity>? = null

    /**
     * Only the owner can clear the helper. If A is destroyed after B took over, the owner is B and
     * nothing happens.
     */
    private fun release(activity: Activity) {
        if (owner?.get() !== activity) return
        geetestUtils?.destory()
        geetestUtils = null
        geetestConfig = null
        owner = null
    }

    /**
     * Holds its activity strongly. AutoDispose then ends both requests when that activity's
     * lifecycle ends.
     */
    private class GeetestListener(private val activity: FragmentActivity) : GT3Listener() {

        override fun onReceiveCaptchaCode(duration: Int) {
        }

        /**
         * Fetches the registration data on IO. GeetestConfigConsumer handles it on the main
         * thread.
         */
        override fun onButtonClick() {
            ServiceHub.instance.geetestRepository
                .registerGeetest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(GeetestConfigConsumer, ErrorConsumer)
        }

        override fun onDialogResult(result: String?) {
            // TextUtils.isEmpty is true for both null and "", so result!! below only ever sees
            // non-empty text.
            if (TextUtils.isEmpty(result)) {
                return
            }
            ServiceHub.instance.geetestRepository
                .verify(result!!)
                .compose(SchedulerTransformers.ioToMainTransformer())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(SuccessDialogConsumer, FailureDialogConsumer)
        }

        override fun onStatistics(result: String?) {
        }

        override fun onClosed(num: Int) {
        }

        override fun onSuccess(result: String?) {

        }

        override fun onFailed(errorBean: GT3ErrorBean?) {

        }

    }

    /**
     * Does nothing if the reference has been cleared. Otherwise it replaces the helper, the config
     * and the owner with new ones for this activity.
     */
    fun initGeetest(activity: WeakReference<FragmentActivity>) {
        activity.get()?.let {
            geetestUtils = GT3GeetestUtils(it)
            owner = WeakReference(it)
            val bean = GT3ConfigBean()
            bean.pattern = 1
            bean.setUnCanceledOnTouchKeyCodeBack(true)
            // 设置点击灰色区域是否消失
            bean.isCanceledOnTouchOutside = true
            // 设置加载webview超时时间，单位毫秒
            bean.timeout = 100000
            // 设置webview请求超时(用户点完成之后的请求)
            bean.webviewTimeout = 100000
            bean.gt3ServiceNode = GT3ServiceNode.NODE_CHINA // 中国站点
            //自定义加载图片
            val lodingImage = GT3LoadImageView(it)
            lodingImage.setIconRes(R.drawable.loading_test)
            lodingImage.setLoadViewWidth(48)
            lodingImage.setLoadViewHeight(48)
            bean.loadImageView = lodingImage
            // 设置回调监听
            bean.setListener(GeetestListener(it))
            geetestConfig = bean
            // Init runs last, after the config has been fully built and stored.
            geetestUtils?.init(bean)
        }
    }

    fun startCaptcha() {
        // Does nothing when no helper exists, for example after the owner has been released.
        geetestUtils?.let {
            it.startCustomFlow()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            initGeetest(WeakReference(activity))
            // Passing true also reports fragments nested inside other fragments.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(this, true)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is FragmentActivity) {
            // Unregistered first, so no fragment callback can re-create the helper for a dying
            // activity.
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
        }
        // Runs for every activity but only clears state when the activity is the owner.
        release(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // A page back in front gets its own helper again once another page has taken its place.
        if (activity is FragmentActivity && owner?.get() !== activity) {
            initGeetest(WeakReference(activity))
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        super.onFragmentDestroyed(fm, f)
        // Only releases when the host is finishing and is also the owner. A fragment removed from
        // a living activity keeps the helper.
        f.activity?.let { if (it.isFinishing) release(it) }
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState)
        // If the fragment has no activity, the weak reference is empty and initGeetest changes
        // nothing. Otherwise the host activity becomes the owner again with a new helper.
        initGeetest(WeakReference(f.activity))
    }

}
