/*
 * Handles a notification click that arrives through the Umeng channel activity: after the base
 * class processes the message, it logs, calls NotificationLauncher.navigate() and finishes itself.
 */
package com.u17173.ark_client_android.compoent.push

import android.content.Intent
import android.os.Bundle
import com.umeng.message.UmengNotifyClickActivity
import app.util.DebugLog as LogUtils
import app.navigation.page.MainRoute as NotificationLauncher

class CustomChannelPushActivity : UmengNotifyClickActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        LogUtils.d("CustomChannelPushActivity", "onMessage")
        NotificationLauncher.navigate()
        finish()
    }
}
