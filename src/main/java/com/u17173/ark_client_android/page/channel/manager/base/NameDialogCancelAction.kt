/*
 * Closes the name edit dialog after hiding its keyboard, without saving the input.
 */
package com.u17173.ark_client_android.page.channel.manager.base

import app.dialog.CommonDialog

class NameDialogCancelAction : CommonDialog.ClickListener {
    override fun onClick(commonDialog: CommonDialog) {
        commonDialog.hideKeyboard()
        commonDialog.dismiss()
    }
}
