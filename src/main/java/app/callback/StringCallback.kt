/*
 * Single-method callback that receives one non-null string through accept.
 */
package app.callback

interface StringCallback {
    fun accept(str:String)
}
