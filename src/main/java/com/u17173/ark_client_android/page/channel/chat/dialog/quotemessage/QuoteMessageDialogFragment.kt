/*
 * Full-screen dialog that shows the quote-message layout with no view model and closes itself when
 * its root view is tapped.
 */
package com.u17173.ark_client_android.page.channel.chat.dialog.quotemessage

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_client_android.R
import f.k.a.h_2

class QuoteMessageDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.channel_chat_dialog_quote_message
    }

    /**
     * With no view model, observerData and observerEvent have nothing to watch and stay empty.
     */
    override fun getViewModel(): BaseViewModel? = null

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    override fun initView() {
        val immersionBar = h_2.h0(this)
        immersionBar.b0(true)
        immersionBar.C()
    }

    override fun initDialog() {
        dialog?.window?.let {
            // Let the dialog fill the whole screen
            val attributes = it.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            // The changed params are assigned back to the window, because editing the returned
            // copy alone does not apply them.
            it.attributes = attributes
        }
    }

    override fun observerData() {
    }

    override fun registerEvent() {
        // Before the view exists, view is null and no listener is set; afterwards a tap anywhere
        // on the root dismisses.
        view?.setOnClickListener {
            dismiss()
        }
    }

    override fun unregisterEvent() {
        // Hands the same fragment to h_2.f that initView passed to h_2.h0.
        h_2.f(this)
    }

    override fun observerEvent() {
    }

    /**
     * Only delegates to the base class.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
