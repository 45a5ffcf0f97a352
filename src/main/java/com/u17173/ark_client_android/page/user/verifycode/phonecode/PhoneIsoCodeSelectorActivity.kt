/*
 * Shows a list of country or region phone codes and returns the chosen one to the caller. A list
 * bundled in the app's assets is read and parsed off the main thread, then handed to
 * PhoneCodeAdapter on the main thread. A tap sets the result and closes the screen. If reading or
 * parsing fails, the error is printed and reported and no adapter is set, so the list stays blank.
 */
package com.u17173.ark_client_android.page.user.verifycode.phonecode

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.ErrorReporter
import com.google.gson.reflect.TypeToken
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.user.verifycode.VerifyCodeActivity
import com.u17173.ark_data.model.PhoneIsoCode
import kotlinx.android.synthetic.main.user_activity_phone_iso_code_selector.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

class PhoneIsoCodeSelectorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_phone_iso_code_selector)
        toolbarLeftIcon.setOnClickListener { finish() }
        toolbarTitle.text = "选择国家/地区"
        // The asset read and JSON parse block, so they run on IO. lifecycleScope cancels the work
        // if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val output = ByteArrayOutputStream()
                assets.open("phone_iso_code.json").use { input ->
                    val buffer = ByteArray(1024 * 4)
                    // Copies in 4 KB chunks until read returns -1 at end of stream. A 10 KB file
                    // takes reads of 4096, 4096, 2048 and then -1.
                    var count = input.read(buffer)
                    while (count != -1) {
                        output.write(buffer, 0, count)
                        count = input.read(buffer)
                    }
                }
                // Decodes all the bytes at once, after every chunk is collected, so a multi-byte
                // UTF-8 character split across two chunks still decodes correctly.
                val jsonData = output.toByteArray().toString(Charsets.UTF_8)
                val gson = RetrofitProvider.instance.gson
                val data =
                    gson.fromJson<List<PhoneIsoCode>>(jsonData, PhoneIsoCodeListType().type)
                // Views may only be touched on the main thread.
                withContext(Dispatchers.Main) {
                    rvPhoneCode.adapter = PhoneCodeAdapter(this@PhoneIsoCodeSelectorActivity, data) {
                        val intent = Intent(this@PhoneIsoCodeSelectorActivity, VerifyCodeActivity::class.java).apply {
                            // The caller reads the extras "value" and "code". The code is sent as
                            // a String, not as its numeric type.
                            putExtra("value", it.value)
                            putExtra("code", it.telCode.toString())
                        }
                        // Only a caller that started this screen for a result receives the intent.
                        // The VerifyCodeActivity class set on it starts nothing here.
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    rvPhoneCode.layoutManager =
                        LinearLayoutManager(this@PhoneIsoCodeSelectorActivity, RecyclerView.VERTICAL, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.report(e)
            }
        }
    }

    /**
     * Gson needs a TypeToken subclass so that the List element type survives erasure. Without it
     * the items would parse as generic maps.
     */
    class PhoneIsoCodeListType : TypeToken<List<PhoneIsoCode>>()

}
