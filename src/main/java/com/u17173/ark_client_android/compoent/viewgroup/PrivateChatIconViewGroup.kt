/*
 * Draws a group icon of up to three round avatar images over a filled rounded-square backdrop,
 * with an optional outline, or a placeholder drawable when there are no avatars. setAvatars
 * manages the children: it reuses three lazily created image views and adds them with sizes looked
 * up by avatar count and position. onLayout then places them at fixed dp offsets for that count.
 * onMeasure must run before drawing, because it sets contentSize, which the lazily computed curve
 * points and the placeholder bounds read. Both the backdrop and the outline are built from one
 * quarter curve mirrored into four quadrants around the view's center.
 */
package com.u17173.ark_client_android.compoent.viewgroup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.ArrayMap
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.ui.image.loadAvatar
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R

class PrivateChatIconViewGroup(
  context: Context,
  attrs: AttributeSet
) : ViewGroup(context, attrs) {

  private val logTag = "PrivateChatIconViewGroup"

  /**
   * Side length in pixels of the inner drawing area: measured width minus the padding on both
   * sides. It is set at the end of onMeasure and is zero before that.
   */
  private var contentSize = 0f

  /**
   * Shared by the fill and border draws; each one resets it before building its own shape.
   */
  private val path = Path()

  fun setShowBorder(showBorder: Boolean) {
    if (showBorder != this.showBorder) {
      this.showBorder = showBorder
      invalidate()
    }

  }

  /**
   * Changed only through setShowBorder, which redraws only when the value actually changes.
   */
  private var showBorder = false


  private val strokeWidth = dpToPx(2f)
  private val avatarGap = dpToPx(1.6f)

  /**
   * Quarter-curve points for the outline, computed on the first border draw from the measured
   * width less the stroke width, then kept. With the stroke centered on the curve, its outer edge
   * reaches the view's edge.
   */
  private val startBorderPoints by lazy {
    computeBorderPoints(measuredWidth.toFloat() - strokeWidth)
  }

  /**
   * Quarter-curve points for the fill, sized from contentSize on first use, so they depend on
   * onMeasure having set it.
   */
  private val startBitmapPoints by lazy {
    computeBorderPoints(contentSize)
  }

  /**
   * Sign pairs that mirror the single quarter curve into all four quadrants around the center.
   */
  private val quadrants by lazy {
    arrayOf(
      Pair(1, 1),
      Pair(1, -1),
      Pair(-1, 1),
      Pair(-1, -1)
    )
  }

  private var avatars = emptyList<String>()

  /**
   * One paint serves both the fill and the outline; each draw method sets the style it needs
   * before drawing.
   */
  private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = this@PrivateChatIconViewGroup.strokeWidth.toFloat()
    color = Color.parseColor("#bdd2e7")
  }

  init {
    background
  }

  private val emptyDrawable by lazy {
    ContextCompat.getDrawable(context, R.drawable.private_chat_empty_icon)
  }

  /**
   * One view per possible avatar, reused across setAvatars calls rather than recreated.
   */
  private val ivAvatars by lazy {
    listOf(
      createAvatarImageView(),
      createAvatarImageView(),
      createAvatarImageView()
    )
  }

  /**
   * Inset of the content area from each edge, in pixels. At density 2, strokeWidth is 4 and
   * avatarGap is (3.2 + 0.5) truncated to 3, so padding is 7 and a 100 px view gets a contentSize
   * of 86.
   */
  private val padding = avatarGap + strokeWidth

  // key: avatar count * 10 + 1-based position of the avatar
  private val avatarSizeMap by lazy {
    val map = ArrayMap<Int, Int>()
    map[11] = dpToPx(36f)
    map[21] = dpToPx(20f)
    map[22] = dpToPx(20f)
    map[31] = dpToPx(22f)
    map[32] = dpToPx(13f)
    map[33] = dpToPx(13f)
    map
  }


  /**
   * Order matters: the backdrop or placeholder is drawn first, then the outline, and
   * super.dispatchDraw last, so the avatar children sit on top of both.
   */
  override fun dispatchDraw(canvas: Canvas?) {
    if (avatars.isNotEmpty()) {
      drawAvatarFill(canvas)
    } else {
      emptyDrawable?.run {
        val imagePadding = this@PrivateChatIconViewGroup.padding
        // The placeholder fills the same inset square that the fill shape would occupy.
        setBounds(imagePadding, imagePadding, imagePadding + contentSize.toInt(), imagePadding + contentSize.toInt())
        canvas?.run {
          draw(canvas)
        }
      }

    }
    if (showBorder) {
      drawAvatarBorder(canvas)
    }
    super.dispatchDraw(canvas)
  }


  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating: 1.6 dp at density 3 is 4.8 + 0.5
   * = 5.3, giving 5.
   */
  private fun dpToPx(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
  }

  private fun addAvatarViews(showAvatars: List<String>) {
    for ((index, avatar) in showAvatars.withIndex()) {
      val iv = ivAvatars[index]
      iv.loadAvatar(avatar)
      // For two avatars, the second gets key 2 * 10 + 2 = 22, which maps to 20 dp; a key with no
      // entry leaves that view unadded.
      val key = showAvatars.size * 10 + index + 1
      avatarSizeMap[key]?.run {
        // The size is used as both width and height of the layout params, which onMeasure then
        // applies as exact child sizes.
        addView(iv, this, this)
      }

    }
  }

  private fun drawAvatarFill(canvas: Canvas?) {
    paint.style = Paint.Style.FILL
    // Per quadrant, the curve contour is closed by its chord when filled, and the second contour
    // is the triangle from the curve's ends to the center, so together they cover that quarter of
    // the rounded shape.
    val center = measuredWidth / 2f
    path.reset()
    for (quadrant in quadrants) {
      val points = scalePoints(startBitmapPoints, quadrant.first, quadrant.second)
      path.moveTo(points[0].x + center, points[0].y + center)
      path.cubicTo(
        points[1].x + center,
        points[1].y + center,
        points[2].x + center,
        points[2].y + center,
        points[3].x + center,
        points[3].y + center
      )
      path.moveTo(points[0].x + center, points[0].y + center)
      path.lineTo(0f + center, 0f + center)
      path.lineTo(points[3].x + center, points[3].y + center)
    }
    canvas?.drawPath(path, paint)
  }


  private fun drawAvatarBorder(canvas: Canvas?) {
    paint.style = Paint.Style.STROKE
    val centerInt = measuredWidth / 2
    path.reset()
    for (quadrant in quadrants) {
      val points = scalePoints(startBorderPoints, quadrant.first, quadrant.second)
      path.moveTo(points[0].x + centerInt, points[0].y + centerInt)
      path.cubicTo(
        points[1].x + centerInt,
        points[1].y + centerInt,
        points[2].x + centerInt,
        points[2].y + centerInt,
        points[3].x + centerInt,
        points[3].y + centerInt
      )
    }
    canvas?.drawPath(path, paint)
  }

  /**
   * Mirrors each point by multiplying it by the quadrant signs; (-1, 1) turns (20, 0) into (-20,
   * 0) and leaves y unchanged.
   */
  private fun scalePoints(srcPoints: Array<PointF>, xQuadrant: Int, yQuadrant: Int): Array<PointF> {
    val scaledPoints = Array(4) { PointF() }

    for (i in srcPoints.indices) {
      scaledPoints[i].x = srcPoints[i].x * xQuadrant
      scaledPoints[i].y = srcPoints[i].y * yQuadrant
    }
    return scaledPoints
  }

  private fun createAvatarImageView(): ImageView {
    return QMUIRadiusImageView(context).apply {
      scaleType = ImageView.ScaleType.CENTER_CROP
      setBorderWidth(0)
      isCircle = true
    }
  }


  /**
   * Control points at 0.4 of the size pull the curve toward the corner, giving a rounded-square
   * quarter from (0, size/2) to (size/2, 0) relative to the center. Size 40 gives (0, 20), (16,
   * 20), (20, 16), (20, 0).
   */
  private fun computeBorderPoints(size: Float): Array<PointF> {
    return arrayOf(
      PointF(0f, size * 0.5f),
      PointF(size * 0.4f, size * 0.5f),
      PointF(size * 0.5f, size * 0.4f),
      PointF(size * 0.5f, 0f)
    )
  }


  /**
   * More than three avatars are ignored with no change. With the same count, the views keep their
   * sizes and only reload images. A different count removes all children and re-adds the needed
   * views, since each reused view can have only one parent and its size depends on the count.
   */
  fun setAvatars(showAvatars: List<String>, isFirst: Boolean = false) {
    if (showAvatars.size > 3) {
      return
    }
    if (showAvatars.size == avatars.size) {
      for ((index, avatar) in showAvatars.withIndex()) {
        val iv = ivAvatars[index]
        iv.loadAvatar(avatar)
      }
    } else {
      removeAllViews()
      addAvatarViews(showAvatars)
    }
    avatars = showAvatars
  }


  /**
   * Offsets are in dp beyond the padding and chosen per child count. With three avatars, the 22 dp
   * one sits at (5, 19) and the two 13 dp ones at (16, 4) and (29, 13); any other count lays out
   * nothing.
   */
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val itemPadding = padding
    when (childCount) {
      1 -> {
        getChildAt(0).run {
          layout(
            itemPadding + dpToPx(5f),
            itemPadding + dpToPx(5f),
            itemPadding + dpToPx(5f) + measuredWidth,
            itemPadding + dpToPx(5f) + measuredHeight
          )
        }

      }
      2 -> {
        getChildAt(0).run {
          layout(
            itemPadding + dpToPx(4f),
            itemPadding + dpToPx(5f),
            itemPadding + dpToPx(4f) + measuredWidth,
            itemPadding + dpToPx(5f) + measuredHeight
          )
        }

        getChildAt(1).run {
          layout(
            itemPadding + dpToPx(22f),
            itemPadding + dpToPx(21f),
            itemPadding + dpToPx(22f) + measuredWidth,
            itemPadding + dpToPx(21f) + measuredHeight
          )
        }
      }

      3 -> {
        getChildAt(0).run {
          layout(
            itemPadding + dpToPx(5f),
            itemPadding + dpToPx(19f),
            itemPadding + dpToPx(5f) + measuredWidth,
            itemPadding + dpToPx(19f) + measuredHeight
          )
        }

        getChildAt(1).run {
          layout(
            itemPadding + dpToPx(16f),
            itemPadding + dpToPx(4f),
            itemPadding + dpToPx(16f) + measuredWidth,
            itemPadding + dpToPx(4f) + measuredHeight
          )
        }
        getChildAt(2).run {
          layout(
            itemPadding + dpToPx(29f),
            itemPadding + dpToPx(13f),
            itemPadding + dpToPx(29f) + measuredWidth,
            itemPadding + dpToPx(13f) + measuredHeight
          )
        }
      }
    }


  }

  /**
   * Children are measured exactly to their layout-param sizes. The view itself becomes square,
   * taking the exact side, when only one dimension is exact, and uses 500 by 500 pixels when
   * neither is. contentSize is derived last, from the final width.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    for (child in children) {
      child.measure(
        MeasureSpec.makeMeasureSpec(child.layoutParams.width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(child.layoutParams.height, MeasureSpec.EXACTLY)
      )
    }
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    val heightSize = MeasureSpec.getSize(heightMeasureSpec)
    Log.d(logTag, "${widthSize}---$heightSize")

    if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
      setMeasuredDimension(widthSize, heightSize)
    } else if (widthMode == MeasureSpec.EXACTLY) {
      setMeasuredDimension(widthSize, widthSize)
    } else if (heightMode == MeasureSpec.EXACTLY) {
      setMeasuredDimension(heightSize, heightSize)
    } else {
      setMeasuredDimension(500, 500)
    }
    contentSize = (measuredWidth - padding * 2).toFloat()
  }


}
