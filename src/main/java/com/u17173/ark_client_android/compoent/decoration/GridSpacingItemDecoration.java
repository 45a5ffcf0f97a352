/*
 * Gives each item of a grid list vertical gaps and no horizontal gaps. Items whose adapter
 * position is below spanCount count as the first row and get topSpacing above them. Every other
 * item gets half of spacing above and below, so two neighbouring rows sum to one full spacing.
 */
package com.u17173.ark_client_android.compoent.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonia.scaffold.utils.ScreenUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Number of leading adapter positions treated as the first row.
     */
    public int spanCount;
    /**
     * Gap between rows, in the unit dp2px converts from; it is split evenly between an item's top
     * and bottom.
     */
    public int spacing;
    public int topSpacing;

    public GridSpacingItemDecoration(int spanCount, int topSpacing, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.topSpacing = topSpacing;
    }

    public GridSpacingItemDecoration(int spanCount, int topSpacing, int spacing, int extra) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 首行使用顶部间距
        if (parent.getChildAdapterPosition(view) < spanCount) {
            // Example: spanCount 3, topSpacing 12, spacing 10 gives positions 0 to 2 a top of 12
            // and a bottom of 5 before conversion. Position 3 gets 5 and 5, so rows are 10 apart.
            // A view with no adapter position (-1) also takes this branch.
            outRect.top = ScreenUtil.Companion.dp2px(topSpacing);
            outRect.bottom = ScreenUtil.Companion.dp2px(spacing / 2f);
        } else {
            outRect.top = ScreenUtil.Companion.dp2px(spacing / 2f);
            outRect.bottom = ScreenUtil.Companion.dp2px(spacing / 2f);
        }
        // 左右不留间距
        outRect.left = 0;
        outRect.right = 0;
    }
}
