/*
 * Integer codes that tell a list loader whether this is the first load, a pull-down refresh or a
 * pull-up append.
 */
package com.u17173.ark_data.enumtype

/**
 * 数据的加载类型
 */
annotation class LoadDataType {
    companion object {

        /**
         * 初始加载数据
         */
        const val INIT_LOAD = 0

        /**
         * 下拉刷新数据
         */
        const val REFRESH = 1

        /**
         * 上拉加载数据
         */
        const val LOAD_MORE = 2

    }
}
