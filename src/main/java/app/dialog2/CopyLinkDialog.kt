/*
 * Centered dialog that offers to copy the URL string resource to the clipboard. Copying dismisses
 * it and then shows a confirmation toast. Cancel only dismisses.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import app.util.ClipboardUtils
import app.util.ToastUtils

/**
 * 复制jg的pc端地址
 */
class CopyLinkDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_dialog_jg_pc)
        // Runs after setContentView, so the window already holds the inflated layout when it is
        // resized.
        setupWindow()
        bindButtons()
    }

    private fun bindButtons() {
        findViewById<QMUIRoundButton>(R.id.btCancel).setOnClickListener {
            dismiss()
        }
        findViewById<QMUIRoundButton>(R.id.btCopy).setOnClickListener {
            // The text comes from R.string.jg_pc_url, resolved through the dialog's context.
            ClipboardUtils.get().copy(context.getString(R.string.jg_pc_url))
            this.dismiss()
            ToastUtils.showMessage("链接已复制")
        }
    }

    private fun setupWindow() {
        val params = window?.attributes

        // Full width and content height. These take effect only once the params are assigned back
        // to the window.
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        window?.setGravity(Gravity.CENTER)
    }
}
