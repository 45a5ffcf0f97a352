/*
 * Shows a dialog 300 dp wide, with its height fitted to its content, whose positive button opens
 * the system notification settings and then closes the dialog. It uses no view model, and its
 * data, event and unregister hooks do nothing.
 */
package com.u17173.ark_client_android.page.channel.chat.dialog

import android.view.WindowManager
import com.syvonia.scaffold.base.dialog.BaseDialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R
import app.push.PushUtil
import java.lang.ref.WeakReference

class NotificationDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun initDialog() {
        // Sizing is skipped when there is no dialog or window.
        dialog?.window?.let {
            val layoutParams = it.attributes
            // dp2px turns the 300 dp width into pixels for the screen density.
            layoutParams.width = ScreenUtil.dp2px(300f)
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
    }

    override fun initView() {

    }

    override fun registerEvent() {
        requireView().findViewById<QMUIRoundButton>(R.id.btPositive).setOnClickListener {
            // The context is handed over only as a weak reference, and the dialog is dismissed
            // right after the settings request.
            PushUtil.openNotificationSettings(WeakReference(requireContext()))
            dismiss()
        }
    }

    override fun observerData() {

    }

    override fun getViewModel(): BaseViewModel? = null


    override fun observerEvent() {

    }

    override fun getLayoutId(): Int {
        return R.layout.ask_notification_dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun unregisterEvent() {
    }
}
