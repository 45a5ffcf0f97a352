/*
 * Shows eight rounded 70 dp image views with white borders in a grid and fills them with cover
 * images, repeating the list when it has fewer than eight entries.
 */
package com.u17173.ark_client_android.compoent.viewgroup

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.GridLayout
import android.widget.ImageView
import app.ui.image.loadImage
import com.syvonia.scaffold.utils.ScreenUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class ReviewStatusSectionsGridLayout(context: Context, attrs: AttributeSet) :
  GridLayout(context, attrs) {

  private val imageViews by lazy {
    mutableListOf<ImageView>()
  }

  init {
    repeat(8) {
      val imageView = QMUIRadiusImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
      }
      val layoutParams = LayoutParams().apply {
        width = ScreenUtil.dp2px(70f)
        height = ScreenUtil.dp2px(70f)
      }
      imageView.setBorderWidth(1)
      imageView.setBorderColor(Color.WHITE)
      imageViews.add(imageView)
      addView(imageView, layoutParams)
    }
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    super.onMeasure(widthSpec, heightSpec)
    // Puts the pivot at the bottom-left corner, so any scale or rotation set on this view is
    // anchored there.
    pivotY = measuredHeight.toFloat()
    pivotX = 0f
  }

  fun setCovers(covers: List<String>) {
    if (covers.isEmpty()) {
      return
    }
    // covers repeat when there are fewer than image views
    for ((index, imageView) in imageViews.withIndex()) {
      // With three covers, the eight views get covers 0, 1, 2, 0, 1, 2, 0, 1; the early return on
      // an empty list keeps the modulo from dividing by zero.
      imageView.loadImage(covers[index % covers.size])
    }
  }
}
