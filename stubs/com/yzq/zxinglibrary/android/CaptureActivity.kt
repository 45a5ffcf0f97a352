// Stands in for zxinglibrary's scan page (com.yzq.zxinglibrary.android.CaptureActivity, yuzhiqiang1993/zxing, on no
// registry reached here). There is no camera scanner here: the page closes at once with RESULT_CANCELED.
package com.yzq.zxinglibrary.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class CaptureActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
