/*
 * Holds two lookup tables that map ImageView.ScaleType constants to small case numbers. Both are
 * sized to all ScaleType values, so any type that is not listed reads 0.
 */
package app.ui.drawable;

import android.widget.ImageView;

/**
 * 图片 ScaleType 的 switch 映射
 */

public final class ScaleTypeSwitchMap {

    /**
     * FIT_START maps to 1 and FIT_CENTER to 2; every other type reads 0.
     */
    public static final int[] $SwitchMap$android$widget$ImageView$ScaleType = new int[ImageView.ScaleType.values().length];
    /**
     * Assigned in the static block, where MATRIX, CENTER, CENTER_CROP, CENTER_INSIDE and FIT_XY
     * receive 1 through 5 in that order.
     */
    public static final int[] $SwitchMap$android$widget$ImageView$ScaleType$;

    static {
        $SwitchMap$android$widget$ImageView$ScaleType[ImageView.ScaleType.FIT_START.ordinal()] = 1;
        $SwitchMap$android$widget$ImageView$ScaleType[ImageView.ScaleType.FIT_CENTER.ordinal()] = 2;
        $SwitchMap$android$widget$ImageView$ScaleType$ = new int[ImageView.ScaleType.values().length];
        $SwitchMap$android$widget$ImageView$ScaleType$[ImageView.ScaleType.MATRIX.ordinal()] = 1;
        $SwitchMap$android$widget$ImageView$ScaleType$[ImageView.ScaleType.CENTER.ordinal()] = 2;
        $SwitchMap$android$widget$ImageView$ScaleType$[ImageView.ScaleType.CENTER_CROP.ordinal()] = 3;
        $SwitchMap$android$widget$ImageView$ScaleType$[ImageView.ScaleType.CENTER_INSIDE.ordinal()] = 4;
        $SwitchMap$android$widget$ImageView$ScaleType$[ImageView.ScaleType.FIT_XY.ordinal()] = 5;
    }
}
