/*
 * Radio-style view that draws a filled circle in a color read from XML, adds a white inner ring
 * when checked, and uses a light grey fill when the color is white. A click only moves it from
 * unchecked to checked. Every state change goes to one
 * CircleColorRadioGroup.CheckedChangeListener, which the group uses to uncheck the other buttons.
 * Center, radius and paint are created on first draw and shared by the four draw methods, each of
 * which sets color and style before drawing.
 */
package com.u17173.ark_client_android.compoent.radio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.SoundEffectConstants
import android.view.View
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R

/**
 * 圆形颜色按钮，选中时加白色外圈；
 */
class CircleColorRadioButton(context: Context, attrs: AttributeSet) : View(context, attrs) {
    // 圆形颜色
    var circleColor: Int = 0
        private set
    // 选中状态
    private var checked: Boolean = false
    // 选中状态监听器
    private var listener: CircleColorRadioGroup.CheckedChangeListener? = null

    // 当前正在通知监听器
    private var notifying: Boolean = false

    /**
     * Center and radius are taken from the size at first access, normally the first onDraw, and
     * are not recomputed on a later resize; a 120px-wide view gets radius 60.
     */
    private val centerLazy = lazy { PointF(width * 0.5f, height * 0.5f) }
    private val centerPointF by centerLazy

    private val radiusLazy = lazy { width * 0.5f }
    private val radius by radiusLazy

    private val paintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            isDither = true
        }
    }
    private val paint by paintLazy

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleColorRadioButton)
        // Attribute index 0 is the circle color, falling back to a color resource; index 1 is the
        // initial checked flag.
        circleColor = array.getColor(0, ResourcesUtil.getColor(R.color.base_text_1_color))
        checked = array.getBoolean(1, false)
        setChecked(checked)
        array.recycle()
        //view触摸回调
        isClickable = true
    }

    fun drawCheckedColor(canvas: Canvas?) {
        paint.color = circleColor
        paint.style = Paint.Style.FILL

        canvas?.drawCircle(centerPointF.x, centerPointF.y, radius, paint)

        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        // The stroke is centered on the circle at radius minus 3dp; at 2x density with radius
        // 60px, the 6px ring covers 51 to 57px and leaves a 3px colored rim outside it.
        paint.strokeWidth = ScreenUtil.dp2px(3f).toFloat()
        canvas?.drawCircle(centerPointF.x, centerPointF.y, radius - ScreenUtil.dp2px(3f), paint)
    }

    fun drawCheckedDefault(canvas: Canvas?) {
        paint.setARGB(255, 234, 238, 241)
        paint.style = Paint.Style.FILL

        canvas?.drawCircle(centerPointF.x, centerPointF.y, radius, paint)

        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ScreenUtil.dp2px(3f).toFloat()
        canvas?.drawCircle(centerPointF.x, centerPointF.y, radius - ScreenUtil.dp2px(3f), paint)
    }

    fun drawUncheckedColor(canvas: Canvas?) {
        paint.color = circleColor
        paint.style = Paint.Style.FILL
        canvas?.drawCircle(centerPointF.x, centerPointF.y, radius, paint)
    }

    fun drawUncheckedDefault(canvas: Canvas?) {
        //未选中
        paint.setARGB(255, 234, 238, 241)
        paint.style = Paint.Style.FILL
        canvas?.drawCircle(centerPointF.x, centerPointF.y, radius, paint)
        paint.color = Color.WHITE
        // Paint is still in FILL here, so this draws a solid white disc 4dp smaller, leaving a 4dp
        // grey border.
        canvas?.drawCircle(centerPointF.x, centerPointF.y, radius - ScreenUtil.dp2px(4f), paint)
    }

    /**
     * 是否选中
     */
    fun isChecked(): Boolean = checked

    /**
     * 切换状态
     */
    fun toggle() {
        // A checked button is never unchecked here, so repeated clicks keep it selected; only
        // setChecked(false) clears it.
        if (!checked) {
            setChecked(!checked)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        //纯白
        if (circleColor == -1) {
            if (checked) {
                drawCheckedDefault(canvas)
            } else {
                drawUncheckedDefault(canvas)
            }
        } else {//其他有颜色
            if (checked) {
                drawCheckedColor(canvas)
            } else {
                drawUncheckedColor(canvas)
            }
        }
    }

    override fun performClick(): Boolean {
        // The state changes before super.performClick, so click listeners already see the new
        // value. View plays the click sound itself only when an OnClickListener handled the click,
        // which is why the sound is played here otherwise.
        toggle()
        val handled = super.performClick()
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK)
        }
        return handled
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    fun setOnCheckedChangeListener(listener: CircleColorRadioGroup.CheckedChangeListener?) {
        this.listener = listener
    }

    /**
     * 设置选中状态
     * @param check 是否选择
     */
    fun setChecked(check: Boolean) {
        if (checked != check) {
            checked = check //设置不同的选中状态
            invalidate()

            // A call made from inside the listener still updates and redraws, but does not notify
            // a second time.
            if (notifying) {
                return
            }

            notifying = true
            listener?.onButtonChecked(this)

            notifying = false
        }
    }
}
