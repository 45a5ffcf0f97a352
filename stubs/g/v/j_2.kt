// Stands in for Kotlin's collections facade (kotlin.collections.CollectionsKt) under its lost name g.v.j_2:
// b(element) = listOf(element); hands on to it.
package g.v

object j_2 {
    @JvmStatic
    fun <T> b(element: T): List<T> = listOf(element)
}
