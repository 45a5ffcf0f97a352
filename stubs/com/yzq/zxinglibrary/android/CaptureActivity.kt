// Stands in for zxinglibrary's scan page (com.yzq.zxinglibrary.android.CaptureActivity, yuzhiqiang1993/zxing, on no
// registry reached here). There is no camera scanner here: the page hands back the text it is given to "scan"
// (scannedText, as the library's result extra codedContent, with RESULT_OK) and closes; with none given it closes
// with RESULT_CANCELED, as a scan left without reading a code does.
package com.yzq.zxinglibrary.android

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class CaptureActivity : AppCompatActivity() {

    companion object {
        /** The text that the next scan reads; taken by that scan. */
        @JvmStatic
        var scannedText: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = scannedText
        scannedText = null
        if (text != null) {
            setResult(RESULT_OK, Intent().putExtra("codedContent", text))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
