/*
 * Opens a WeChat mini program through the WeChat OpenSDK, building a launch request from the
 * link's mini program id, path and type and sending it.
 */
package app.net

import android.content.Context
import app.util.DebugLog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.u17173.ark_data.model.MinAppLink
import java.lang.ref.WeakReference

object MiniAppLauncher {

    fun launchMiniProgram(context: WeakReference<Context>, link: MinAppLink?) {
        // Nothing is sent when the link is null or the context has already been garbage collected.
        if (link == null) return
        val ctx = context.get() ?: return
        val wxApi = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req().apply {
            userName = link.minappId
            path = link.path
            // 0: release, 2: preview, 1: test for any other type
            miniprogramType = when (link.minappType) {
                "MINIPROGRAM_TYPE_RELEASE" -> 0
                "MINIPROGRAM_TYPE_PREVIEW" -> 2
                else -> 1
            }
        }
        DebugLog.log("MinAppTurnUtil", "MinAppTurnUtil")
        wxApi.sendReq(req)
    }
}
