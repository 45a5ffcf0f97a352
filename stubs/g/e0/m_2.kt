// Stands in for Kotlin's kotlin.text StringsKt facade under the lost name g.e0.m_2: f(s) = s.toIntOrNull(), a
// number parse that gives null for a string that is not an Int.
package g.e0

class m_2 {
    companion object {
        @JvmStatic
        fun f(s: String): Int? = s.toIntOrNull()
    }
}
