/*
 * Fetches the invite code and server details for one server and publishes them together for the
 * invite screen. onStart and onRetry both rerun onLoadData, which reports progress through
 * viewState codes and posts shareInfo only when both requests succeed.
 */
package com.u17173.ark_client_android.page.server.invite

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.net.ErrorReporter
import app.net.ImageUrls
import app.qrcode.QrCodeUtil
import app.remote.api.ServerApi
import com.syvonia.scaffold.mvvm.state.BaseStateViewModel
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_data.vm.ShareInviteServerInfo
import kotlinx.coroutines.launch

class InviteViewModel(private val mService: ServerApi, private val serverId: String) : BaseStateViewModel() {
    val shareInfo: MutableLiveData<ShareInviteServerInfo> = MutableLiveData()
    private var qrBitmap: Bitmap? = null
    private var inviteCode: String? = null

    override fun onRetry() {
        onLoadData()
    }

    override fun onStart() {
        onLoadData()
    }

    override fun onLoadData() {
        // 1: loading, 2: complete, 3: fail
        viewState.postValue(1)

        viewModelScope.launch {
            try {
                // The two requests run one after the other. A failure in either posts 3 and
                // reports the error, and no shareInfo is sent.
                val inviteCodeVm = mService.getInviteCode(serverId)
                // A null code is encoded as the link for an empty string. The QR image is 68 dp
                // square.
                qrBitmap = QrCodeUtil.encodeQrCode(ImageUrls.buildInviteLink(inviteCodeVm.inviteCode
                    ?: ""), ScreenUtil.dp2px(68f), ScreenUtil.dp2px(68f))
                inviteCode = inviteCodeVm.inviteCode ?: ""
                val serverVm = mService.getServerById(serverId)
                // Completion is posted before shareInfo.
                viewState.postValue(2)
                shareInfo.postValue(ShareInviteServerInfo(serverVm, inviteCodeVm.inviteCode
                    ?: "", qrBitmap))
            } catch (e: Exception) {
                viewState.postValue(3)
                ErrorReporter.report(e)
            }
        }
    }
}
