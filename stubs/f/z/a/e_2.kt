// Stands in for AutoDispose's entry (com.uber.autodispose.AutoDispose) under its lost name: a(provider) =
// autoDisposable; hands on to it.
package f.z.a

import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.ScopeProvider

object e_2 {
    @JvmStatic
    fun <T> a(provider: ScopeProvider): AutoDisposeConverter<T> = AutoDispose.autoDisposable(provider)
}
