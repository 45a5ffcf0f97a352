/*
 * Shares to social platforms through the Umeng ShareAction API. Image sharing builds an image with
 * a compressed thumbnail and shares it directly. Group sharing runs an Rx chain:
 * LoadBitmapFunction loads the group icon, or the launcher icon when the group icon is empty, as a
 * bitmap off the main thread. ShareGroupConsumer then builds a web link card from the group's
 * invite code, title and intro and shares it. Load and share errors, a null bitmap and a null
 * group all end in a retry toast.
 */
package app.share

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import app.data.UserSession
import app.net.ImageUrls
import com.bumptech.glide.Glide as ImageLoader
import app.util.DebugLog
import app.util.SchedulerTransformers
import app.util.ToastUtils
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.ServerVm
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class ShareHelper {

    companion object Herald {
        /**
         * Only builds the action; the caller sets the callback and calls share().
         */
        fun buildWebAction(
            activity: Activity?,
            web: UMWeb,
            share_media: SHARE_MEDIA
        ): ShareAction {
            return ShareAction(activity)
                .withMedia(web)
                .setPlatform(share_media)
        }

        /**
         * Same as buildWebAction plus message text; ShareGroupConsumer uses it only for SINA.
         */
        fun buildWebActionWithText(
            activity: Activity?,
            web: UMWeb,
            share_media: SHARE_MEDIA,
            shareText : String
        ): ShareAction {
            return ShareAction(activity)
                .withMedia(web)
                .setPlatform(share_media)
                .withText(shareText)
        }

        fun shareImage(
            context: WeakReference<Activity>,
            imageBitmap: Bitmap?,
            shareMedia: SHARE_MEDIA
        ) {
            // A null bitmap never reaches the share API; the user just sees the failure toast.
            if (imageBitmap != null) {
                val launcher = ShareAction(context.get())
                // The same bitmap serves as the image and, with QUALITY compression, as its
                // thumbnail.
                val imageNormal = UMImage(context.get(), imageBitmap)
                val thumb = UMImage(context.get(), imageBitmap)
                thumb.compressStyle = UMImage.CompressStyle.QUALITY
                imageNormal.setThumb(thumb)
                launcher.withMedia(imageNormal)
                    .setPlatform(shareMedia)
                    .setCallback(ImageShareListener())
                    .share()
            } else {
                ToastUtils.showMessage("海报分享失败，请点击重试")
            }
        }

        fun shareGroup(
            context: WeakReference<Activity>,
            vm: ServerVm?,
            shareMedia: SHARE_MEDIA
        ) {
            // Returns silently when the activity is already gone; if it is collected later,
            // LoadBitmapFunction throws and the error consumer below reports it.
            if (context.get() == null) {
                return
            }
            vm?.let {
                // Emits either an Int resource id or a String, both of which the loader accepts:
                // an icon of null or "" gives R.mipmap.ic_launcher, while "a.png" is passed
                // through as is. orEmpty only satisfies the non-null type.
                Observable.just(if (TextUtils.isEmpty(vm.icon)) R.mipmap.ic_launcher else vm.icon.orEmpty())
                    .subscribeOn(Schedulers.io())
                    .map(LoadBitmapFunction(it, context, shareMedia))
                    .compose(SchedulerTransformers.ioToMainTransformer())
                    .subscribe(ShareGroupConsumer(it, context, shareMedia), Consumer<Throwable> { t ->
                        ShareGroupConsumer.GroupShareListener().onError(shareMedia, t)
                    })
            } ?: ToastUtils.showMessage("群组分享失败，请点击重试")
        }

        /**
         * Only errors give feedback; start, result and cancel are ignored.
         */
        class ImageShareListener : UMShareListener {
            override fun onResult(media: SHARE_MEDIA?) {
            }

            override fun onCancel(media: SHARE_MEDIA?) {
            }

            override fun onStart(media: SHARE_MEDIA?) {
            }

            override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                ToastUtils.showMessage("海报分享失败，请点击重试")
                DebugLog.logError(throwable)
            }
        }

        /**
         * Blocks on submit().get() until the bitmap is ready, so it has to run on a background
         * thread, which shareGroup arranges with Schedulers.io(). If the activity has been
         * collected, the !! throws and the error reaches shareGroup, which reports it as a
         * failed share.
         */
        class LoadBitmapFunction(
            vm: ServerVm,
            reference: WeakReference<Activity>,
            shareMedia: SHARE_MEDIA
        ) : Function<Any, Bitmap> {
            private val context = reference

            /**
             * t is the resource id or icon string emitted in shareGroup.
             */
            override fun apply(t: Any): Bitmap {
                return ImageLoader.with(context.get()!!)
                    .asBitmap()
                    .load(t)
                    .submit().get()
            }


        }

        class ShareGroupConsumer(
            private val vm: ServerVm,
            private val context: WeakReference<Activity>,
            private val shareMedia: SHARE_MEDIA
        ) : Consumer<Bitmap> {
            /**
             * Builds the card: a QUALITY-compressed image with its own thumbnail becomes the thumb
             * of a web link built by ImageUrls.buildInviteLink.
             */
            override fun accept(bitmap: Bitmap?) {
                val imageNormal = UMImage(context.get(), bitmap)
                imageNormal.compressStyle = UMImage.CompressStyle.QUALITY
                val thumb = UMImage(context.get(), bitmap)
                thumb.compressStyle = UMImage.CompressStyle.QUALITY
                imageNormal.setThumb(thumb)

                // A null invite code is passed as an empty string; the same link is also quoted in
                // the SINA text.
                val imagePath = ImageUrls.buildInviteLink(vm.inviteCode.orEmpty())
                val web = UMWeb(imagePath)
                web.setThumb(imageNormal)
                web.title = vm.title
                // A null or empty intro falls back to the default intro string resource.
                web.description =
                    if (TextUtils.isEmpty(vm.intro)) ResourcesUtil.getString(R.string.server_share_default_intro) else vm.intro

                // SINA also gets text naming the current user and the group title, followed by the
                // link; other platforms get only the card.
                val shareAction = if(shareMedia == SHARE_MEDIA.SINA){
                    // 分享内容
                    //新浪分享
                    val oldContent = "${UserSession.instance.getUser()?.username}邀请你加入【${vm.title}】群组: $imagePath"
                    Herald.buildWebActionWithText(context.get(), web, shareMedia, oldContent)
                }else{
                    Herald.buildWebAction(context.get(), web, shareMedia)
                }
                shareAction
                    .setCallback(GroupShareListener())
                    .share()
            }

            class GroupShareListener : UMShareListener {
                override fun onResult(media: SHARE_MEDIA?) {
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                }

                override fun onStart(media: SHARE_MEDIA?) {
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                    ToastUtils.showMessage("群组分享失败，请点击重试")
                    DebugLog.logError(throwable)
                }
            }
        }

    }
}
