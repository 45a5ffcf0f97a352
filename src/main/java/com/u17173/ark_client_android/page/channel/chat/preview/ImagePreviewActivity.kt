/*
 * Shows the image preview screen, reached through the router path below. It inflates its layout,
 * and the picture's URL, name and size are read from the launching intent on first access.
 */
package com.u17173.ark_client_android.page.channel.chat.preview

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.u17173.ark_client_android.R

import java.text.DecimalFormat

@Route(path = "/page/channel/preview")
class ImagePreviewActivity : AppCompatActivity() {
    private val picUrl by lazy { intent.getStringExtra("pic_url_params") }
    private val picName by lazy { intent.getStringExtra("pic_name") }
    /**
     * A missing size extra reads as 0.
     */
    private val picSize by lazy { intent.getLongExtra("pic_size", 0) }
    /**
     * The pattern multiplies by 100 and shows up to two fraction digits with a percent sign, so
     * 0.1234 becomes 12.34%.
     */
    val percentFormat: DecimalFormat by lazy {
        DecimalFormat(".##%")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.channel_chat_activity_image_preview)

    }
}
