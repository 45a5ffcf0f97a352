/*
 * Shows a question image loaded from a URL passed in the intent, lets the user draw an answer over
 * it with a chosen colour and stroke width, and then submits the answer. Intent extras supply the
 * server id, invite code, image URL and a preview flag, and each is read lazily on first use. The
 * loaded bitmap is kept in answerBitmap and shown in the drawing view. The save button checks
 * preview mode, existing strokes, storage permission and the bitmap before asking the view model
 * to submit. The view model's ServerVm LiveData reports the result, which closes the loading
 * dialog and, when non-null, finishes the activity.
 */
package com.u17173.ark_client_android.page.server.setting.validate.preview.imageanswer

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import app.util.ToastUtils
import app.chat.events.ServerVmPlaceholderEvent
import com.bumptech.glide.Glide as ImageLoader
import app.net.requestStoragePermission as requestStoragePermissionFromActivity
import app.data.ServiceHub
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonia.scaffold.mvvm.BaseActivity
import com.qmuiteam.qmui.widget.QMUISeekBar
import com.qmuiteam.qmui.widget.QMUISlider
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.imageview.PaintPhotoView
import com.u17173.ark_client_android.compoent.radio.CircleColorRadioButton
import com.u17173.ark_client_android.compoent.radio.CircleColorRadioGroup
import com.u17173.ark_data.vm.ServerVm
import f.m.a.a

@Route(path = "/page/server/setting/validate/preview/imageanswer")
class ServerValidateImageAnswerActivity : BaseActivity<ServerValidateImageAnswerViewModel>() {

    /**
     * Stays null until the image load succeeds. If the load fails, only the placeholder colour is
     * shown, and saving then reports an empty image instead of submitting.
     */
    var answerBitmap: Bitmap? = null
    /**
     * Built on first use and then kept, so every submit and every result uses this same dialog
     * instance.
     */
    private val dialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在发送中")
            .create(true)
    }
    /**
     * A missing extra falls back to an empty string. serverId is first read when getViewModel
     * builds the factory.
     */
    private val serverId: String by lazy {
        intent?.getStringExtra("server_id_params") ?: ""
    }
    private val inviteCode: String by lazy {
        intent?.getStringExtra("invite_code_params") ?: ""
    }
    private val imageUrl: String by lazy {
        intent?.getStringExtra("question_image_URL") ?: ""
    }
    /**
     * Defaults to false, so without the extra the screen is editable and can submit.
     */
    private val isPreview: Boolean by lazy {
        intent?.getBooleanExtra("is_preview_params", false) ?: false
    }

    override fun initView() {
        val tvPicState = findViewById<TextView>(R.id.tvPicState)
        tvPicState.text = if (isPreview) {
            "预览中"
        } else {
            "编辑中"
        }
        val sbPaintWidth = findViewById<QMUISeekBar>(R.id.sbPaintWidth)
        // The start value 15 matches the initial brush size 16, following the same progress + 1
        // mapping as the seek bar callback.
        sbPaintWidth.setCurrentProgress(15)
        findViewById<PaintPhotoView>(R.id.ivAnswerImage).setSize(16)
        val ivAnswerImage = findViewById<ImageView>(R.id.ivAnswerImage)
        val layoutParams = ivAnswerImage.layoutParams

        ImageLoader.with(this)
            .asBitmap()
            .load(imageUrl)
            .placeholder(R.color.base_default_image_bg_color)
            .error(R.color.base_default_image_bg_color)
            .into(object : SimpleTarget<Bitmap>() {
                // Runs asynchronously after initView has returned, so the drawing view is looked
                // up again here.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    answerBitmap = resource
                    findViewById<PaintPhotoView>(R.id.ivAnswerImage).setImageBitmap(resource)
                }
            })
    }

    override fun getViewModel(): ServerValidateImageAnswerViewModel {
        return ViewModelProvider(
            this,
            ServerValidateImageAnswerViewModel.Factory(
                ServiceHub.getInstance().serverRepository,
                serverId,
                ServiceHub.getInstance().uploadRepository
            )
        ).get(ServerValidateImageAnswerViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.server_activity_validate_image_answer
    }

    override fun observerData() {
        // Runs on every emission, and the dialog closes even for a null result. Only a non-null
        // ServerVm shows the success toast and is wrapped in a ServerVmPlaceholderEvent before
        // finishing, so a null result leaves the user on the screen to try again.
        mViewModel?.serverVmLiveData?.observe(this, Observer<ServerVm> {
            dialog.dismiss()
            if (it != null) {
                ToastUtils.showMessage("图片发送成功")
                a.b(ServerVmPlaceholderEvent::class.java).post(ServerVmPlaceholderEvent(it))
                finish()
            }
        })
    }

    override fun registerEvent() {
        findViewById<ImageView>(R.id.withdrawView).setOnClickListener {
            findViewById<PaintPhotoView>(R.id.ivAnswerImage).undo()
        }
        findViewById<ImageView>(R.id.toolbarLeftIcon).setOnClickListener { finish() }
        findViewById<CircleColorRadioGroup>(R.id.rgColorSelector)
            .setCheckedChangeListener(object : CircleColorRadioGroup.CheckedChangeListener {
                override fun onButtonChecked(circleColorRadioButton: CircleColorRadioButton) {
                    findViewById<PaintPhotoView>(R.id.ivAnswerImage)
                        .setColor(circleColorRadioButton.circleColor)
                }
            })
        findViewById<QMUISeekBar>(R.id.sbPaintWidth)
            .setCallback(object : QMUISlider.DefaultCallback() {
                override fun onProgressChange(
                    slider: QMUISlider?,
                    progress: Int,
                    tickCount: Int,
                    fromUser: Boolean
                ) {
                    // Progress is offset by one, so the lowest slider position 0 still gives brush
                    // size 1, and progress 15 gives 16.
                    findViewById<PaintPhotoView>(R.id.ivAnswerImage).setSize(progress + 1)
                }
            })
        findViewById<QMUIRoundButton>(R.id.toolbarSave).setOnClickListener(SaveClickListener())
    }

    /**
     * The checks run in order, and each failure shows a toast and returns. Preview mode is checked
     * first, then missing strokes, and finally, inside the permission callback, a missing bitmap.
     */
    inner class SaveClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (isPreview) {
                ToastUtils.showMessage("正在预览中不能发送")
                return
            }
            val ivAnswerImage = findViewById<PaintPhotoView>(R.id.ivAnswerImage)
            // Stops the untouched question image from being sent as an answer.
            if (!ivAnswerImage.hasSteps()) {
                ToastUtils.showMessage("还未绘制，请绘制后提交")
                return
            }
            requestStoragePermissionFromActivity {
                // The message is also shown when there is no view model to submit with
                answerBitmap?.let { bitmap ->
                    dialog.show()
                    // The loading dialog is shown before this call and is closed only by the
                    // LiveData observer. The view model receives a drawing callback rather than a
                    // finished image, so it decides when the strokes are drawn onto the loaded
                    // bitmap.
                    mViewModel?.submitImageAnswer(
                        this@ServerValidateImageAnswerActivity,
                        inviteCode
                    ) {
                        ivAnswerImage.drawOverlayInto(bitmap)
                    }
                } ?: ToastUtils.showMessage("图片不能为空")
            }
        }
    }

    /**
     * Left empty because this screen subscribes to no events, so there is nothing here to register
     * or release.
     */
    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }
}
