/*
 * Kotlin extension functions that load avatars, covers and images into image views through chained
 * ImageLoader calls, each chain ending with the target view. loadTitleImage skips loading when no
 * URL is given and shows the server title over a colored icon instead.
 */
package app.ui.image

import android.text.TextUtils
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.imageview.ServerIconImageView
import f.c.a.o.q.d.k_2

/**
 * 服务器默认图标颜色列表
 */
private val iconColors by lazy {
	// Three color resources; a title-only server icon picks one by its title length.
	listOf(
		R.color.server_icon_color_1,
		R.color.server_icon_color_2,
		R.color.server_icon_color_3
	)
}

/**
 * 加载头像
 */
fun ImageView.loadAvatar(@DrawableRes resId: Int) {
	ImageLoader.b(context)
		.I(resId)
		.b0(k_2())
		.S(R.drawable.base_default_avatar)
		.i(R.drawable.base_default_avatar)
		.r0(this)
}

/**
 * 加载头像
 */
fun ImageView.loadAvatar(url: String?) {
	ImageLoader.b(context)
		.t(url)
		.b0(k_2())
		.S(R.drawable.base_default_avatar)
		.i(R.drawable.base_default_avatar)
		.r0(this)
}

/**
 * 加载封面
 */
fun ImageView.loadCover(url: String?) {
	ImageLoader.b(context)
		.t(url)
		.S(R.drawable.create_server_default_bg)
		.i(R.drawable.default_server_bg)
		.r0(this)
}

/**
 * 加载图片 (默认头像未加载、加载出错时的占位图)
 */
fun ImageView.loadImage(@DrawableRes resId: Int) {
	ImageLoader.b(context)
		.I(resId)
		.S(R.drawable.base_default_avatar)
		.i(R.drawable.base_default_avatar)
		.r0(this)
}

/**
 * 加载图片 (默认图，未加载，加载出错时的占位图)
 */
fun ImageView.loadImage(url: String?) {
	ImageLoader.b(context)
		.t(url)
		.S(R.color.base_default_image_bg_color)
		.i(R.color.base_default_image_bg_color)
		.r0(this)
}

/**
 * 加载图片 (默认图，未加载，加载出错时的占位图)，控件同时是圆角矩形
 */
fun QMUIRadiusImageView.loadImage(url: String?) {
	ImageLoader.b(context)
		.t(url)
		.S(R.color.base_default_image_bg_color)
		.i(R.color.base_default_image_bg_color)
		.r0(this)
}

/**
 * An empty or null url shows the title, and an empty or null title falls back to the first color.
 */
fun ServerIconImageView.loadTitleImage(url: String?, title: String?) {
	if (TextUtils.isEmpty(url)) {
		setTitle(title ?: "")

		// 服务器标题图标
		if (TextUtils.isEmpty(title)) {
			setImageResource(iconColors[0])
		} else {
			// Index is title length modulo the list size, e.g. a 4-character title gives 4 % 3 =
			// 1, the second color.
			setImageResource(iconColors[title!!.length % iconColors.size])
		}
	} else {
		// 默认背景图
		ImageLoader.b(context)
			.t(url)
			.S(R.color.base_default_image_bg_color)
			.i(R.color.base_default_image_bg_color)
			.r0(this)

		// Clears the title so text from an earlier text-only call on this view does not stay over
		// the loaded image.
		setTitle("")
	}
}
