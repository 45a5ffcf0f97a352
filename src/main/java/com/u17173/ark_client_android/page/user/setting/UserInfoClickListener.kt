/*
 * Opens the personal profile page through MinePersonRoute whenever the attached view is clicked.
 */
package com.u17173.ark_client_android.page.user.setting

import android.view.View
import app.navigation.page.MinePersonRoute

object UserInfoClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        MinePersonRoute.navigate()
    }
}
