package com.syvonia.scaffold.mvvm.list

/**
 * The type of a ChangeItemInfo: 0 inserted, 1 removed, 2 changed.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ItemChangedType
