/*
 * Draws finger strokes over an image. Touch events build a Path that is stroked into an offscreen
 * bitmap the size of the view, and onDraw copies that bitmap onto the view. Each finished stroke
 * is saved as a DrawStep with its width and color, so undo can clear the bitmap and onDraw can
 * replay the remaining steps. The bitmap is created once the view has a nonzero measured size, and
 * it is recycled on detach. drawOverlayInto scales the strokes onto another bitmap.
 */
package com.u17173.ark_client_android.compoent.imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView
import app.util.DebugLog

class PaintPhotoView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    /**
     * A saved stroke: its own copy of the path, plus the width and color used to replay it.
     */
    data class DrawStep(val path: Path, val size: Float, val color: Int)

    /**
     * 重新绘制的标志
     */
    private var needsRedraw = false
    /**
     * 画布 和 画笔
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * Created lazily, so it reads strokeSize and color on first use. startStroke and onDraw
     * overwrite both values before drawing.
     */
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            isDither = true
            strokeWidth = strokeSize
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = this@PaintPhotoView.color
        }
    }

    private val mTouchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }
    private var strokeSize = 20f
    private var color: Int = Color.BLACK
    /**
     * Reused for the stroke in progress and reset on each ACTION_DOWN.
     */
    private val path = Path()
    private val pathList by lazy { mutableListOf<DrawStep>() }
    private var currentStep: DrawStep? = null

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val dispatchTouchEvent = super.dispatchTouchEvent(event)
        return dispatchTouchEvent
    }

    /**
     * 初始化
     */
    fun initBitmapCanvas() {
        // Before layout the measured size is zero, so bitmap creation waits for onMeasure or
        // attach.
        if (measuredHeight == 0 || measuredWidth == 0) {
            return
        }
        bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!)
    }

    /**
     * 开始作画
     */
    fun startStroke(event: MotionEvent) {
        paint.color = color
        paint.strokeWidth = strokeSize
        path.reset()
        path.moveTo(event.x, event.y)
    }

    /**
     * 结束作画
     */
    fun finishStroke(event: MotionEvent) {
        // Copies path because the shared path is reset when the next stroke starts.
        currentStep = DrawStep(Path(path), strokeSize, color)
        pathList.add(currentStep!!)
    }

    /**
     * 添加作画坐标点
     */
    fun addStrokePoint(event: MotionEvent) {
        path.lineTo(event.x, event.y)

        // The whole path so far is stroked onto the bitmap at every move, not only the newest
        // segment.
        canvas?.drawPath(path, paint)
        invalidate()
    }

    /**
     * 是否有未撤销的图形
     */
    fun hasSteps(): Boolean {
        return pathList.isNotEmpty()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bitmap == null) initBitmapCanvas()
    }

    /**
     * Free resources
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The step list is cleared together with the recycled bitmap, so strokes are not kept
        // across a detach.
        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap!!.recycle()
            pathList.clear()
        }
        bitmap = null
        canvas = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        bitmap?.run {
            canvas?.drawBitmap(this, 0f, 0f, null)
        }
        // Replays each step with its own color and width, then draws the rebuilt bitmap again so
        // this frame shows it.
        if (needsRedraw) {
            pathList.forEach { step ->
                DebugLog.d("PaintPhotoView", "$step")
                paint.color = step.color
                paint.strokeWidth = step.size
                this.canvas?.drawPath(step.path, paint)
            }
            bitmap?.run {
                canvas?.drawBitmap(this, 0f, 0f, null)
            }
            needsRedraw = false
        }
    }

    /**
     * 测量控件的宽高
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        println("width = $measuredWidth     height = $measuredHeight")
        if (bitmap == null) initBitmapCanvas()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // Masking removes the pointer index bits, and a null event goes to the superclass. Other
        // actions are consumed but ignored.
        when (event?.action?.and(MotionEvent.ACTION_MASK) ?: return super.onTouchEvent(event)) {
            MotionEvent.ACTION_DOWN -> {
                performClick()
                startStroke(event)
            }
            MotionEvent.ACTION_MOVE -> {
                addStrokePoint(event)
            }
            MotionEvent.ACTION_UP -> {
                finishStroke(event)
            }
        }

        // Always consumes the event, so the move and up events of the gesture keep arriving here.
        return true
    }

    // 绘制出另一张bitmap
    fun drawOverlayInto(bitmap: Bitmap): Bitmap? {
        val origin = this.bitmap ?: return null
        val ow = origin.width
        val oh = origin.height
        val xfm = Matrix()

        // For example, a 360x640 stroke bitmap drawn into a 1080x1920 bitmap gives scaleX = scaleY
        // = 3.
        val scaleX = bitmap.width.toFloat() / ow
        val scaleY = bitmap.height.toFloat() / oh

        xfm.postScale(scaleX, scaleY)

        // Draws onto the passed bitmap itself, so that bitmap must be mutable. The same object is
        // returned.
        val canvas = Canvas(bitmap)
        canvas.save()
        canvas.drawBitmap(origin, xfm, null)
        canvas.restore()
        return bitmap
    }

    /**
     * 将点击事件往上传
     */
    override fun performClick(): Boolean {
        return super.performClick()
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun setSize(size: Int) {
        this.strokeSize = size.toFloat()
    }

    /**
     * 撤销一步
     */
    fun undo() {
        if (pathList.isEmpty()) return
        pathList.removeAt(pathList.size - 1)
        // Clears every pixel to transparent. The strokes come back only from pathList on the next
        // onDraw.
        this.canvas?.drawColor(0x00000000, PorterDuff.Mode.CLEAR)
        invalidate()
        needsRedraw = true
    }
}
