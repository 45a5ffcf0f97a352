// Stands in for AndroidAutoSize's marker (me.jessyan.autosize.internal.CancelAdapt, on no registry reached here): a
// page that keeps the system's density. Nothing reads it without the library.
package me.jessyan.autosize.internal

interface CancelAdapt
