// Stands in for AutoDispose's AndroidLifecycleScopeProvider
// (com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider) under its lost name: i(owner, event) = from.
package f.z.a.h0.c

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

object b {
    @JvmStatic
    fun i(owner: LifecycleOwner, untilEvent: Lifecycle.Event): AndroidLifecycleScopeProvider =
        AndroidLifecycleScopeProvider.from(owner, untilEvent)
}
