/*
 * Shows a bottom-anchored dialog with title and URL fields and hands a validated pair to callback.
 * setTitleAndUrl stores optional initial values, and onCreate then inflates server_link_add, sizes
 * the window and copies those values into the fields. The positive button checks the input before
 * invoking callback and dismissing.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R

import app.util.ToastUtils

class LinkAddDialog(context: Context, val callback: (String, String) -> Unit) :
    Dialog(context) {
    /**
     * These hold only the initial values; they are copied into the fields in onCreate and are
     * never updated from user edits.
     */
    private var title = ""
    private var url = ""

    fun applyWindowLayout() {
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.height = ScreenUtil.dp2px(570f)
        // Assigning the attributes object back to the window makes it apply the width and height
        // changed in place above.
        window?.attributes = window?.attributes
        window?.setBackgroundDrawableResource(R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog)
    }

    fun bindButtons() {
        findViewById<QMUIRoundButton>(R.id.btPositive).setOnClickListener {
            val title = findViewById<EditText>(R.id.etTitle).text?.toString()
            val url = findViewById<EditText>(R.id.etUrl).text?.toString()
            // TextUtils.isEmpty is true for null as well as for empty text, so title and url are
            // both non-null past these checks, which is why title!! below cannot throw.
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showMessage("标题不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showMessage("链接不能为空")
                return@setOnClickListener
            }
            // Length counts UTF-16 chars: a 16-character title passes, while a 17-character one is
            // rejected with a toast and the dialog stays open.
            if (title!!.length > 16) {
                ToastUtils.showMessage("标题不能超过16个字")
                return@setOnClickListener
            }
            // callback runs before dismiss(), with the title first and the URL second.
            callback.invoke(title, url ?: "")
            dismiss()
        }
        findViewById<ImageView>(R.id.btNegative).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Must be called before the dialog is first shown, because the values reach the fields only in
     * onCreate.
     */
    fun setTitleAndUrl(title: String, url: String) {
        this.title = title
        this.url = url
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.server_link_add)
        applyWindowLayout()
        bindButtons()
        findViewById<EditText>(R.id.etTitle).setText(title)
        findViewById<EditText>(R.id.etUrl).setText(url)
    }

}
