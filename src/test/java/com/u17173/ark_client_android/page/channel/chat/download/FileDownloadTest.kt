/*
 * Runs FileDownloadActivity against the backend that ScreenTestSupport starts, once for a file
 * that exists and once for one that does not. The success case first uploads bytes to the CDN as a
 * multipart form post with a token from UploadTokenApi. It then starts the download and waits for
 * the open button, and the saved message-file row must point to a file with the same name and
 * bytes. The failure case expects an error toast and the start button shown again in place of the
 * open button.
 */
package com.u17173.ark_client_android.page.channel.chat.download

import android.Manifest
import android.content.Intent
import android.view.View
import app.api.UploadTokenApi
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.ScreenTestSupport
import com.u17173.ark_client_android.start.AppUnderTest
import com.u17173.ark_data.database.ArkDatabase
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FileDownloadTest {

    @Test
    fun downloadKeepsTheFileAndItsPath() {
        val backend = ScreenTestSupport.startApp("13900000201")
        // Storage permissions are granted up front so the download never stops to ask for them.
        shadowOf(ScreenTestSupport.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // A file on the CDN, uploaded as the app uploads attachments (Qiniu form upload with a token from the API).
        val bytes = ByteArray(100_000) { (it % 251).toByte() }
        // The upload token; orEmpty sends an empty form field if it is null.
        val token = RetrofitProvider.getInstance().retrofit.create(UploadTokenApi::class.java).getUploadToken().execute().body()!!.uptoken
        // The key must match the path in file_url below, because the download fetches cdnUrl
        // followed by that key.
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", token.orEmpty())
            .addFormDataPart("key", "ark/attachments/report.pdf")
            .addFormDataPart("file", "report.pdf", bytes.toRequestBody("application/pdf".toMediaType()))
            .build()
        // Posted to the backend's root URL. close() releases the response without checking it.
        OkHttpClient().newCall(Request.Builder().url(backend.url()).post(upload).build()).execute().close()

        // message_id goes in as a string extra, while the saved row is looked up by the number 42.
        val intent = Intent(ScreenTestSupport.app, FileDownloadActivity::class.java)
            .putExtra("message_id", "42")
            .putExtra("file_name", "report.pdf")
            .putExtra("file_url", backend.cdnUrl + "ark/attachments/report.pdf")
            .putExtra("file_size", bytes.size.toLong())
        val activity = Robolectric.buildActivity(FileDownloadActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btStartDownload).performClick()
        // a slow machine takes its time over the download's background thread and callbacks
        AppUnderTest.waitFor("the open button", 60_000) { activity.findViewById<View>(R.id.btOpenFile).visibility == View.VISIBLE }

        // The !! fails the test if no row was saved for the message.
        val row = runBlocking { ArkDatabase.instance.getMessageFileDao().findByMessageId(42) }!!
        val file = File(row.filePath)
        assertEquals("report.pdf", file.name)
        // Compares all 100,000 bytes, where each byte is its index mod 251, against the file on
        // disk.
        assertArrayEquals(bytes, file.readBytes())
    }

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
        // Any toast ends the wait, and its prefix is checked afterwards.
        AppUnderTest.waitFor("the error toast", 60_000) { ShadowToast.getTextOfLatestToast() != null }

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件下载失败"))
        // Back to the start button, to try again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btStartDownload).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btOpenFile).visibility)
    }
}
