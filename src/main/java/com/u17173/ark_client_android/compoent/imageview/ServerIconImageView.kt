/*
 * Draws the view's image as a bitmap-shader fill of a rounded-square outline made of four mirrored
 * cubic curves, with up to two title characters centered on top. Setting a drawable or URI runs
 * updateShader, which turns the drawable into a bitmap through getBitmap, installs it as the
 * shader of paint and sets needsUpdate. onDraw then rebuilds the shader matrix through
 * updateMatrix and computeScaleMatrix whenever the size, scale type or bitmap changed, before
 * drawQuadrants fills the outline. onMeasure makes the view square unless both dimensions are
 * exact.
 */
package com.u17173.ark_client_android.compoent.imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R

import kotlin.math.max
import kotlin.math.min

/**
 * The constructor takes a non-null AttributeSet, so creating the view from code needs an attribute
 * set as well.
 */
class ServerIconImageView constructor(
        context: Context, attrs: AttributeSet
) : AppCompatImageView(context, attrs) {
    private val TAG = "ServerIconImageView"
    /**
     * Compared with scaleType in onDraw; a difference triggers updateMatrix and then this field
     * takes the new value.
     */
    private var currentScaleType = ImageView.ScaleType.FIT_END
    private val bitmapConfig = Bitmap.Config.ARGB_8888
    /**
     * Set together with bitmapShader by updateShader; onDraw draws nothing while either is null.
     */
    private var bitmap: Bitmap? = null
    private var bitmapShader: BitmapShader? = null
    /**
     * Size last used to build the matrix, compared with width and height in onDraw; both stay 0
     * until the first draw with a bitmap.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private var borderWidth = ScreenUtil.dp2px(2f).toFloat()
    private val contentBorderWidth = ScreenUtil.dp2px(1.6f)
    /**
     * Set when a new bitmap arrives, so the next onDraw rebuilds the matrix even if size and scale
     * type are unchanged; updateMatrix clears it.
     */
    private var needsUpdate = false
    /**
     * An empty title means no text is drawn.
     */
    private var title = ""
    private val bgColors by lazy {
        listOf(
                R.color.server_icon_color_1,
                R.color.server_icon_color_2,
                R.color.server_icon_color_3
        )
    }
    /**
     * Fill paint that receives the bitmap shader, so filling the path paints the image clipped to
     * the outline.
     */
    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.FILL
    }
    /**
     * Center alignment makes the x passed to drawText the horizontal middle of the text.
     */
    private val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = ResourcesUtil.getColor(R.color.base_white)
            this.textSize = ResourcesUtil.getDimens(R.dimen.base_text_size_14dp)
            this.textAlign = Paint.Align.CENTER
            this.isFakeBoldText = true
        }
    }
    private val contentBorderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        color = Color.parseColor("#bdd2e7")
    }
    private var couldDrawBorder = true
    /**
     * Read on each access, so these values follow later changes to viewWidth or viewHeight.
     */
    private val showBitmapWidth: Float get() = viewWidth.toFloat()
    private val showBitmapHeight: Float get() = viewHeight.toFloat()
    /**
     * Sign pairs that mirror the first-quadrant points across the axes, giving the four quarters
     * of the outline.
     */
    private val quadrants by lazy {
        arrayOf(
                1 to 1,
                1 to -1,
                -1 to 1,
                -1 to -1
        )
    }
    /**
     * Recomputed on each read, which happens inside drawQuadrants after onDraw has set
     * viewWidth.
     */
    private val startBitmapPoints get() = computePoints(viewWidth.toFloat())
    private val startBorderPoints by lazy { computePoints(viewWidth - borderWidth * 2) }
    private val mMatrix by lazy { Matrix() }
    private val mRectF by lazy { RectF() }

    /**
     * Returns one quarter's curve points relative to the center for the given size: a start on one
     * axis at half the size, two control points at 0.4 and 0.5 of it, and an end on the other
     * axis. For size 100: (0,50), (40,50), (50,40), (50,0). mapTo reads each lazy value at once.
     */
    private fun computePoints(size: Float): Array<PointF> {
        return listOf(
                lazy { PointF(0f, size * 0.5f) },
                lazy { PointF(size * 0.4f, size * 0.5f) },
                lazy { PointF(size * 0.5f, size * 0.4f) },
                lazy { PointF(size * 0.5f, 0f) }
        ).mapTo(mutableListOf()) {
            it.value
        }.toTypedArray()
    }

    // Mirrors the first-quadrant points into the quadrant given by the x/y signs
    private fun scalePoints(src: Array<PointF>, x: Int, y: Int) = Array(4) { PointF() }.apply { src.forEachIndexed { i, p -> this[i].x = p.x * x; this[i].y = p.y * y } }

    private val pointPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            strokeWidth = 20f
            color = Color.BLACK
        }
    }

    private val path = Path()

    /**
     * Draws nothing until the view has a size and a bitmap, so the title also stays hidden while
     * no image is set.
     */
    override fun onDraw(canvas: Canvas?) {
        if (width <= 0 || height <= 0 || bitmap == null || bitmapShader == null) {
            return
        }

        // viewWidth and viewHeight must be updated before updateMatrix, because showBitmapWidth
        // and showBitmapHeight read them during computeScaleMatrix.
        if (viewWidth != width
                || viewHeight != height
                || currentScaleType != scaleType
                || needsUpdate) {
            viewWidth = width
            viewHeight = height
            this.currentScaleType = scaleType
            updateMatrix()
        }
        drawQuadrants(canvas)

        if (title.isNotEmpty())
            drawTitle(canvas)
    }

    /**
     * Builds the outline around the point viewWidth / 2, used for both x and y. Each quarter adds
     * the cubic curve as one contour and a start-center-end triangle as another, and filling both
     * covers the whole quarter. For viewWidth 100, the first quarter curves from (50,100) through
     * controls (90,100) and (100,90) to (100,50).
     */
    private fun drawQuadrants(canvas: Canvas?) {
        Log.d(TAG, mRectF.toString())
        with(viewWidth / 2f) {
            // The path object is reused, so it is reset on each draw; its points depend on
            // viewWidth.
            path.reset()
            quadrants.forEach {
                val mp = scalePoints(startBitmapPoints, it.first, it.second)
                path.moveTo(mp[0].x + this, mp[0].y + this)
                path.cubicTo(mp[1].x + this, mp[1].y + this, mp[2].x + this, mp[2].y + this, mp[3].x + this, mp[3].y + this)
                path.moveTo(mp[0].x + this, mp[0].y + this)
                path.lineTo(0f + this, 0f + this)
                path.lineTo(mp[3].x + this, mp[3].y + this)
            }
            canvas?.drawPath(path, paint)
        }
    }

    /**
     * An exact width or height alone sets both sides; for example, an EXACTLY 120 width with any
     * height gives 120 by 120.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSpecSize, heightSpecSize)
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSpecSize, widthSpecSize)
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(heightSpecSize, heightSpecSize)
        } else {
            // With neither side exact, the size is the smallest of the bitmap sides and the spec
            // sizes: AT_MOST 200 by 300 with a 120 by 80 bitmap gives 80 by 80. Without a bitmap
            // the view measures 0 by 0.
            if (bitmap != null) {
                val min =
                        min(min(bitmap!!.width, widthSpecSize), min(bitmap!!.height, heightSpecSize))
                setMeasuredDimension(min, min)
            } else {
                setMeasuredDimension(0, 0)
            }
        }
    }

    /**
     * Both image setters run updateShader after the superclass call, so the shader follows the new
     * drawable.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateShader()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        updateShader()
    }

    /**
     * Only the first two characters are drawn, and only while a bitmap is present.
     */
    fun setTitle(title: String) {
        this.title = title
        invalidate()
    }

    private fun drawTitle(canvas: Canvas?) {
        val x = (right - left) / 2f
        // Adding fontMetrics.bottom to the vertical center lowers the baseline, so the glyphs sit
        // near the middle rather than above it.
        val y = (bottom - top) / 2f + textPaint.fontMetrics.bottom
        canvas?.drawText(title.substring(0, title.length.coerceAtMost(2)), x, y, textPaint)
    }

    /**
     * Compares by reference, so a drawable that yields the same Bitmap object changes nothing.
     * getBitmap creates a new bitmap for non-bitmap drawables and for upscaled bitmaps, so those
     * always count as new.
     */
    private fun updateShader() {
        val newBitmap = getBitmap()
        if (bitmap == newBitmap) {
            return
        }
        bitmap = newBitmap

        if (newBitmap != null) {
            needsUpdate = true
            bitmapShader = BitmapShader(newBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // May run from the super constructor before the field is initialized
            if (paint == null) {
                paint = Paint(Paint.ANTI_ALIAS_FLAG)
            }
            paint.shader = bitmapShader
            // A new layout is needed because onMeasure derives the size from the bitmap when
            // neither dimension is exact.
            requestLayout()
            invalidate()
        } else {
            // With the shader field null, onDraw returns early and the view shows nothing.
            bitmapShader = null
            invalidate()
        }
    }

    /**
     * Clears needsUpdate and then sets the computed matrix as the shader's local matrix. That
     * matrix maps bitmap pixels into view coordinates for the fill.
     */
    private fun updateMatrix() {
        mMatrix.reset()
        needsUpdate = false

        if (bitmapShader != null && bitmap != null) {
            computeScaleMatrix(mMatrix, bitmap!!, mRectF)
            bitmapShader?.setLocalMatrix(mMatrix)
            paint.shader = bitmapShader
        }
    }

    /**
     * Applies ImageView scale-type rules to the shader. scaleX and scaleY are the view size
     * divided by the bitmap size, and drawRect receives the area the image covers in view
     * coordinates. A null scaleType falls back to FIT_CENTER.
     */
    private fun computeScaleMatrix(
            matrix: Matrix,
            bitmap: Bitmap,
            drawRect: RectF
    ) {
        val scaleX = showBitmapWidth / bitmap.width
        val scaleY = showBitmapHeight / bitmap.height
        when (scaleType ?: ImageView.ScaleType.FIT_CENTER) {
            ImageView.ScaleType.MATRIX -> applyImageMatrix(matrix, bitmap, drawRect)
            ImageView.ScaleType.FIT_XY -> {
                matrix.setScale(scaleX, scaleY)
                drawRect.set(0f, 0f, showBitmapWidth, showBitmapHeight)
            }
            ImageView.ScaleType.CENTER -> {
                val dx = (showBitmapWidth - bitmap.width) * 0.5f
                val dy = (showBitmapHeight - bitmap.height) * 0.5f
                matrix.postTranslate(dx, dy)
                drawRect.set(
                        max(0f, dx),
                        max(0f, dy),
                        min(dx + bitmap.width, showBitmapWidth),
                        min(dy + bitmap.height, showBitmapHeight)
                )
            }
            // Scales by the larger ratio and centers the overflow. For a 100 by 100 view and a 200
            // by 100 bitmap, the scale is max(0.5, 1) = 1, dx = -(200 - 100) / 2 = -50 and dy = 0,
            // so the middle of the image shows.
            ImageView.ScaleType.CENTER_CROP -> {
                val maxScale = max(scaleX, scaleY)
                matrix.setScale(maxScale, maxScale)
                val dx = -(maxScale * bitmap.width - showBitmapWidth) / 2
                val dy = -(maxScale * bitmap.height - showBitmapHeight) / 2
                matrix.postTranslate(dx, dy)
                drawRect.set(
                        0f,
                        0f,
                        showBitmapWidth,
                        showBitmapHeight
                )
            }
            // Scales down only when the bitmap is larger than the view on some side; otherwise it
            // is centered at its own size, as with CENTER.
            ImageView.ScaleType.CENTER_INSIDE -> {
                if (scaleX < 1f || scaleY < 1f) {
                    val minScale = min(scaleX, scaleY)
                    matrix.setScale(minScale, minScale)
                    val scaledWidth = bitmap.width * minScale
                    val scaledHeight = bitmap.height * minScale
                    val dx = (showBitmapWidth - scaledWidth) * 0.5f
                    val dy = (showBitmapHeight - scaledHeight) * 0.5f
                    matrix.postTranslate(dx, dy)
                    drawRect.set(
                            dx,
                            dy,
                            dx + scaledWidth,
                            dy + scaledHeight
                    )
                } else {
                    val dx = (showBitmapWidth - bitmap.width) * 0.5f
                    val dy = (showBitmapHeight - bitmap.height) * 0.5f
                    matrix.postTranslate(dx, dy)
                    drawRect.set(
                            dx,
                            dy,
                            dx + bitmap.width,
                            dy + bitmap.height
                    )
                }
            }
            // Scales by the smaller ratio so the whole bitmap fits. For a 100 by 100 view and a
            // 200 by 100 bitmap, the scale is 0.5, giving 100 by 50. FIT_START leaves it at the
            // top-left, FIT_CENTER offsets it by dy = 25, and FIT_END offsets it by dy = 50.
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_END -> {
                val minScale = min(scaleX, scaleY)
                matrix.setScale(minScale, minScale)
                val scaledWidth = bitmap.width * minScale
                val scaledHeight = bitmap.height * minScale
                when (scaleType) {
                    ImageView.ScaleType.FIT_START -> {
                        drawRect.set(
                                0f,
                                0f,
                                scaledWidth,
                                scaledHeight
                        )
                    }
                    ImageView.ScaleType.FIT_CENTER -> {
                        val dx = (showBitmapWidth - scaledWidth) * 0.5f
                        val dy = (showBitmapHeight - scaledHeight) * 0.5f
                        matrix.postTranslate(dx, dy)
                        drawRect.set(
                                dx,
                                dy,
                                dx + scaledWidth,
                                dy + scaledHeight
                        )
                    }
                    else -> {
                        val dx = showBitmapWidth - scaledWidth
                        val dy = showBitmapHeight - scaledHeight
                        matrix.postTranslate(dx, dy)
                        drawRect.set(
                                dx,
                                dy,
                                showBitmapWidth,
                                showBitmapHeight
                        )
                    }
                }
            }
        }
    }

    /**
     * For the MATRIX scale type, copies the ImageView's image matrix as set and reports the whole
     * view as the drawn area.
     */
    fun applyImageMatrix(matrix: Matrix, bitmap: Bitmap, drawRect: RectF) {
        matrix.set(imageMatrix)
        drawRect.set(0f, 0f, showBitmapWidth, showBitmapHeight)
    }

    /**
     * Turns the current drawable into a bitmap. A BitmapDrawable's own bitmap is used directly,
     * upscaled if it is smaller than the view's minimum size; other drawables are rendered into a
     * new bitmap. Returns null when there is no drawable or rendering fails.
     */
    private fun getBitmap(): Bitmap? {
        var currentDrawable = drawable
        var bitmap: Bitmap? = null

        if (currentDrawable != null) {
            if (currentDrawable is BitmapDrawable) {
                bitmap = currentDrawable.bitmap

                if (bitmap != null) {
                    // A bitmap with a zero side yields null, so no shader is built and no scale is
                    // divided by zero.
                    if (bitmap.height == 0 || bitmap.width == 0) {
                        return null
                    }

                    // Upscales by the larger ratio when the bitmap is below the minimum size: a
                    // minimum of 96 by 96 and a 48 by 64 bitmap give max(2, 1.5) = 2, so the
                    // result is 96 by 128.
                    val scaleX = this.getMinimumWidth() / bitmap.width.toFloat()
                    val scaleY = this.getMinimumHeight() / bitmap.height.toFloat()

                    if (scaleX > 1f || scaleY > 1f) {
                        val maxScale = max(scaleX, scaleY)
                        val matrix = Matrix()
                        matrix.postScale(maxScale, maxScale)
                        bitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.width,
                                bitmap.height,
                                matrix,
                                false
                        )
                    }

                    return bitmap
                }
            }

            // Reached for non-bitmap drawables and for a BitmapDrawable without a bitmap. A
            // ColorDrawable gets a 2 by 2 bitmap because it has no intrinsic size. For other
            // drawables without a positive intrinsic size, createBitmap throws
            // IllegalArgumentException, which is caught here and gives null.
            try {
                bitmap = if (currentDrawable is ColorDrawable) {
                    Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
                } else {
                    Bitmap.createBitmap(
                            currentDrawable.intrinsicWidth,
                            currentDrawable.intrinsicHeight,
                            bitmapConfig
                    )
                }

                val canvas = Canvas(bitmap)
                // Setting the bounds to the bitmap's size makes the drawable render across the
                // whole bitmap.
                currentDrawable.setBounds(0, 0, canvas.width, canvas.height)
                currentDrawable.draw(canvas)
            } catch (e: Exception) {
                e.printStackTrace()
                bitmap = null
            }
        }

        return bitmap
    }
}
