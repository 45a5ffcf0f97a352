// Stands in for an activity-monitor SDK under its lost name (which library is not known): b(application, filter, n)
// starts counting the app's entries through the activities the filter b_2 accepts. Its counts went to that SDK's
// service, which this build doesn't have, so the stand-in keeps nothing and sends nothing.
package f.b.a.a

import android.app.Activity
import android.app.Application

class b {
    interface b_2 {
        fun a(activity: Activity): Boolean
    }

    companion object {
        @JvmStatic
        fun b(application: Application, filter: b_2, n: Int) {
        }
    }
}
