/*
 * Sets up activities as their lifecycle events arrive. On creation, unless the activity's exact
 * class is excluded, it calls h_2.g0, chains b0 and C on a non-null result, and stores that result
 * per activity. For a FragmentActivity it also registers one shared FragmentPageLifecycle on the
 * fragment manager. Destruction repeats the exclusion check and undoes both steps, so the two
 * checks must stay identical. Resume and pause report to TCAgent for every activity, excluded ones
 * included.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.tendcloud.tenddata.TCAgent
import com.u17173.ark_client_android.compoent.lifecycle.FragmentPageLifecycle
import com.u17173.ark_client_android.page.channel.chat.preview.ImagePreviewActivity
import com.u17173.ark_client_android.page.server.setting.validate.preview.multi.MultiQuestionPreviewActivity
import com.yalantis.ucrop.UCropActivity
import com.yzq.zxinglibrary.android.CaptureActivity
import com.luck.picture.lib.PictureCustomCameraActivity
import com.luck.picture.lib.PictureExternalPreviewActivity
import com.luck.picture.lib.PicturePreviewActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.PictureSelectorPreviewWeChatStyleActivity
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import f.k.a.h_2

/**
 * Activity生命周期回调，用于设置沉浸式.
 */
class ImmersionActivityCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * A single instance serves every fragment manager, so onActivityDestroyed can unregister by
     * passing this same object.
     */
    private val pageLifecycle by lazy {
        FragmentPageLifecycle()
    }

    private val immersionBars = HashMap<Activity, h_2>()

    // 白名单，被记录的页面不被管理
    private val excludedActivities by lazy {
        // contains matches by exact class, so a subclass of a listed activity is still handled.
        linkedSetOf<Class<out Activity>>(
            PicturePreviewActivity::class.java,//本地图片选择器，预览页
            UCropActivity::class.java,//图片裁剪页
            PictureSelectorActivity::class.java,//图片选择页
            PictureSelectorPreviewWeChatStyleActivity::class.java,//图片微信样式预览页
            PictureSelectorWeChatStyleActivity::class.java,//微信样式图片选择
            PictureCustomCameraActivity::class.java,//自定义拍照
            PictureExternalPreviewActivity::class.java,//自定义网络图片预览页面
            ImagePreviewActivity::class.java,//图片长按预览页
            CaptureActivity::class.java,//扫码页面
            MultiQuestionPreviewActivity::class.java//多选问题预览页
        )
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        if (excludedActivities.contains(activity.javaClass)) return

        val immersionBar = h_2.g0(activity)
        // If g0 returns null, the safe calls skip b0 and C, and null is still stored for the
        // activity.
        immersionBar?.b0(shouldImmerse(activity))?.C()
        immersionBars[activity] = immersionBar

        if (activity is FragmentActivity) {
            // true makes the callbacks also fire for fragments held by child fragment managers.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(pageLifecycle, true)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Paired with onPageEnd in onActivityPaused under the same simple class name, which is
        // null for anonymous classes.
        TCAgent.onPageStart(activity, activity::class.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {
        TCAgent.onPageEnd(activity, activity::class.simpleName)
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (excludedActivities.contains(activity.javaClass)) return

        if (activity is FragmentActivity) {
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(pageLifecycle)
        }
        // Drops the stored entry so the map does not keep a destroyed activity reachable.
        immersionBars.remove(activity)
    }

    fun shouldImmerse(activity: Activity): Boolean = true
}
