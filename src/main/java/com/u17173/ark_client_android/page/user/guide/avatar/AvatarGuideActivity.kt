/*
 * Lets a new user pick and crop an avatar, uploads it, and then goes on to the user-info guide
 * page with the nickname from the intent. Tapping the avatar asks for storage permission and opens
 * the picture selector. Its result returns through onActivityResult, which previews the cropped
 * image, shows a loading dialog and starts the upload in AvatarGuideViewModel. When the view model
 * posts the uploaded key, observerEvent enables the next button and closes the dialog. The next
 * button then passes that key forward, while skipping passes an empty key.
 */
package com.u17173.ark_client_android.page.user.guide.avatar

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.widget.ImageView
import android.widget.TextView
import app.data.ServiceHub
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.navigation.page.GuideUserInfoRoute
import app.ui.image.ImageEngineProvider
import app.ui.image.loadAvatar
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R

@Route(path = "/page/guide/avatar")
class AvatarGuideActivity : BaseActivity<AvatarGuideViewModel>() {
    /**
     * Read once on first use; it is an empty string when the extra is absent.
     */
    private val nickname: String by lazy { intent?.getStringExtra("nickname_params") ?: "" }

    /**
     * Built on first use and reused for every upload, so picking again shows the same dialog.
     */
    private val uploadDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setTipWord("正在上传头像")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_avatar_guide
    }

    override fun getViewModel(): AvatarGuideViewModel? {
        return AvatarGuideViewModel(ServiceHub.instance.uploadRepository)
    }

    override fun observerData() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbarTitle).setText("")
    }

    override fun registerEvent() {
        findViewById<QMUIRadiusImageView>(R.id.ivAvatar).setOnClickListener {
            requestStoragePermissionFromActivity {
                PictureSelector.create(this@AvatarGuideActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(ImageEngineProvider.createEngine())
                    .isCamera(true) // 是否开启点击相机按钮
                    .maxSelectNum(1) //最大图片选择数量
                    .enableCrop(true)// 是否裁剪
                    .rotateEnabled(false)
                    .cropImageWideHigh(400, 400)// 裁剪宽高
                    .withAspectRatio(1, 1)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .forResult(188)
            }
        }
        findViewById<QMUIRoundButton>(R.id.btNextStep).setOnClickListener {
            // If no upload has finished yet, updateKey has no value and an empty key is sent, the
            // same as skipping.
            GuideUserInfoRoute.navigate(nickname, mViewModel?.updateKey?.value ?: "")
        }
        findViewById<TextView>(R.id.tvJumpOver).setOnClickListener {
            GuideUserInfoRoute.navigate(nickname, "")
        }
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener {
            finish()
        }
    }

    override fun observerEvent() {
        // Runs on the main thread for each key the view model posts, so a second pick and upload
        // enables the button and dismisses the dialog again.
        mViewModel?.updateKey?.observe(this) {
            findViewById<QMUIAlphaButton>(R.id.btNextStep).isEnabled = true
            findViewById<QMUIRoundButton>(R.id.btNextStep).setBackgroundColor(ResourcesUtil.getColor(R.color.blue))
            uploadDialog.dismiss()
        }
    }

    override fun unregisterEvent() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result is treated as a picture pick; the request code 188 used when opening the
        // gallery is not checked.
        if (resultCode == Activity.RESULT_OK) {
            onPicturesSelected(data)
        }
    }

    private fun onPicturesSelected(data: Intent?) {
        // Returns early when no data intent came back; a null or empty list also ends here without
        // an upload.
        val pictureList = PictureSelector.obtainMultipleResult(data ?: return)
        if (pictureList.isNullOrEmpty())
            return
        // The cropped path is previewed at once, before the upload finishes, and the same path is
        // then uploaded.
        findViewById<QMUIRadiusImageView>(R.id.ivAvatar).loadAvatar(pictureList.first().cutPath)
        uploadDialog.show()
        mViewModel?.uploadAvatar(pictureList.first().cutPath)
    }
}
