/*
 * Draws a closed rounded-square outline made of four cubic Bézier curves, each a mirrored copy of
 * one quarter curve around the drawable's center. The quarter's points are computed once, lazily,
 * from the intrinsic size. On each draw, those points are flipped by sign pairs into every
 * quadrant and appended to one reused Path, which is painted with a single shared Paint that
 * setAlpha and setColorFilter also change.
 */
package app.ui.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

import com.syvonia.scaffold.utils.ScreenUtil

/**
 * 由四段曲线组成的图形
 */
class CurveDrawable(
	@ColorInt private val color: Int = Color.parseColor("#bdd2e7"),
	private val strokeWidth: Float = ScreenUtil.dp2px(2f).toFloat(),
	private val size: Int = ScreenUtil.dp2px(50f),
	private val fill: Boolean = false
) : Drawable() {
	private val paint by lazy {
		Paint(Paint.ANTI_ALIAS_FLAG).apply {
			color = this@CurveDrawable.color

			style = if (fill) Paint.Style.FILL else Paint.Style.STROKE
			strokeWidth = this@CurveDrawable.strokeWidth
		}
	}

	private val path by lazy { Path() }

	private val points by lazy {
		// Shrinks the shape by 2 dp overall, 1 dp per side, since the curve spans half the width
		// each way; e.g. width 100 gives start (0, 50), controls (40, 50) and (50, 40), end (50,
		// 0).
		computePoints(intrinsicWidth.toFloat() - ScreenUtil.dp2px(2f))
	}

	/**
	 * Sign pairs (x, y) mirror the quarter curve into the four quadrants around the center.
	 */
	private val segments by lazy {
		arrayOf(
			Pair(1, 1),
			Pair(1, -1),
			Pair(-1, 1),
			Pair(-1, -1)
		)
	}

	/**
	 * 按宽度计算一段曲线的起点、两个控制点与终点
	 */
	private fun computePoints(width: Float) = arrayOf(
		lazy { PointF(0f, width * 0.5f) }.value,
		lazy { PointF(width * 0.4f, width * 0.5f) }.value,
		lazy { PointF(width * 0.5f, width * 0.4f) }.value,
		lazy { PointF(width * 0.5f, 0f) }.value
	)

	/**
	 * Returns a new array so the cached points stay unchanged across segments and draws; here sx
	 * and sy are only ±1.
	 */
	private fun scalePoints(points: Array<PointF>, sx: Int, sy: Int): Array<PointF> {
		val newPoints = Array(4) { PointF() }
		var idx = 0
		points.forEach { point ->
			newPoints[idx].x = point.x * sx
			newPoints[idx].y = point.y * sy
			idx++
		}

		return newPoints
	}

	override fun draw(canvas: Canvas) {
		val saveCount = canvas.save()
		// Points are relative to the center, so the origin is moved there using the intrinsic
		// size, not the bounds.
		canvas.translate(intrinsicWidth / 2f, intrinsicHeight / 2f)
		path.reset()
		segments.forEach { segment ->
			val scaledPoints = scalePoints(points, segment.first, segment.second)
			path.moveTo(scaledPoints[0].x, scaledPoints[0].y)
			path.cubicTo(
				scaledPoints[1].x, scaledPoints[1].y,
				scaledPoints[2].x, scaledPoints[2].y,
				scaledPoints[3].x, scaledPoints[3].y
			)

			// In fill mode each curve is closed into a wedge through the center, so FILL paints
			// the whole shape.
			if (fill) {
				path.moveTo(scaledPoints[0].x, scaledPoints[0].y)
				path.lineTo(0f, 0f)
				path.lineTo(scaledPoints[3].x, scaledPoints[3].y)
			}
		}
		canvas.drawPath(path, paint)
		canvas.restoreToCount(saveCount)
	}

	override fun getIntrinsicHeight() = size

	override fun getIntrinsicWidth() = size

	override fun setAlpha(alpha: Int) {
		paint.alpha = alpha
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		paint.colorFilter = colorFilter
	}

	override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
