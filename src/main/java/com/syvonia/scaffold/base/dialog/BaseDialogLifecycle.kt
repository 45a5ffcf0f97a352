/*
 * Extends the view lifecycle contract with an initDialog step for dialogs.
 */
package com.syvonia.scaffold.base.dialog

import com.syvonia.scaffold.mvvm.BaseViewLifecycle

interface BaseDialogLifecycle<ViewModel> : BaseViewLifecycle<ViewModel> {

    fun initDialog()

}
