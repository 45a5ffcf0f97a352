// Stands in for kotlinx.coroutines.Dispatchers under its lost name h.b.z0: b() = Dispatchers.IO; hands on to it.
package h.b

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object z0 {
    @JvmStatic
    fun b(): CoroutineDispatcher = Dispatchers.IO
}
