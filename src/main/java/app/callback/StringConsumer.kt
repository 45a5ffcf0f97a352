/*
 * Single-method callback that receives one non-null string through accept2.
 */
package app.callback

interface StringConsumer {
    fun accept2(str: String)
}
