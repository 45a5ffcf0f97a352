// Stands in for SmartRefreshLayout 1.x's RefreshKernel (com.scwang.smartrefresh:SmartRefreshLayout, not served): what
// the layout hands its header to drive it; the stand-in drives none.
package com.scwang.smartrefresh.layout.api

interface RefreshKernel
