/*
 * Shows the user's favorite stickers in a five-column grid and lets them add, move or delete them.
 * The view model is scoped to the chatFragment navigation graph entry, so the chat screen and this
 * page share one view model. The adapter shows the view model's favoriteStickers list. Picking an
 * image runs openPicker, then onActivityResult, then handlePickResult, then uploadSticker; the
 * uploadedStickerEvent observer inserts the result. Move and delete send the binder's selection to
 * the view model, and the favoriteResult observer clears that selection and posts a change event
 * on the EventBus.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.manager

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.syvonia.scaffold.mvvm.BaseFragment
import com.syvonia.scaffold.mvvm.list.ChangeItemInfo
import com.syvonia.scaffold.utils.ResourcesUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.decoration.GridSpacingItemDecoration
import com.u17173.ark_client_android.page.channel.chat.sticker.StickerViewModel
import com.u17173.ark_data.model.EmojiAndSticker
import app.net.requestStoragePermission
import app.chat.events.ChatNotice as StickerFavoriteChangedEvent
import app.ui.image.ImageEngineProvider
import app.bus.EventBus
import kotlinx.android.synthetic.main.channel_chat_fragment_sticker_manager.*

/**
 * 表情管理页面。
 */
class StickerManagerFragment : BaseFragment<StickerViewModel>() {

    // Shared with the chat screen through the chatFragment back stack entry
    private val viewModelLazy = navGraphViewModels<StickerViewModel>(R.id.chatFragment)
    // The view model is created on first access, so any read in initView or the observers needs
    // the chatFragment entry to be on the back stack.
    private val stickerViewModel: StickerViewModel
        get() = viewModelLazy.value

    private lateinit var stickerAdapter: MultiTypeAdapter
    // Holds selectMode and selectedStickers, and calls back into openPicker and
    // updateOperationButtons.
    private lateinit var stickerManagerViewBinder: StickerManagerViewBinder

    // Built lazily because requireContext needs an attached fragment. One dialog serves upload,
    // move and delete, and each observer dismisses it.
    private val loadingDialogLazy = lazy {
        QMUITipDialog.Builder(requireContext())
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在操作中")
            .create(true)
    }

    private val loadingDialog
        get() = loadingDialogLazy.value


    override fun getViewModel(): StickerViewModel? = null


    override fun getLayoutId(): Int = R.layout.channel_chat_fragment_sticker_manager

    override fun initView() {
        stickerManagerViewBinder = StickerManagerViewBinder(::openPicker, ::updateOperationButtons)
        // The adapter wraps the view model's list itself, so any change made to favoriteStickers
        // must be followed by a notify call.
        stickerAdapter = MultiTypeAdapter(stickerViewModel.favoriteStickers)
        rvStickerManager.layoutManager = GridLayoutManager(requireContext(), 5)
        // The first argument matches the grid's span count of 5.
        rvStickerManager.addItemDecoration(GridSpacingItemDecoration(5, 8, 8))
        rvStickerManager.adapter = stickerAdapter

        stickerAdapter.register(EmojiAndSticker::class.java, stickerManagerViewBinder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateOperationButtons(enable: Boolean) {
        // Returns early when the state is unchanged, so repeated callbacks do not reset the
        // colors.
        if (tvStickerMove.isEnabled == enable) {
            return
        }
        if (enable) {
            tvStickerMove.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
            tvStickerDelete.setTextColor(Color.RED)
        } else {
            tvStickerMove.setTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
            tvStickerDelete.setTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
        }
        tvStickerMove.isEnabled = enable
        tvStickerDelete.isEnabled = enable
    }

    override fun observerData() {
        with(stickerViewModel) {
            uploadedStickerEvent.observe(this@StickerManagerFragment) { it ->
                if (it != null) {
                    // Inserted at position 1 so the item at position 0 stays first.
                    // ChangeItemInfo(1, it, 0) passes the same position on to stickerChangeEvent.
                    favoriteStickers.add(1, it)
                    stickerAdapter.notifyItemInserted(1)
                    stickerChangeEvent.value = ChangeItemInfo(1, it, 0)
                }
                // Runs even when the event carries null, so a failed upload still ends the loading
                // state.
                loadingDialog.dismiss()
            }

            favoriteResult.observe(this@StickerManagerFragment) {
                // When the result is false, the selection is kept so the user can retry, and the
                // dialog is still dismissed.
                if (it) {
                    stickerManagerViewBinder.selectedStickers.clear()
                    stickerAdapter.notifyDataSetChanged()
                    EventBus.get(StickerFavoriteChangedEvent::class.java).post(StickerFavoriteChangedEvent())
                }
                loadingDialog.dismiss()
            }
        }
    }

    override fun observerEvent() {

    }

    override fun registerEvent() {
        tvToolbarManager.setOnClickListener {
            // The mode is read from the label text. If the manage string and the label ever
            // differ, every click takes the else branch.
            if (tvToolbarManager.text == getString(R.string.channel_chat_sticker_toolbar_manager)) {
                tvToolbarManager.text = getString(R.string.channel_chat_sticker_toolbar_complete)
                stickerManagerViewBinder.selectMode = true
                flStickerOperation.visibility = View.VISIBLE
            } else {
                // Leaving select mode drops the selection, and notifyDataSetChanged below redraws
                // every cell in the new mode.
                stickerManagerViewBinder.selectedStickers.clear()
                tvToolbarManager.text = getString(R.string.channel_chat_sticker_toolbar_manager)
                stickerManagerViewBinder.selectMode = false
                flStickerOperation.visibility = View.GONE
            }
            stickerAdapter.notifyDataSetChanged()
        }

        tvStickerMove.setOnClickListener {
            // With nothing selected, the click does nothing and no dialog appears.
            if (stickerManagerViewBinder.selectedStickers.size() == 0) {
                return@setOnClickListener
            }
            loadingDialog.show()
            stickerViewModel.reorderFavorites(stickerManagerViewBinder.selectedStickers)
        }

        tvStickerDelete.setOnClickListener {
            if (stickerManagerViewBinder.selectedStickers.size() == 0) {
                return@setOnClickListener
            }
            loadingDialog.show()
            stickerViewModel.removeFavorites(stickerManagerViewBinder.selectedStickers)
        }

        toolbarLeftIcon.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    override fun unregisterEvent() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored. The requestCode is not checked,
        // so any OK result with data is treated as a picker result.
        if (resultCode == Activity.RESULT_OK && data != null) {
            handlePickResult(data)
        }
    }

    private fun handlePickResult(data: Intent) {
        val result = PictureSelector.obtainMultipleResult(data)
        result.firstOrNull()?.let {
            // Uses path below Android Q and androidQToPath from Q on. An empty path returns before
            // the dialog is shown.
            val path = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) it.path else it.androidQToPath
            if (TextUtils.isEmpty(path)) {
                return
            }
            loadingDialog.show()
            stickerViewModel.uploadSticker(path)
        }
    }


    // Opens the gallery only after storage permission is granted. It allows one image, no camera
    // and GIFs, in portrait, and the result comes back through onActivityResult.
    private fun openPicker() {
        requestStoragePermission {
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.createEngine())
                .isCamera(false)
                .maxSelectNum(1)
                .isGif(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(188)
        }
    }
}
