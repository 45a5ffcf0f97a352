/*
 * Screen for editing a server's join-validation setting, built from a PostServer and a server id
 * passed in the intent. The lazy intent values feed the ViewModel factory. ViewModel LiveData then
 * drives the form: setting emissions pick the radio and fill the fields, and channel-list
 * emissions rebuild the channel sheet. Save runs validateForm, which writes the form into the
 * setting object in place, then hands imagePath to the ViewModel. The server emission closes the
 * page. imagePath, sendChannelId and the ViewModel's channelTitle are shared between the pickers,
 * the preview buttons and validateForm.
 */
package com.u17173.ark_client_android.page.server.setting.validate

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.util.ToastUtils
import app.chat.events.ServerVmRefHolder
import app.ui.image.ImageEngineProvider
import app.ui.image.loadImage
import app.navigation.page.ImageAnswerPreviewRouter
import app.navigation.page.ValidatePreviewMultiRoute
import app.navigation.page.WebRoute
import app.net.PlatformConfigs
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.data.ServiceHub
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.radio.ConstraintLayoutRadioGroup
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.vm.ChannelVm
import kotlinx.android.synthetic.main.server_activity_setting_validate.*

@Route(path = "/page/server/setting/validate")
class ServerValidateActivity :
    BaseStateActivity<ServerValidateViewModel>() {

    // Because of postServer!!, a missing or unreadable "post_server_params" extra throws
    // NullPointerException when the ViewModel is first requested.
    override fun getViewModel(): ServerValidateViewModel {
        return ViewModelProvider(
            this,
            ServerValidateViewModel.Factory(
                ServiceHub.instance.serverRepository,
                ServiceHub.instance.uploadRepository,
                serverId,
                postServer!!,
            )
        ).get(ServerValidateViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_setting_validate
    }

    // Crop output path of an image picked on this screen. Empty means nothing was picked, and the
    // preview and form checks then fall back to the setting's existing attachment. It is passed to
    // onIconPathChanged on save even when empty.
    private var imagePath: String = ""
    // Set only from the channel sheet. When it is null or empty, validateForm falls back to the
    // setting's saved validateSendChannelId.
    private var sendChannelId: String? = null

    /**
     * 初始化组件
     */
    override fun initView() {
    }

    /**
     * 获取初始化好的 PostServer 对象
     */
    private val postServer: PostServer? by lazy {
        // The parcelled object is modified in place and then returned, so the ViewModel receives
        // the adjusted iconKey.
        intent?.getParcelableExtra<PostServer>("post_server_params")?.let {
            // A null or empty key becomes "". Otherwise the CDN URL prefix is cut off by length:
            // with a 10-character prefix, "0123456789icons/a.png" becomes "icons/a.png". A
            // non-empty key must be at least as long as the prefix, or substring throws.
            it.iconKey = if (TextUtils.isEmpty(it.iconKey)) {
                ""
            } else {
                it.iconKey?.substring(PlatformConfigs.cdnUrl.url.length)
            }
            it
        }
    }

    /**
     * 获取初始化好的 serverId
     */
    private val serverId: String by lazy {
        // An absent extra yields an empty id rather than null.
        intent?.getStringExtra("server_id_params").orEmpty()
    }

    // Built on first use, shown when save passes validation, and dismissed on the next
    // serverLiveData emission.
    private val loadingDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在更新中")
            .create(true)
    }

    /**
     * 观察 ViewModel 数据
     */
    override fun observerData() {
        super.observerData()
        // If the ViewModel is null, nothing is observed and the form stays blank.
        mViewModel?.let {
            it.validationSettingLiveData.observe(
                this,
                Observer {
                    // Each setting emission reselects the radio and refills that type's fields.
                    reloadData(it)
                })
            it.channelGroupsLiveData.observe(
                this,
                Observer {
                    // Each channel-list emission replaces channelSheet with a sheet for the new
                    // list.
                    changeChannel(it)
                })

            it.serverLiveData.observe(
                this,
                Observer {
                    // The dialog closes and the crop cache is cleared on every emission, including
                    // null. Only a non-null server counts as success.
                    loadingDialog.dismiss()
                    // 清除裁剪图片
                    PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage())
                    // 保存成功后，通知刷新并关闭页面
                    it?.let { server ->
                        ToastUtils.showMessage("更新成功")
                        // 广播更新后的 ServerVm
                        f.m.a.a.b(ServerVmRefHolder::class.java).post(ServerVmRefHolder(server))
                        // The page closes only after a non-null server, so a null emission leaves
                        // the form open for another attempt.
                        finish()
                    }
                })
        }
    }

    /**
     * 观察 View 事件
     */
    override fun observerEvent() {
        toolbarSave.setOnClickListener {
            // validateForm both checks the fields and copies them into the setting object. Loading
            // and the ViewModel call happen only when it returns true, and the outcome comes back
            // through serverLiveData.
            if (validateForm()) {
                loadingDialog.show()
                mViewModel?.onIconPathChanged(imagePath)
            }
        }
        toolbarLeftIcon.setOnClickListener {
            finish()
        }
    }

    /**
     * 注册事件
     */
    override fun registerEvent() {
        // The group reports both the new and the previously checked id. Showing the new panel and
        // hiding the old one keeps one panel visible: switching from rbAnswer to rbImageAnswer
        // shows llImageAnswer and hides llAnswer. rbNone and rbRejectAll have no panel.
        rgValidate.setOnCheckedChangeListener(object : ConstraintLayoutRadioGroup.GroupCheckedChangeListener {
            override fun onCheckedChange(
                group: ConstraintLayoutRadioGroup?,
                @IdRes checkedId: Int,
                @IdRes checkedPreviewId: Int
            ) {
                showLayoutForChecked(checkedId)
                hideLayoutForChecked(checkedPreviewId)
            }
        })
        ivImageAnswerTypeQuestion.setOnClickListener {
            openImagePicker()
        }

        // 选择发送频道
        etImageAnswerTypeSendChannel.setOnClickListener {
            // channelSheet stays null until the first channel list arrives, so a tap before then
            // does nothing.
            channelSheet?.show()
        }
        etAnswerTypeSendChannel.setOnClickListener {
            channelSheet?.show()
        }
        etAnswersTypeSendChannel.setOnClickListener {
            channelSheet?.show()
        }

        // 模版
        tvCorrectAnswerTypeQuestionTemplate.setOnClickListener {
            correctAnswerTemplateSheet.show()
        }
        tvAnswerTypeQuestionTemplate.setOnClickListener {
            answerTemplateSheet.show()
        }

        // 预览
        // 图片预览
        tvImageAnswerTypePreview.setOnClickListener {
            // A preview needs either a newly picked image or an attachment already on the setting.
            if (imagePath.isEmpty() && mViewModel?.validationSettingLiveData?.value?.validateQuestionAttachment == null) {
                ToastUtils.showMessage("上传图片不能为空")
                return@setOnClickListener
            }
            // A newly picked local image takes precedence over the saved attachment URL.
            val imageUrl = if (imagePath.isNotEmpty()) {
                imagePath
            } else {
                mViewModel?.validationSettingLiveData?.value?.validateQuestionAttachment?.url ?: ""
            }
            ImageAnswerPreviewRouter.openImageAnswerPreview("", serverId, imageUrl, true)
        }
        // 文字预览
        tvAnswersTypePreview.setOnClickListener {
            // The preview uses the raw text of the rbAnswers question field.
            if (etAnswersTypeQuestion.text.isNullOrEmpty()) {
                ToastUtils.showMessage("文本不能为空")
                return@setOnClickListener
            }
            ValidatePreviewMultiRoute
                .navigate(etAnswersTypeQuestion.text.toString(), true, serverId, "")
        }

        // 配置示例
        ivAnswersQuestionMark.setOnClickListener {
            // Both question-mark icons open the same example page.
            WebRoute.navigate("https://app.example/pages/join_validation_example")
        }
        ivImageAnswerQuestionMark.setOnClickListener {
            WebRoute.navigate("https://app.example/pages/join_validation_example")
        }
    }

    /**
     * 取消观察事件
     */
    override fun unregisterEvent() {
    }

    /**
     * 接收返回 Activity 返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result is passed on. handlePickedImage returns early when the result carries no
        // selection.
        if (resultCode == Activity.RESULT_OK) {
            handlePickedImage(data)
        }
    }

    /**
     * 拉起图片选择器
     */
    private fun openImagePicker() {
        // 请求权限
        requestStoragePermissionFromActivity {
            // Runs only once the storage-permission callback fires. It opens a single-image
            // gallery with a camera option and a fixed 3:4 crop in portrait, and the result
            // returns through onActivityResult.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.createEngine())
                .isCamera(true)
                .maxSelectNum(1)
                .rotateEnabled(false)
                .withAspectRatio(3, 4)
                .enableCrop(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(188)
        }
    }

    /**
     * 处理从图片选择器选择出来的图片
     */
    private fun handlePickedImage(data: Intent?) {
        // A null or empty selection leaves imagePath and the preview unchanged.
        val selected = PictureSelector.obtainMultipleResult(data) ?: return
        if (selected.isEmpty()) {
            return
        }
        // 如果图片宽度小于 750px，则提示用户
        if (selected.first().getWidth() < 750) {
            ToastUtils.showMessage("宽度不得小于750px")
            // 清除裁剪图片
            PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage())
            return
        }
        // The cropped file's path is stored, not the original, so uploads and previews use the 3:4
        // crop.
        imagePath = selected.first().cutPath
        ivImageAnswerTypeQuestion.loadImage(selected.first().cutPath)
    }

    /**
     * 显示选中的子布局
     */
    private fun showLayoutForChecked(@IdRes checkedId: Int) {
        // Ids without a panel, such as rbNone and rbRejectAll, match no branch and show nothing.
        when (checkedId) {
            R.id.rbAnswer -> llAnswer.visibility = View.VISIBLE
            R.id.rbAnswers -> llAnswers.visibility = View.VISIBLE
            R.id.rbCorrectAnswer -> llCorrectAnswer.visibility = View.VISIBLE
            R.id.rbImageAnswer -> llImageAnswer.visibility = View.VISIBLE
        }
    }

    /**
     * 隐藏上一次选中的子布局
     */
    private fun hideLayoutForChecked(@IdRes checkedPreviewId: Int) {
        // Mirrors showLayoutForChecked, so every panel that can be shown can also be hidden.
        when (checkedPreviewId) {
            R.id.rbAnswer -> llAnswer.visibility = View.GONE
            R.id.rbAnswers -> llAnswers.visibility = View.GONE
            R.id.rbCorrectAnswer -> llCorrectAnswer.visibility = View.GONE
            R.id.rbImageAnswer -> llImageAnswer.visibility = View.GONE
        }
    }

    /**
     * 答案正确后，才能加入，类型底部选择框
     */
    private val correctAnswerTemplateSheet by lazy {
        // The click position indexes this same array, which works because items are added in array
        // order.
        val title = arrayOf(
            "本群暗号是什么？",
            "本群主真实姓名是什么？",
            "本群是什么组织？"
        )
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .setAddCancelBtn(true).apply {
                // Picking an item overwrites whatever question text was already typed.
                title.forEach { s -> addItem(s) }
                setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet, itemView: View, position: Int, tag: String?) {
                        etCorrectAnswerTypeQuestion.setText(title[position])
                        dialog.dismiss()
                    }
                })
            }
            .build()
    }

    /**
     * 向成员介绍底部选择框
     */
    private val answerTemplateSheet by lazy {
        // These templates fill the rbAnswer question field only. The rbAnswers question has no
        // template sheet.
        val title = arrayOf(
            "向成员介绍一下你自己吧",
            "说出喜欢我们的三个理由",
            "为什么加入本群"
        )
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .setAddCancelBtn(true).apply {
                title.forEach { s -> addItem(s) }
                setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet, itemView: View, position: Int, tag: String?) {
                        etAnswerTypeQuestion.setText(title[position])
                        dialog.dismiss()
                    }
                })
            }
            .build()
    }

    /**
     * 频道选择底部选择框
     */
    private var channelSheet: QMUIBottomSheet? = null

    /**
     * 根据频道列表构建频道选择框
     */
    private fun changeChannel(channels: List<ChannelVm>) {
        // A fresh sheet is built on every list emission. Positions map straight to the channels
        // list because items are added in list order.
        channelSheet = QMUIBottomSheet.BottomListSheetBuilder(this)
            .setAddCancelBtn(true).apply {
                channels.forEach {
                    addItem(it.title)
                }
                setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(dialog: QMUIBottomSheet, itemView: View, position: Int, tag: String?) {
                        // The id stays local for validateForm, while the title is kept on the
                        // ViewModel so reloadData can refill the channel field later.
                        sendChannelId = channels[position].id
                        mViewModel?.channelTitle = channels[position].title ?: ""
                        // Only the field of the panel that is currently checked is filled.
                        // rbCorrectAnswer has no channel field.
                        when (rgValidate.checkedRadioButtonId) {
                            R.id.rbImageAnswer -> etImageAnswerTypeSendChannel.setText(mViewModel?.channelTitle)
                            R.id.rbAnswer -> etAnswerTypeSendChannel.setText(mViewModel?.channelTitle)
                            R.id.rbAnswers -> etAnswersTypeSendChannel.setText(mViewModel?.channelTitle)
                        }
                        // The sheet is reached through the property, so if a newer list has
                        // replaced it, the newer sheet is the one hidden.
                        channelSheet?.hide()
                    }
                })
            }
            .build()
    }

    /**
     * 刷新数据
     */
    private fun reloadData(setting: PostServer.ValidationSetting) {
        // Field values are read from the LiveData's current value rather than the parameter; both
        // come from the same emission. Any unlisted type, including "none", selects rbNone.
        when (setting.validateType) {
            // 暗号入群
            "correct_answer" -> {
                rgValidate.checkRadioButton(R.id.rbCorrectAnswer)
                etCorrectAnswerTypeQuestion.setText(mViewModel?.validationSettingLiveData?.value?.validateQuestionText)
                etCorrectAnswerType.setText(mViewModel?.validationSettingLiveData?.value?.validateAnswer)
            }
            // 提问入群
            "answer" -> {
                rgValidate.checkRadioButton(R.id.rbAnswer)
                // channelTitle may still be empty if no title has been stored on the ViewModel
                // yet.
                etAnswerTypeSendChannel.setText(mViewModel?.channelTitle)
                etAnswerTypeQuestion.setText(mViewModel?.validationSettingLiveData?.value?.validateQuestionText)
            }
            "answers" -> {
                rgValidate.checkRadioButton(R.id.rbAnswers)
                etAnswersTypeSendChannel.setText(mViewModel?.channelTitle)
                etAnswersTypeQuestion.setText(mViewModel?.validationSettingLiveData?.value?.validateQuestionText)
            }
            // 拒绝所有人
            "reject_all" -> {
                rgValidate.checkRadioButton(R.id.rbRejectAll)
            }
            // 图片入群
            "image_answer" -> {
                rgValidate.checkRadioButton(R.id.rbImageAnswer)
                // Only the saved attachment is shown here, so a reload after a new pick displays
                // the server image again while imagePath still holds the pick.
                ivImageAnswerTypeQuestion.loadImage(mViewModel?.validationSettingLiveData?.value?.validateQuestionAttachment?.url)
                etImageAnswerTypeSendChannel.setText(mViewModel?.channelTitle)
            }
            // 直接加入
            else -> {
                rgValidate.checkRadioButton(R.id.rbNone)
            }
        }
    }

    /**
     * 校验表单
     */
    private fun validateForm(): Boolean {
        // With no setting loaded, the form counts as valid and nothing is written.
        val setting = mViewModel?.validationSettingLiveData?.value ?: return true
        // Each branch writes into the same setting object the LiveData holds, so later reads see
        // the edited values.
        when (rgValidate.checkedRadioButtonId) {
            R.id.rbAnswer -> {
                if (etAnswerTypeQuestion.text.isNullOrEmpty()) {
                    ToastUtils.showMessage("入群问题不能为空")
                    return false
                }
                if (etAnswerTypeSendChannel.text.isNullOrEmpty()) {
                    ToastUtils.showMessage("发送频道不能为空")
                    return false
                }
                // Example: if the user never opened the channel sheet and the saved channel id is
                // "c1", then "c1" is sent. A null saved id becomes "", so the !! that follows
                // always holds.
                if (TextUtils.isEmpty(sendChannelId)) {
                    sendChannelId = setting.validateSendChannelId ?: ""
                }
                setting.setAnswer(etAnswerTypeQuestion.text.toString(), sendChannelId!!)
            }
            R.id.rbAnswers -> {
                if (etAnswersTypeQuestion.text.isNullOrEmpty()) {
                    ToastUtils.showMessage("入群问题不能为空")
                    return false
                }
                if (etAnswersTypeSendChannel.text.isNullOrEmpty()) {
                    ToastUtils.showMessage("发送频道不能为空")
                    return false
                }
                if (TextUtils.isEmpty(sendChannelId)) {
                    sendChannelId = setting.validateSendChannelId ?: ""
                }
                // Same checks as rbAnswer but for the multi-answer fields, written through
                // setAnswers.
                setting.setAnswers(etAnswersTypeQuestion.text.toString(), sendChannelId!!)
            }
            // 暗号入群
            R.id.rbCorrectAnswer -> {
                if (etCorrectAnswerTypeQuestion.text.isNullOrEmpty()) {
                    ToastUtils.showMessage("入群问题不能为空")
                    return false
                }
                if (etCorrectAnswerType.text.isNullOrEmpty()) {
                    ToastUtils.showMessage("正确答案不能为空")
                    return false
                }
                // Both the question and the expected answer must be non-empty, and no channel is
                // involved.
                setting.setCorrectAnswer(etCorrectAnswerTypeQuestion.text.toString(), etCorrectAnswerType.text.toString())
            }
            // 图片入群
            R.id.rbImageAnswer -> {
                // This uses the same rule as the image preview: either a new pick or an existing
                // attachment.
                if (imagePath.isEmpty() && setting.validateQuestionAttachment == null) {
                    ToastUtils.showMessage("上传图片不能为空")
                    return false
                }
                if (etImageAnswerTypeSendChannel.text.isNullOrEmpty()) {
                    ToastUtils.showMessage("发送频道不能为空")
                    return false
                }
                if (TextUtils.isEmpty(sendChannelId)) {
                    sendChannelId = setting.validateSendChannelId ?: ""
                }
                // Only the channel is written into the setting here. The picked image reaches the
                // ViewModel separately through onIconPathChanged.
                setting.setImageAnswer(sendChannelId!!)
            }
            R.id.rbNone -> {
                // These types need no fields, so only the type string changes.
                setting.validateType = "none"
            }
            R.id.rbRejectAll -> {
                setting.validateType = "reject_all"
            }
            else -> return false
        }
        // The else branch, reached for example when no radio is checked, returns false, so save
        // does nothing.
        return true
    }

}
