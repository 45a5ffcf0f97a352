/*
 * Shows the user's sticker sets as IconVm rows and lets the user reorder them by dragging or
 * remove them. Tapping tvSort enters sort mode, which shows tvSummit, enables long-press drag and
 * sets the binder's pinMode; drags swap entries in the view model's stickerSets list, and tvSummit
 * calls sortSets behind a loading dialog. When sortFinished reports true, sort mode ends and an
 * EmptyEvent is posted. A removal confirmed in the dialog calls pinSet, and pinEvent removes the
 * row and posts a StickerSetIdEvent. Both Back and the toolbar icon leave sort mode before they
 * close the page.
 */
package com.u17173.ark_client_android.page.channel.chat.sticker.store.manager

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.events.ChatTrigger as EmptyEvent
import app.chat.events.StickerSetIdEvent
import app.data.ServiceHub
import app.dialog.CommonDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import com.syvonia.scaffold.mvvm.state.BaseStateActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.u17173.ark_client_android.R
import com.u17173.ark_data.vm.IconVm
import kotlinx.android.synthetic.main.chat_activity_sticker_set_manager.*
import java.util.Collections

@Route(path = "/page/chat/sticker/store/manager")
class StickerSetManagerActivity : BaseStateActivity<StickerSetManagerViewModel>() {

    /**
     * 表情包item ViewBinder
     */
    private val viewBinder: StickerSetViewBinder by lazy {
        // Passes an empty lambda as the first callback and showDeleteIconDialog as the second.
        StickerSetViewBinder({}, ::showDeleteIconDialog)
    }

    private val adapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter()
    }

    private val tipDialog: QMUITipDialog by lazy {
        QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在提交中")
            .create(true)
    }

    public override fun getLayoutId(): Int {
        return R.layout.chat_activity_sticker_set_manager
    }

    override fun initView() {
        rvStickerSet.adapter = adapter
        rvStickerSet.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Only IconVm items are registered, so every item assigned in observerData must be an
        // IconVm for its row to bind.
        adapter.register(IconVm::class.java, viewBinder)
    }

    override fun getViewModel(): StickerSetManagerViewModel? {
        val serviceHub = ServiceHub.instanceHolder
        // The factory supplies the repository from the shared ServiceHub because the view model
        // takes it as a constructor argument.
        return ViewModelProvider(
            this,
            StickerSetViewModelFactory(serviceHub.stickerRepository)
        )[StickerSetManagerViewModel::class.java]
    }

    /**
     * This is the single place that toggles sort mode: it swaps which of tvSort and tvSummit is
     * visible, turns drag on or off, and refreshes every row so the binder's new pinMode is
     * applied.
     */
    private fun applySortMode(isSort: Boolean) {
        if (isSort) {
            tvSummit.visibility = View.VISIBLE
            tvSort.visibility = View.GONE
        } else {
            tvSort.visibility = View.VISIBLE
            tvSummit.visibility = View.GONE
        }

        // 设置拖拽模式
        rvStickerSet.setLongPressDragEnabled(isSort)

        // 通知adapter设置排序模式
        viewBinder.pinMode = isSort

        // 刷新adapter
        adapter.notifyDataSetChanged()
    }

    override fun observerData() {
        super.observerData()

        // 监听表情包列表
        mViewModel?.stickerSets?.observe(this,
            Observer<MutableList<IconVm>> {
                // The drag handler swaps the LiveData's current list and only notifies the
                // adapter, so rows stay consistent only while the adapter holds that same list.
                adapter.items = it
                adapter.notifyDataSetChanged()
            })
        mViewModel?.pinEvent?.observe(this,
            Observer<Pair<IconVm, Int>> {
                // The second value of the pair is used as the adapter position to remove; the row
                // is removed before the id check, so it disappears even when no event is posted.
                adapter.notifyItemRemoved(it.second)

                // TextUtils.isEmpty is also true for null, so past this check the id is non-null
                // and the empty-string fallback below is never used.
                if (TextUtils.isEmpty(it.first.id)) {
                    return@Observer
                }

                // 通知表情包刷新界面
                f.m.a.a.b(StickerSetIdEvent::class.java).post(StickerSetIdEvent(it.first.id ?: ""))
            })
        mViewModel?.sortFinished?.observe(this, Observer<Boolean> {
            // The loading dialog closes on either result, but sort mode ends and the EmptyEvent is
            // posted only when the result is true; on false the user stays in sort mode.
            tipDialog.dismiss()
            if (it) {
                applySortMode(false)
                // 刷新表情包列表
                f.m.a.a.b(EmptyEvent::class.java).post(EmptyEvent())
            }
        })
    }


    override fun onBackPressed() {
        // In sort mode, Back only leaves sort mode instead of closing the page.
        if (viewBinder.pinMode) {
            applySortMode(false)
            return
        }
        super.onBackPressed()
    }

    override fun registerEvent() {
        tvSort.setOnClickListener {
            applySortMode(true)
        }
        tvSummit.setOnClickListener {
            // The dialog is shown before sortSets is called, and the sortFinished observer in
            // observerData dismisses it.
            tipDialog.show()
            mViewModel?.sortSets()
        }

        // 监听拖拽动作
        rvStickerSet.setOnItemMoveListener(object : f.b0.a.l.b {
            override fun a(viewHolder: RecyclerView.ViewHolder?) {
                return
            }

            override fun b(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                // Returns true in every case, including when the list or either position is
                // missing.
                val data: MutableList<IconVm> = mViewModel?.stickerSets?.value ?: return true

                val fromPos = srcHolder?.adapterPosition ?: return true
                val toPos = targetHolder?.adapterPosition ?: return true

                // Swaps the two entries in the view model's list itself; for example, fromPos 0
                // and toPos 1 exchange the first two sets.
                Collections.swap(data, fromPos, toPos)

                // 刷新数据更新到目标位置
                adapter.notifyItemMoved(fromPos, toPos)
                return true
            }

        })

        toolbarLeftIcon.setOnClickListener {
            // Mirrors onBackPressed, so the toolbar icon finishes the page only when sort mode is
            // off.
            if (viewBinder.pinMode) {
                applySortMode(false)
                return@setOnClickListener
            }
            finish()
        }
    }

    override fun observerEvent() {
    }

    override fun unregisterEvent() {
    }

    /**
     * 显示移除表情包对话框
     */
    private fun showDeleteIconDialog(icon: IconVm) {
        // Confirmation goes through the negative-button listener, which calls pinSet with this
        // icon and then dismisses the dialog.
        val dialog = CommonDialog.WarnBuilder(this)
            .withTitle("移除表情包")
            .withInfo("是否确认移除该表情包")
            .withNegativeListener(object : CommonDialog.ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    mViewModel?.pinSet(icon)
                    commonDialog.dismiss()
                }
            })
            .create()

        dialog.show()
    }
}
