/*
 * Opens InviteActivity for a newly created server whose owner has just been renamed. It checks the
 * poster's title, invite code and shortened nickname, then reads the QR bitmap back with ZXing and
 * compares it with the backend's /i/ link for the code.
 */
package com.u17173.ark_client_android.page.server.invite

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import app.data.ServiceHub
import app.data.UserSession
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import com.u17173.ark_data.model.PostServer
import com.u17173.ark_data.model.UpdateUserInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InviteActivityTest {

    @Test
    fun posterQrCodeDecodesToTheInviteLink() {
        // startApp returns the backend, which is used here to build the expected invite URL.
        val backend = ScreenTestSupport.startApp("13900000401")
        val servers = ServiceHub.instanceHolder.serverRepository
        val server = runBlocking { servers.createServer(PostServer(title = "Poster server")) }
        val code = runBlocking { servers.getInviteCode(server.id!!) }.inviteCode!!
        // The name is exactly 20 characters. The poster line keeps the first 16, "A name of
        // twenty", and then adds "...".
        val name = "A name of twenty chr"
        // The renamed user returned by the backend is stored in UserSession, so the session holds
        // the full 20-character name.
        UserSession.saveUser(runBlocking { ServiceHub.instance.userRepository.updateUserInfo(UpdateUserInfo(username = name)) })

        val intent = Intent(ScreenTestSupport.app, InviteActivity::class.java).putExtra("server_id_param", server.id)
        val activity = Robolectric.buildActivity(InviteActivity::class.java, intent).setup().get()
        val qr = activity.findViewById<ImageView>(R.id.ivQRCode)
        // The QR bitmap is set after the page has loaded, so the drawable is polled for.
        waitFor("the QR code") { qr.drawable != null }

        assertEquals("Poster server", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(code, activity.findViewById<TextView>(R.id.tvSignal).text.toString())
        assertEquals(backend.url("/i/$code"), decode((qr.drawable as BitmapDrawable).bitmap))
        // the poster shortens the name, the session keeps it whole
        assertEquals("A name of twenty... 邀请你加入:", activity.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertEquals(name, UserSession.getUser()!!.username)
    }

    /**
     * Decodes a QR code from a bitmap. getPixels fills one ARGB int per pixel, with the row stride
     * equal to the width. RGBLuminanceSource turns these into grey values and HybridBinarizer
     * turns those into black and white. QRCodeReader throws if it finds no code, which fails the
     * test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
