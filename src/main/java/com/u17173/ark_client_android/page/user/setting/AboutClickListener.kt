/*
 * Opens the About page through AboutRouter whenever the attached view is clicked.
 */
package com.u17173.ark_client_android.page.user.setting

import android.view.View
import app.navigation.page.AboutRouter

object AboutClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        AboutRouter.openAbout()
    }
}
