package com.u17173.ark_client_android.page.channel.chat.download

import android.Manifest
import android.content.Intent
import android.view.View
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.page.ScreenTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FileDownloadErrorTest {

    @Test
    fun fileTheServerHasNotShowsTheError() {
        val backend = ScreenTestSupport.startApp("13900000301")
        shadowOf(ScreenTestSupport.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val intent = Intent(ScreenTestSupport.app, FileDownloadActivity::class.java)
            .putExtra("message_id", "43")
            .putExtra("file_name", "gone.zip")
            .putExtra("file_url", backend.cdnUrl + "ark/attachments/gone.zip")
        val activity = Robolectric.buildActivity(FileDownloadActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btStartDownload).performClick()
        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() != null }

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件下载失败"))
        // Back to the start button, to try again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btStartDownload).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btOpenFile).visibility)
    }
}
