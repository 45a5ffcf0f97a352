// Stands in for AndroidAutoSize's marker (me.jessyan.autosize.internal.CustomAdapt, on no registry reached here): a
// page's own design size. Nothing reads it without the library.
package me.jessyan.autosize.internal

interface CustomAdapt {
    fun isBaseOnWidth(): Boolean
    fun getSizeInDp(): Float
}
