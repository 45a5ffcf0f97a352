/*
 * Hides the keyboard and closes the edit dialog without reading or applying its input.
 */
package com.u17173.ark_client_android.page.user.mine.person

import app.dialog.CommonDialog

class SummaryDialogListener : CommonDialog.ClickListener {
    override fun onClick(commonDialog: CommonDialog) {
        commonDialog.hideKeyboard()
        commonDialog.dismiss()
    }
}
