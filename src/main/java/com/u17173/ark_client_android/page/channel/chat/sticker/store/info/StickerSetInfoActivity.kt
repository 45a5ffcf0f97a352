/*
 * Shows the sticker set named by the sticker_set_id intent extra. The view model's
 * stickerSetLiveData fills the icon, title, author, a four-column sticker grid and the add button.
 * Tapping the button while it reads 添加 shows a loading dialog and asks the view model to load the
 * set by ID. The result arrives on selectedStickerSetLiveData, which closes the dialog, redraws
 * the button and posts a StickerToggleEvent carrying the new added state.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.info

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.events.StickerToggleEvent
import app.data.ServiceHub
import app.net.ImageUrls
import app.ui.image.loadImage
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_data.model.Sticker
import com.u17173.ark_data.model.StickerSet
import com.u17173.ark_client_android.R

@Route(path = "/page/chat/sticker/store/info")
class StickerSetInfoActivity : BaseStateActivity<StickerSetInfoViewModel>() {

    /**
     * Lazy, so the intent is read on first use; a missing extra becomes an empty string rather
     * than null.
     */
    private val stickerSetId by lazy {
        intent?.getStringExtra("sticker_set_id") ?: ""
    }

    private val adapter by lazy { MultiTypeAdapter() }

    private val tipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在提交中")
            .create(true)
    }

    override fun initView() {

        val rvStickers = findViewById<RecyclerView>(R.id.rvStickers)
        // Four stickers per row.
        rvStickers.layoutManager = GridLayoutManager(this, 4)
        rvStickers.adapter = adapter

        adapter.register(Sticker::class.java, StickerSetInfoViewBinder())
    }

    override fun getViewModel(): StickerSetInfoViewModel? {

        // The factory receives the set ID here, so the view model is built for this one set.
        return ViewModelProvider(this,
            StickerSetInfoViewModelFactory(
                stickerSetId,
                ServiceHub.instanceHolder.stickerRepository
            )
        ).get(StickerSetInfoViewModel::class.java)
    }

    /**
     * 刷新添加状态
     */
    private fun updateAddState(hasAdded: Boolean) {

        // The button text written here is also the state that the click handler reads, so these
        // strings must match the check in registerEvent.
        if (hasAdded) {
            val btAddState = findViewById<QMUIRoundButton>(R.id.btAddState)
            btAddState.text = "已添加"
            btAddState.setBackgroundColor(
                ResourcesUtil.getColor(R.color.sticker_set_has_added_bg)
            )
        } else {
            val btAddState = findViewById<QMUIRoundButton>(R.id.btAddState)
            btAddState.text = "添加"
            btAddState.setBackgroundColor(
                ResourcesUtil.getColor(R.color.blue)
            )
        }
    }

    override fun observerData() {
        super.observerData()

        mViewModel?.stickerSetLiveData?.observe(this, Observer<StickerSet> { stickerSet ->

            val ivIcon = findViewById<QMUIRadiusImageView>(R.id.ivIcon)
            // Requests the icon sized to 80dp square, converted to pixels.
            ivIcon.loadImage(
                ImageUrls.buildImageUrl(
                    stickerSet.icon?.key,
                    ScreenUtil.dp2px(80F),
                    ScreenUtil.dp2px(80F)
                )
            )

            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = stickerSet.title

            val tvAuthor = findViewById<TextView>(R.id.tvAuthor)
            // A set with no user shows 神秘作者 instead of an author name.
            tvAuthor.text = if (stickerSet.user == null)
                "神秘作者"
            else
                "作者: ${stickerSet.user?.username}"

            adapter.items = stickerSet.stickers ?: emptyList()

            updateAddState(stickerSet.hasAdded)

            // Items are replaced wholesale, so the whole grid is redrawn rather than diffed.
            adapter.notifyDataSetChanged()
        })

        // The dialog is dismissed for every emission, so a null result also closes it.
        mViewModel?.selectedStickerSetLiveData?.observe(this, Observer { stickerSet ->

            tipDialog.dismiss()

            if (stickerSet != null) {

                // The event carries an empty ID when the set has none.
                updateAddState(stickerSet.hasAdded)

                // 通知表情包添加状态变更
                f.m.a.a.b(StickerToggleEvent::class.java).post(
                    StickerToggleEvent(
                        stickerSet.hasAdded,
                        stickerSet.id ?: ""
                    )
                )
            }

        })
    }

    override fun registerEvent() {

        // 添加表情包
        findViewById<QMUIRoundButton>(R.id.btAddState).setOnClickListener {

            val btAddState = findViewById<QMUIRoundButton>(R.id.btAddState)
            // Acts only while the button reads 添加; once it shows 已添加, taps do nothing, so this
            // screen can add a set but not remove it.
            if (btAddState.text == "添加") {
                tipDialog.show()
                mViewModel?.loadStickerSetById(stickerSetId)
            }
        }
    }

    override fun getLayoutId() = R.layout.chat_activity_sticker_set_info

    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }

}
