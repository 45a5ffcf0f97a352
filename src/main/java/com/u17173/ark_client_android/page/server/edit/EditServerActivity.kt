/*
 * Lets the user edit a group's name, intro, secret code, tag, icon, cover and link list, starting
 * from a PostServer passed in the launching intent. Each text edit is written straight into that
 * PostServer and its TextView, while picked icon and cover images are kept as local paths in
 * iconPath and coverPath. Saving copies the adapter's links into the PostServer and passes it,
 * with both paths, to EditServerViewModel.submitServer. The view model's viewState then drives a
 * loading dialog and closing the page, and its tags LiveData builds the tag picker.
 */
package com.u17173.ark_client_android.page.server.edit

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.CommonItemTopDecoration
import com.u17173.ark_client_android.compoent.imageview.ServerIconImageView
import com.u17173.ark_client_android.page.server.edit.adapter.LinkAddAdapter
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.Server
import com.u17173.ark_data.model.Tag
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import app.util.ToastUtils
import app.chat.events.ServerVmHolder
import app.dialog.CommonDialog
import app.ui.image.ImageEngineProvider
import app.ui.image.loadCover
import app.ui.image.loadTitleImage
import app.ui.drawable.CurveDrawable
import app.imagepreview.ImagePreviewer
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.net.PlatformConfigs
import app.data.ServiceHub
import java.lang.ref.WeakReference

@Route(path = "/page/server/edit")
class EditServerActivity : BaseActivity<EditServerViewModel>() {

    /**
     * Stays null until observerData receives tags and showTagDialog builds it, so tapping the tag
     * row before that does nothing.
     */
    var bottomSheet: QMUIBottomSheet? = null

    /**
     * Round white 80dp fill that initView puts behind the avatar frame.
     */
    private val avatarBackground: CurveDrawable by lazy {
        CurveDrawable(
            Color.WHITE,
            size = ScreenUtil.dp2px(80f),
            fill = true,
        )
    }

    /**
     * Full icon URL from the intent. postServer reads it to strip the CDN prefix, and initView
     * uses it to draw the current icon.
     */
    private val serverIcon by lazy { intent.getStringExtra("server_icon_param") }

    private val serverId by lazy { intent.getStringExtra("server_id_params") }

    private val serverTagName by lazy { intent.getStringExtra("server_tag_name_params") }

    /**
     * Full cover URL, set only as a side effect of first reading postServer. It stays empty until
     * that lazy value is read, which initView does before calling loadCover.
     */
    private var coverUrl = ""

    /**
     * Null when the intent has no PostServer. In that case the dialogs only update the TextViews,
     * and save passes null to submitServer.
     */
    private val postServer by lazy {
        intent
            ?.getParcelableExtra<PostServer?>("post_server_params")
            ?.apply {
                // 上传的时候，图标只需要相对路径
                this.iconKey = if (TextUtils.isEmpty(serverIcon)) "" else serverIcon?.substring(PlatformConfigs.cdnUrl.url.length)
                // The full cover URL is kept here, before coverKey is shortened on the next line,
                // so it can be displayed and previewed.
                coverUrl = this.coverKey ?: ""
                // Both keys drop as many leading characters as the CDN base URL is long. With a
                // 30-character base, a 45-character URL keeps its last 15 characters. This assumes
                // each URL starts with that base.
                this.coverKey = if (TextUtils.isEmpty(this.coverKey)) "" else this.coverKey?.substring(PlatformConfigs.cdnUrl.url.length)
            }
    }

    /**
     * Built once and reused for every tap on the name row. The positive listener only closes the
     * dialog, while the negative listener checks the input and applies it.
     */
    private val titleDialog by lazy {
        CommonDialog.EditBuilder(this)
            .withTitle("修改群组名称")
            .withInfo("群组名称不能超过16个字符")
            .withPositiveListener(object : CommonDialog.ClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.hideKeyboard()
                    dialog.dismiss()
                }
            })
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(dialog: CommonDialog) {
                    // Emptiness is tested on the trimmed text, so input made only of spaces gets
                    // the "cannot be empty" toast and the dialog stays open.
                    val input = dialog.input?.trim()?.toString()
                    when {
                        TextUtils.isEmpty(input) -> {
                            ToastUtils.showMessage("群组名称不能为空")
                            return
                        }
                        // Input longer than 16 characters is rejected here.
                        dialog.input!!.length > 16 -> {
                            ToastUtils.showMessage("群组名称不能超过16个字符")
                            return
                        }
                        else -> {
                            // A name that passes, such as one of 12 characters, goes to both the
                            // visible name and postServer.title. Nothing reaches the server until
                            // save.
                            findViewById<TextView>(R.id.tvServerName).text = dialog.input
                            postServer?.title = dialog.input!!
                        }
                    }
                    dialog.hideKeyboard()
                    dialog.dismiss()
                }
            })
    }

    /**
     * Same flow as the name dialog, with a 600-character cap on the group intro.
     */
    private val introDialog by lazy {
        CommonDialog.EditBuilder(this)
            .withTitle("修改群组简介")
            .withInfo("群组简介不超过600个字符")
            .withPositiveListener(object : CommonDialog.ClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.hideKeyboard()
                    dialog.dismiss()
                }
            })
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(dialog: CommonDialog) {
                    val input = dialog.input?.trim()?.toString()
                    when {
                        TextUtils.isEmpty(input) -> {
                            ToastUtils.showMessage("群组简介不能为空")
                            return
                        }
                        dialog.input!!.length > 600 -> {
                            ToastUtils.showMessage("群组简介不能超过600个字符")
                            return
                        }
                    }
                    // Reached only when neither branch of the when returned, so the intro is
                    // applied only after both checks pass.
                    findViewById<TextView>(R.id.tvServerInfo).text = dialog.input
                    postServer?.intro = dialog.input!!
                    dialog.hideKeyboard()
                    dialog.dismiss()
                }
            })
    }

    /**
     * Same flow as the name dialog, with a 10-character cap on the secret code.
     */
    private val secretCodeDialog by lazy {
        CommonDialog.EditBuilder(this)
            .withTitle("修改群组暗号")
            .withInfo("群组暗号不能超过10个字符, 7日内仅能修改一次")
            .withPositiveListener(object : CommonDialog.ClickListener {
                override fun onClick(dialog: CommonDialog) {
                    dialog.hideKeyboard()
                    dialog.dismiss()
                }
            })
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(dialog: CommonDialog) {
                    val input = dialog.input?.trim()?.toString()
                    when {
                        TextUtils.isEmpty(input) -> {
                            ToastUtils.showMessage("群组暗号不能为空")
                            return
                        }
                        // An 11-character code stops here with a toast, and the dialog stays open
                        // for correction.
                        dialog.input!!.length > 10 -> {
                            ToastUtils.showMessage("群组暗号不能超过10个字符")
                            return
                        }
                        else -> {
                            findViewById<TextView>(R.id.tvServerSecretCode).text = dialog.input
                            postServer?.secretCode = dialog.input!!
                        }
                    }
                    dialog.hideKeyboard()
                    dialog.dismiss()
                }
            })
    }

    /**
     * The view model gets the serverId from the intent, which is null if that extra is missing.
     */
    override fun getViewModel(): EditServerViewModel {
        return EditServerViewModel(
            ServiceHub.getInstance().serverRepository,
            serverId,
            ServiceHub.getInstance().uploadRepository
        )
    }

    private val linkAddAdapter by lazy { LinkAddAdapter(this) }

    private val imageChooser by lazy { ImagePreviewer() }

    override fun getLayoutId() = R.layout.server_activity_edit

    /**
     * Name, intro and secret code overwrite the layout's defaults only when non-empty. The tag
     * text is set from serverTagName in every case.
     */
    override fun initView() {
        postServer?.let {
            it.title.let { title ->
                if (!TextUtils.isEmpty(title)) {
                    findViewById<TextView>(R.id.tvServerName).text = title
                }
            }
            it.intro.let { intro ->
                if (!TextUtils.isEmpty(intro)) {
                    findViewById<TextView>(R.id.tvServerInfo).text = intro
                }
            }

            // 加载头像
            loadIcon(serverIcon ?: "", it.title ?: "")

            it.secretCode.let { secretCode ->
                if (!TextUtils.isEmpty(secretCode)) {
                    findViewById<TextView>(R.id.tvServerSecretCode).text = secretCode
                }
            }
            findViewById<TextView>(R.id.tvServerType).text = serverTagName
            // The initial links go both to the view model here and to the adapter a few lines
            // below.
            mViewModel?.addDefaultLinks(it.links)
            findViewById<ImageView>(R.id.userCoverBg).loadCover(coverUrl)
        }
        findViewById<FrameLayout>(R.id.rlAvatar).background = avatarBackground
        initSwipeMenu()
        findViewById<SwipeRecyclerView>(R.id.rvLinks).adapter = linkAddAdapter
        // With no PostServer, the link list starts empty.
        linkAddAdapter.setData(postServer?.links ?: emptyList())
        findViewById<SwipeRecyclerView>(R.id.rvLinks).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // 链接列表的间距样式
        findViewById<SwipeRecyclerView>(R.id.rvLinks).addItemDecoration(CommonItemTopDecoration(13, 10, 1))

        // 设置拖拽功能
        findViewById<SwipeRecyclerView>(R.id.rvLinks).setLongPressDragEnabled(true)
    }

    override fun observerEvent() {

    }

    override fun registerEvent() {
        // 关闭返回，无其他操作
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener { finish() }

        // 修改头像
        findViewById<FrameLayout>(R.id.rlAvatar).setOnClickListener {
            openIconPicker()
        }

        // 修改群组名称
        findViewById<RelativeLayout>(R.id.rlServerName).setOnClickListener {
            // Puts the current title into the reused dialog, so reopening it shows the last value
            // that was applied.
            titleDialog.withInputText(postServer?.title ?: "").create().show()
        }

        // 修改群组简介
        findViewById<RelativeLayout>(R.id.rlServerInfo).setOnClickListener {
            introDialog.withInputText(postServer?.intro ?: "").create().show()
        }

        // 修改群组暗号
        findViewById<RelativeLayout>(R.id.rlServerSecretCode).setOnClickListener {
            secretCodeDialog.withInputText(postServer?.secretCode ?: "").create().show()
        }

        // 选择标签
        findViewById<RelativeLayout>(R.id.rlServerType).setOnClickListener {
            // Shows the sheet only if tags have already arrived.
            bottomSheet?.show()
        }

        // 保存资料
        findViewById<TextView>(R.id.toolbarSave).setOnClickListener {
            // Links are read from the adapter only at save time, so reorders, swipe deletes and
            // added rows up to this point are all included. iconPath and coverPath are still empty
            // unless a picture was chosen.
            postServer?.links = linkAddAdapter.getLinkList()
            mViewModel?.submitServer(iconPath, coverPath, postServer)
        }

        // 上传封面
        findViewById<TextView>(R.id.tvUploadCover).setOnClickListener {
            openCoverPicker()
        }
        // Previews the newly picked local file if there is one, otherwise the original cover URL.
        findViewById<View>(R.id.userCoverMaskBg).setOnClickListener {
            imageChooser.previewPicture(
                WeakReference(this@EditServerActivity),
                "封面",
                if (TextUtils.isEmpty(coverPath)) coverUrl else coverPath,
            )
        }

        // 新增链接
        findViewById<FrameLayout>(R.id.flLinkAdd).setOnClickListener {
            // Appends a link with empty title and URL for the user to fill in.
            linkAddAdapter.addLink(Server.Link("", ""))
        }

        // 每次Item被拖拽时回调。
        findViewById<SwipeRecyclerView>(R.id.rvLinks).setOnItemMoveListener(object : OnItemMoveListener {
            // The positions are read with plain let, so the inner null check is what handles a
            // missing holder. Returning true tells the list the move is accepted.
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                srcHolder?.adapterPosition.let { fromPosition ->
                    targetHolder?.adapterPosition.let { toPosition ->
                        if (fromPosition != null && toPosition != null) {
                            linkAddAdapter.moveItem(fromPosition, toPosition)
                        }
                    }
                }
                return true
            }

            // Swipe-dismiss has no effect here; rows are deleted through the swipe menu set up in
            // initSwipeMenu.
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
            }

        })
    }

    /**
     * 初始化左滑删除菜单
     */
    private fun initSwipeMenu() {
        // 创建菜单：
        val mSwipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(this).apply {
                // The delete button is 30dp wide and 80dp tall, with white text on red.
                setWidth(ScreenUtil.dp2px(30f))
                setHeight(ScreenUtil.dp2px(80f))
                setText("删除")
                setTextSize(14)
                setTextColor(Color.WHITE)
                setBackground(ResourcesUtil.getDrawable(R.color.red))
            }
            // One creator serves every row, so each link gets the same right-hand delete item.
            rightMenu.addMenuItem(deleteItem) // 添加菜单到右侧。
        }
        // 菜单点击监听。
        findViewById<SwipeRecyclerView>(R.id.rvLinks).setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            // The open menu is closed before the row at the reported adapter position is removed.
            linkAddAdapter.removeItem(adapterPosition)
        }
        findViewById<SwipeRecyclerView>(R.id.rvLinks).setSwipeMenuCreator(mSwipeMenuCreator)
    }

    /**
     * Local file paths from the croppers. An empty string means no new image, and both values are
     * passed to submitServer unchanged.
     */
    private var iconPath = ""
    private var coverPath = ""

    private fun loadIcon(url: String, name: String) {
        findViewById<ServerIconImageView>(R.id.ivIcon).loadTitleImage(url, name)
    }

    override fun observerData() {
        // viewState 1 shows the loading dialog, 2 handles a successful save and 3 only hides the
        // dialog. Any other value is ignored.
        mViewModel?.viewState?.observe(this) {
            when (it) {
                1 -> {
                    setLoading(true)
                }
                2 -> {
                    // 需要刷新全局的ServerVm对象，热刷新
                    mViewModel?.serverVm?.let { newValue ->
                        f.m.a.a.b(ServerVmHolder::class.java).post(ServerVmHolder(newValue))
                    }
                    setLoading(false)
                    // 保存成功，提示并关闭页面
                    ToastUtils.showMessage("更新" + findViewById<TextView>(R.id.tvServerName).text + "资料" + "成功")
                    finish()
                }
                3 -> {
                    setLoading(false)
                }
            }
        }

        mViewModel?.tags?.observe(this) { tags ->
            showTagDialog(tags)
        }
    }

    /**
     * 构建群组类型选择弹窗
     */
    private fun showTagDialog(tags: List<Tag>) {
        // A new sheet is built on every tags emission and replaces the earlier one in bottomSheet.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(this).apply {
            setAddCancelBtn(true)
            tags.forEach { tag ->
                addItem(tag.title)
            }
            setOnSheetItemClickListener { _, _, position, _ ->
                findViewById<TextView>(R.id.tvServerType).text = tags[position].title
                val tagId = tags[position].id
                postServer?.tagId = tagId
                // The sheet is hidden rather than rebuilt, so the next tap on the tag row shows
                // the same one again.
                bottomSheet?.hide()
            }
        }
        bottomSheet = builder.build()
    }

    private fun openIconPicker() {
        // The picker is opened inside the permission callback, so it runs only when that callback
        // is invoked.
        requestStoragePermissionFromActivity {

            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.createEngine())
                .isCamera(true)
                .maxSelectNum(1)
                .enableCrop(true)
                .rotateEnabled(false)
                .cropImageWideHigh(400, 400)
                .withAspectRatio(1, 1)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(8738, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result == null || result.isEmpty()) {
                            return
                        }
                        // cutPath is the cropped file. It is used both for the preview and as the
                        // upload path, so what the user sees is what gets sent.
                        val path = result.first().cutPath
                        loadIcon(path, "")
                        iconPath = result.first().cutPath
                    }

                    override fun onCancel() {}
                })
        }
    }

    // 打开封面选择器
    private fun openCoverPicker() {

        // Same permission gate as the icon picker, but the cover crop has no fixed output size.
        requestStoragePermissionFromActivity {
            val pictureSelectionModel = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.createEngine())
                .enableCrop(true)
                .rotateEnabled(false)
            // The crop ratio is the screen width to 182dp. A 1080-pixel-wide screen at density 3
            // gives 1080:546.
            pictureSelectionModel
                .withAspectRatio(ScreenUtil.getScreenWidth(), ScreenUtil.dp2px(182f))
                .isCamera(true)
                .maxSelectNum(1)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(4369, object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result == null || result.isEmpty()) {
                            return
                        }
                        // An empty cutPath still overwrites coverPath. The image is then left as
                        // it was, and the preview falls back to coverUrl.
                        coverPath = result.first().cutPath
                        if (!TextUtils.isEmpty(coverPath)) {
                            findViewById<ImageView>(R.id.userCoverBg).loadCover(coverPath)
                        }
                    }

                    override fun onCancel() {}
                })
        }
    }

    /**
     * Created on first use and shared by every save attempt.
     */
    private val loadingDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在更新中")
            .create(true)
    }

    /**
     * Called only from the viewState observer: true for state 1, false for states 2 and 3.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    override fun unregisterEvent() {
    }


}
