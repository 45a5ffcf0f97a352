// Stands in for SmartRefreshLayout 1.x's SpinnerStyle (com.scwang.smartrefresh:SmartRefreshLayout, not served): how a
// header moves while the list is pulled.
package com.scwang.smartrefresh.layout.constant

enum class SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
