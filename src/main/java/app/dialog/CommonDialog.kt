/*
 * Builds an Android dialog with a title, a message, optional text input and two buttons, either as
 * a 320dp compact window or as a full-width bottom sheet. Callers configure a WarnBuilder or
 * EditBuilder, whose create() passes the gathered values to the constructor. The dialog then
 * inflates the chosen layout in onCreate, sizes the window and wires the views. Button clicks go
 * to ClickListener callbacks that receive the dialog itself, so a callback can read input and
 * decide whether to dismiss.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.u17173.ark_client_android.R

import com.qmuiteam.qmui.util.QMUIKeyboardHelper as KeyboardHelper

/**
 * compact selects both the window geometry in applyWindowLayout and the view type expected for
 * btNegative in bindContent; layoutId must contain tvTitle, tvInfo, btPositive and btNegative,
 * while etInfo is optional.
 */
class CommonDialog(
    private val compact: Boolean = true,
    ctx: Context,
    val title: String,
    val message: String,
    private val positiveListener: ClickListener?,
    private val negativeListener: ClickListener?,
    @LayoutRes private val layoutId: Int,
    val inputHint: String = "",
    val prefilledText: String = ""
) : Dialog(ctx) {
    /**
     * 获取输入框的文本
     */
    val input: String? get() = findViewById<EditText>(R.id.etInfo)?.text?.toString()

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        // Does nothing when the inflated layout has no etInfo view, because findViewById then
        // yields null.
        findViewById<EditText>(R.id.etInfo)?.let {
            KeyboardHelper.hideKeyboard(it)
        }
    }

    fun applyWindowLayout() {
        val lp = window?.attributes
        // Compact means 320dp wide and as tall as the content; otherwise the window is full width,
        // fixed at 570dp tall and anchored to the bottom with the BottomDialog animation.
        if (compact) {
            lp?.width = ScreenUtil.dp2px(320f)
            lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Writing the attributes back through window.attributes is what makes the window apply
            // the changed width and height.
            window?.attributes = lp
        } else {
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp?.height = ScreenUtil.dp2px(570f)
            window?.attributes = lp
            // Replaces the default dialog background, so only what the layout itself draws is
            // visible.
            window?.setBackgroundDrawableResource(R.color.transparent)
            window?.setGravity(Gravity.BOTTOM)
            window?.setWindowAnimations(R.style.BottomDialog)
        }
    }

    fun bindContent() {
        // These lookups are not null-safe, so a layout without tvTitle or tvInfo fails here when
        // the dialog is first shown.
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvInfo).text = message
        // 添加 input
        findViewById<EditText>(R.id.etInfo)?.hint = inputHint
        findViewById<EditText>(R.id.etInfo)?.let {
            // Requests the soft keyboard with a delay argument of 100 rather than immediately.
            KeyboardHelper.showKeyboard(it, 100)
        }
        // The prefill is applied only here, and onCreate runs once per dialog instance.
        findViewById<EditText>(R.id.etInfo)?.setText(prefilledText)
        // 按钮
        if (compact) {
            findViewById<QMUIRoundButton>(R.id.btNegative).setOnClickListener {
                // Listeners get this dialog rather than the clicked view; a null listener makes
                // its button a no-op, which is what an unset positive listener does.
                negativeListener?.onClick(this)
            }
            findViewById<QMUIRoundButton>(R.id.btPositive).setOnClickListener {
                positiveListener?.onClick(this)
            }
        } else {
            findViewById<ImageView>(R.id.btNegative).setOnClickListener {
                negativeListener?.onClick(this)
            }
            findViewById<QMUIRoundButton>(R.id.btPositive).setOnClickListener {
                positiveListener?.onClick(this)
            }
        }
        // 监听关闭回调
        setOnDismissListener {
            // Because the field is cleared on dismiss, input reads an empty string afterwards, so
            // listeners must read input before calling dismiss().
            findViewById<EditText>(R.id.etInfo)?.setText("")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come first, because bindContent looks up views that exist only after
        // the layout is inflated.
        setContentView(layoutId)
        applyWindowLayout()
        bindContent()
    }

    /**
     * Declared as a fun interface, so callers can pass a Kotlin lambda wherever a ClickListener is
     * expected.
     */
    fun interface ClickListener {
        fun onClick(dialog: CommonDialog)
    }

    /**
     * [T] 为 builder 的继承类
     */
    abstract class BaseBuilder<T : BaseBuilder<T>>(context: Context) {
        /**
         * T is the concrete subclass itself, so each with* call returns that subclass and
         * subclass-only methods can follow in the same chain; the private setters leave the with*
         * methods as the only way to change these fields.
         */
        var title: String = ""
            private set
        var info: String = ""
            private set
        var positiveListener: ClickListener? = null
            private set
        var negativeListener: ClickListener? = null
            private set

        // 默认的取消按钮：关闭对话框
        val dismissListener: ClickListener by lazy {
            // Both create() methods use this whenever no negative listener was set, so the
            // negative button closes the dialog by default; lazy builds it at most once per
            // builder.
            object : ClickListener {
                override fun onClick(commonDialog: CommonDialog) {
                    commonDialog.dismiss()
                }
            }
        }


        fun withInfo(info: String): T {
            this.info = info
            // This cast holds only because each subclass passes itself as T, as in EditBuilder
            // extending BaseBuilder<EditBuilder>.
            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        fun withNegativeListener(clickListener: ClickListener): T {
            negativeListener = clickListener
            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        @Suppress("MemberVisibilityCanPrivate")
        fun withPositiveListener(clickListener: ClickListener): T {
            positiveListener = clickListener
            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        fun withTitle(title: String): T {
            this.title = title
            @Suppress("UNCHECKED_CAST")
            return this as T
        }
    }

    class WarnBuilder(private val context: Context) : BaseBuilder<WarnBuilder>(context) {
        fun create(): CommonDialog {
            // Compact warn form: no input hint or prefill is passed, so both fall back to the
            // empty-string defaults.
            return CommonDialog(
                true,
                context,
                title,
                info,
                positiveListener,
                negativeListener ?: dismissListener,
                layoutId = R.layout.base_warn_dialog
            )
        }

    }

    class EditBuilder(private val context: Context) : BaseBuilder<EditBuilder>(context) {
        private var inputText: String = ""
        private var inputHint: String = ""
        fun create(): CommonDialog {
            // Full-width bottom form; inputHint and inputText follow the named layoutId
            // positionally, which works because each sits in its declared parameter position.
            return CommonDialog(
                false,
                context,
                title,
                info,
                positiveListener,
                negativeListener ?: dismissListener,
                layoutId = R.layout.base_edit_dialog,
                inputHint,
                inputText
            )
        }

        /**
         * Returns EditBuilder directly, so it mixes with inherited with* calls in any order, for
         * example withTitle(..).withInputText(..).
         */
        fun withInputText(text: String): EditBuilder {
            inputText = text
            return this
        }

        fun withInputHint(text: String): EditBuilder {
            inputHint = text
            return this
        }
    }
}
