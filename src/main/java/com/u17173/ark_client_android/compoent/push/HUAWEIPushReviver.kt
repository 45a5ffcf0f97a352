/*
 * Huawei push receiver that only logs the token from both onToken overloads after the base class
 * handles it; a null token is logged as fixed placeholder text.
 */
package com.u17173.ark_client_android.compoent.push

import android.content.Context
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import app.util.DebugLog as LogUtils

class HUAWEIPushReviver : PushReceiver() {
    override fun onToken(context: Context?, token: String?) {
        super.onToken(context, token)
        LogUtils.d("HUAWEIPushReviver", token ?: "无法获取")
    }

    override fun onToken(context: Context?, token: String?, bundle: Bundle?) {
        super.onToken(context, token, bundle)
        LogUtils.d("HUAWEIPushReviver", token ?: "无法获取")
    }
}
