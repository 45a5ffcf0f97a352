/*
 * Shows the favorite stickers from the private chat's StickerViewModel in a five-column grid and
 * lets the user add, move and delete them. initView builds the adapter over the view model's
 * favoriteStickers list, registerEvent wires the manage toggle and the move and delete buttons,
 * and observerData reacts to upload and favorite results. A picked image travels from the picture
 * selector through onActivityResult and handleSelectedPicture to uploadSticker. Each move, delete
 * or upload shows loadingDialog first, and the observers in observerData dismiss it when a result
 * arrives.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.manager

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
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
import app.chat.events.ChatNotice as StickerListChangedEvent
import app.ui.image.ImageEngineProvider
import app.net.requestStoragePermission
import kotlinx.android.synthetic.main.channel_chat_fragment_sticker_manager.*

class StickerManagerFromPrivateChatFragment : BaseFragment<StickerViewModel>() {
    private lateinit var viewBinder: StickerManagerViewBinder
    private lateinit var stickerAdapter: MultiTypeAdapter
    // Resolved only on first use, so the private chat destination must still be on the nav back
    // stack by then; getBackStackEntry throws IllegalArgumentException if it is not.
    private val backStackEntryDelegate = lazy { findNavController().getBackStackEntry(R.id.privateChatFragment) }
    // Scoping to the private chat back stack entry makes this fragment share one StickerViewModel
    // instance with that screen, so list changes made here are seen there.
    private val stickerViewModel: StickerViewModel by createViewModelLazy(StickerViewModel::class, { backStackEntryDelegate.value.viewModelStore }, { backStackEntryDelegate.value.defaultViewModelProviderFactory })
    // Returns null because the fragment uses the shared stickerViewModel instead.
    override fun getViewModel(): StickerViewModel? = null
    override fun getLayoutId() = R.layout.channel_chat_fragment_sticker_manager
    override fun initView() {
        // 初始化列表
        viewBinder = StickerManagerViewBinder(
                { openPictureSelector() },
                { active -> updateOperationState(active) }
        )
        // The adapter wraps the view model's own list, so adding to favoriteStickers and then
        // calling a notify method is enough to update the grid.
        stickerAdapter = MultiTypeAdapter(stickerViewModel.favoriteStickers)

        rvStickerManager.layoutManager = GridLayoutManager(requireContext(), 5)
        rvStickerManager.addItemDecoration(GridSpacingItemDecoration(5, 8, 8))
        rvStickerManager.adapter = stickerAdapter

        stickerAdapter.register(EmojiAndSticker::class.java, viewBinder)
    }

    override fun registerEvent() {
        // 切换管理模式
        tvToolbarManager.setOnClickListener {
            // The current mode is read from the label text: the manage label means browse mode, so
            // a tap enters select mode and shows the operation bar; any other label leaves it.
            if (tvToolbarManager.text == getString(R.string.channel_chat_sticker_toolbar_manager)) {
                tvToolbarManager.text = getString(R.string.channel_chat_sticker_toolbar_complete)
                viewBinder.selectMode = true
                flStickerOperation.visibility = View.VISIBLE
            } else {
                // Leaving select mode drops the selection before the full redraw, so no item stays
                // marked.
                viewBinder.selectedStickers.clear()
                tvToolbarManager.text = getString(R.string.channel_chat_sticker_toolbar_manager)
                viewBinder.selectMode = false
                flStickerOperation.visibility = View.GONE
            }
            stickerAdapter.notifyDataSetChanged()
        }

        // 移动按钮
        tvStickerMove.setOnClickListener {
            // With nothing selected the tap does nothing and no loading dialog appears.
            if (viewBinder.selectedStickers.size() == 0) return@setOnClickListener
            loadingDialog.show()

            stickerViewModel.reorderFavorites(viewBinder.selectedStickers)
        }

        // 删除按钮
        tvStickerDelete.setOnClickListener {
            if (viewBinder.selectedStickers.size() == 0) return@setOnClickListener
            loadingDialog.show()

            stickerViewModel.removeFavorites(viewBinder.selectedStickers)
        }

        toolbarLeftIcon.setOnClickListener { findNavController().popBackStack() }
    }

    /**
     * 更新操作按钮状态
     */
    private fun updateOperationState(active: Boolean) {
        // Both buttons always get the same enabled flag, so the move button's flag stands for
        // both; for example, a second call with true while already enabled returns at once without
        // recoloring.
        if (tvStickerMove.isEnabled == active) return

        if (active) {
            tvStickerMove.setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
            tvStickerDelete.setTextColor(Color.RED)
        } else {
            tvStickerMove.setTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
            tvStickerDelete.setTextColor(ResourcesUtil.getColor(R.color.base_text_3_color))
        }

        tvStickerMove.isEnabled = active
        tvStickerDelete.isEnabled = active
    }

    override fun observerData() {
        stickerViewModel.apply {
            // 自定义表情已上传
            uploadedStickerEvent.observe(this@StickerManagerFromPrivateChatFragment, Observer {
                // A null event skips the insert but still dismisses the dialog, so a failed upload
                // does not leave it spinning.
                it?.let { insertedSticker ->
                    // 插入到列表
                    favoriteStickers.add(1, insertedSticker)
                    // The new sticker goes to position 1, leaving position 0 in place, so the list
                    // must already hold at least one item.
                    stickerAdapter.notifyItemInserted(1)

                    // Publishes the insertion through the shared view model so other observers of
                    // stickerChangeEvent can apply the same change.
                    stickerViewModel.stickerChangeEvent.value = ChangeItemInfo(1, insertedSticker, 0)
                }

                loadingDialog.dismiss()
            })

            // 收藏操作完成
            favoriteResult.observe(this@StickerManagerFromPrivateChatFragment, Observer {
                // On a false result the selection is kept and only the dialog is closed, so the
                // user can retry.
                if (it) {
                    viewBinder.selectedStickers.clear()
                    stickerAdapter.notifyDataSetChanged()

                    f.m.a.a.b(StickerListChangedEvent::class.java).post(StickerListChangedEvent())
                }
                loadingDialog.dismiss()
            })
        }
    }

    /**
     * 打开图片选择器
     */
    private fun openPictureSelector() {
        requestStoragePermission {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(ImageEngineProvider.createEngine())
                    .isCamera(false)
                    .maxSelectNum(1)
                    .isGif(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .forResult(188)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data returns without showing the dialog or uploading.
        if (resultCode != Activity.RESULT_OK || data == null) return
        handleSelectedPicture(data)
    }

    private fun handleSelectedPicture(data: Intent) {
        val image = PictureSelector.obtainMultipleResult(data).firstOrNull() ?: return
        // Below Android Q the selector's plain path is uploaded; from Q on androidQToPath is used.
        // An empty path in either case uploads nothing and shows no dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (TextUtils.isEmpty(image.path)) return
            loadingDialog.show()
            stickerViewModel.uploadSticker(image.path)
        } else if (!TextUtils.isEmpty(image.androidQToPath)) {
            loadingDialog.show()
            stickerViewModel.uploadSticker(image.androidQToPath)
        }
    }

    override fun observerEvent() {

    }

    override fun unregisterEvent() {

    }

    // Built on first show, after the fragment is attached, because requireContext needs a context.
    private val loadingDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(requireContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在操作中")
                .create(true)
    }
}
