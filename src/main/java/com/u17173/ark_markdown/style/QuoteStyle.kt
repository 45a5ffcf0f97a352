package com.u17173.ark_markdown.style

/**
 * The bar drawn left of quoted lines: its colour, its width and the gap between it and the text (pixels).
 */
class QuoteStyle(
    val stripeColor: Int,
    val stripeWidth: Int,
    val gapWidth: Int
)
