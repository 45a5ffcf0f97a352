/*
 * Converts dp and sp to pixels, truncating, e.g. 10 dp at density 2.75 → 27.
 */
package app.ui.dimen

import android.content.Context

fun Context.dipToPx(dip: Int): Int {
	return (dip * resources.displayMetrics.density).toInt()
}

fun Context.spToPx(sp: Int): Int {
	return (sp * resources.displayMetrics.scaledDensity).toInt()
}
