/*
 * Lets the user fill in a group's name, intro, password, category, icon and cover, then passes
 * them to CreateServerViewModel to create the group. Picked images are kept as local crop paths in
 * iconPath and coverPath, and the chosen category is kept in tagId. The create button reads these
 * together with the text fields and calls submit. The view model drives the screen back through
 * two LiveData: viewState toggles the loading dialog or finishes the page on success, and tags
 * builds the category bottom sheet. Until tags has emitted, bottomSheet is null and tapping the
 * category field does nothing.
 */
package com.u17173.ark_client_android.page.server.create

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.Tag
import f.m.a.a
import f.u.a.l.f_2
import app.util.ToastUtils
import app.chat.events.ServerVmEvent
import app.ui.image.ImageEngineProvider.createEngine as imageEngine
import app.ui.image.loadCover
import app.ui.image.loadImage
import app.ui.drawable.CurveDrawable
import app.net.Analytics
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.data.ServiceHub
import kotlinx.android.synthetic.main.server_activity_create.*

/**
 * 创建群组 页
 */
@Route(path = "/page/server/create")
class CreateServerActivity : BaseActivity<CreateServerViewModel>() {

    private var bottomSheet: QMUIBottomSheet? = null

    /**
     * 头像区域背景
     */
    private val iconStyle by lazy {
        // Set as the avatar area's background in initView, with its size taken from
        // ScreenUtil.dp2px(80f).
        CurveDrawable(Color.WHITE, size = ScreenUtil.dp2px(80f), fill = true)
    }

    /**
     * 创建中的 Loading
     */
    private val loadingDialog: QMUITipDialog by lazy {
        // Built on first use, so a setLoading(false) that comes before any show still creates the
        // dialog just to dismiss it.
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在创建中")
            .create(true)
    }

    /**
     * icon地址
     */
    private var iconPath: String = ""

    /**
     * 封面地址
     */
    private var coverPath: String = ""

    /**
     * 标签ID
     */
    private var tagId: String = ""

    override fun getLayoutId(): Int = R.layout.server_activity_create

    override fun initView() {
        rlAvatar.background = iconStyle
    }

    /**
     * 创建成功
     */
    private fun showCreateSuccess() {
        // The dialog is dismissed here because state 2 never goes through the state 3 branch of
        // the observer.
        setLoading(false)

        // Analytics and the event are sent only when the view model holds a server, while the
        // toast and finish happen either way.
        val currentServer = mViewModel?.server

        if (null != currentServer) {
            Analytics.trackEventWithLabel(
                "explore_create_server_success",
                "点击新建群组提交成功",
                hashMapOf(
                    "serverId" to (currentServer.id ?: ""),
                    "serverTitle" to (currentServer.title ?: "")
                )
            )
            a.b(ServerVmEvent::class.java).post(ServerVmEvent(currentServer))
        }

        // The toast reads the name field at success time, not the title string that was submitted.
        ToastUtils.showMessage("创建${etServerName.text}成功")
        f_2.a(etServerIntro)
        finish()
    }

    override fun observerData() {
        // Any value other than 1, 2 or 3 is ignored.
        mViewModel?.viewState?.observe(this, Observer {
            // 2：创建成功，3：关闭 Loading，1：显示 Loading
            when (it) {
                2 -> showCreateSuccess()
                3 -> setLoading(false)
                1 -> setLoading(true)
            }
        })

        // Each tags emission builds a fresh sheet and replaces bottomSheet, so tvServerType opens
        // the sheet for the newest list.
        mViewModel?.tags?.observe(this, Observer {
            showTagPicker(it)
        })
    }

    override fun getViewModel(): CreateServerViewModel? {
        // Builds a new view model from the server and upload repositories of ServiceHub.instance
        // each time it is called.
        return CreateServerViewModel(
            ServiceHub.instance.serverRepository,
            ServiceHub.instance.uploadRepository
        )
    }

    override fun registerEvent() {
        // 群图标
        ivIcon.setOnClickListener {
            openIconPicker()
        }
        // 封面
        userCoverBg.setOnClickListener {
            openCoverPicker()
        }

        toolbarCreate.setOnClickListener {
            // 会话名称
            val title = etServerName.text.toString()
            // Checks run in order, and the first failure shows its toast and stops: empty name,
            // then a name over 16 chars, then no category picked.
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showMessage("请输入群组名称")
                return@setOnClickListener
            }
            // length counts UTF-16 chars, so a name of 16 Chinese characters passes and one of 17
            // is rejected.
            if (title.length > 16) {
                ToastUtils.showMessage("群组名称不能超过16个字")
                return@setOnClickListener
            }
            // 会话类型
            if (TextUtils.isEmpty(tagId)) {
                ToastUtils.showMessage("群输入群组分类")
                return@setOnClickListener
            }
            // A name made only of spaces passes the earlier checks (for example "   " has length
            // 3) and stops here without a toast.
            if (TextUtils.isEmpty(title.trim())) {
                return@setOnClickListener
            }
            // 会话简介
            val notice = etServerIntro.text.toString()
            // 分类Id
            val typeId = tagId
            // 群组图标
            val icon = iconPath
            // 封面
            val cover = coverPath
            // 密码
            val password = etServerSecretCode.text.toString()
            // 开始创建
            mViewModel?.submit(notice, title, typeId, icon, cover, password)
        }

        toolbarLeftIcon.setOnClickListener { finish() }

        tvServerType.setOnClickListener { bottomSheet?.show() }
    }

    override fun observerEvent() = Unit

    override fun unregisterEvent() = Unit

    /**
     * 展示创建群时候的类型选择
     * arg 标签集合
     *
     */
    private fun showTagPicker(arg: List<Tag>) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
        builder.setAddCancelBtn(true)
        // Items are added in list order, so the click index i maps straight back to arg[i].
        arg.forEach {
            builder.addItem(it.title)
        }

        builder.setOnSheetItemClickListener { _, _, i, _ ->
            tvServerType.text = arg[i].title
            // A tag with a null id leaves tagId empty, which the create button treats as no
            // category chosen.
            tagId = arg[i].id ?: ""
            bottomSheet?.hide()
        }

        bottomSheet = builder.build()
    }

    /**
     * 选择群图标
     */
    private fun openIconPicker() {
        requestStoragePermissionFromActivity {
            // Runs only inside the storage permission callback: one image, camera allowed, a
            // square crop to 400 by 400 with rotation off, in portrait.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(imageEngine())
                .isCamera(true)
                .maxSelectNum(1)
                .enableCrop(true)
                .rotateEnabled(false)
                .cropImageWideHigh(400, 400)
                .withAspectRatio(1, 1)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(0x2222, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result.isNullOrEmpty()) {
                            return
                        }
                        // cutPath is the cropped file's path, and it is stored without an empty
                        // check before being sent as the icon.
                        ivIcon.loadImage(result.first().cutPath)
                        iconPath = result.first().cutPath
                    }

                    override fun onCancel() {}
                })
        }
    }

    /**
     * 选择封面
     */
    private fun openCoverPicker() {
        requestStoragePermissionFromActivity {
            // The crop box follows the cover area's shape: if getScreenWidth gives 1080 and
            // dp2px(182f) gives 546, the ratio is 1080:546, about 2:1.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(imageEngine())
                .isCamera(true)
                .enableCrop(true)
                .rotateEnabled(false)
                .withAspectRatio(ScreenUtil.getScreenWidth(), ScreenUtil.dp2px(182f))
                .maxSelectNum(1)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(0x1111, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result.isNullOrEmpty()) {
                            return
                        }
                        // The path is stored even when empty, but the cover view is loaded only
                        // for a non-empty path.
                        coverPath = result.first().cutPath
                        if (!TextUtils.isEmpty(coverPath)) {
                            userCoverBg.loadCover(coverPath)
                        }
                    }

                    override fun onCancel() {}
                })
        }
    }

    /**
     * 设置创建Loading 状态
     */
    fun setLoading(loading: Boolean) {
        // Called from the viewState observer and from showCreateSuccess.
        if (loading) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

}
