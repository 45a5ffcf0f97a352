// Stands in for ARouter's Postcard (com.alibaba.android.arouter.facade.Postcard) under its lost name: the route being
// built by f.a.a.b.e.a.c().a(path). Q/H/L/M/N/O = withString/withBoolean/withInt/withLong/withParcelable/
// withParcelableArrayList, o = addFlags, B() = navigation(): starts the activity whose @Route has the path, with the
// extras and flags set, from the application context given to the router's init (so with FLAG_ACTIVITY_NEW_TASK).
package f.a.a.b.d

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import java.util.ArrayList
import f.a.a.b.e.a as Router

class a(val path: String) {
    val extras = Bundle()
    var flags = 0
        private set

    fun Q(key: String?, value: String?): a = apply { extras.putString(key, value) }

    fun H(key: String?, value: Boolean): a = apply { extras.putBoolean(key, value) }

    fun L(key: String?, value: Int): a = apply { extras.putInt(key, value) }

    fun M(key: String?, value: Long): a = apply { extras.putLong(key, value) }

    fun N(key: String?, value: Parcelable?): a = apply { extras.putParcelable(key, value) }

    fun O(key: String?, value: ArrayList<out Parcelable>?): a = apply { extras.putParcelableArrayList(key, value) }

    fun o(flag: Int): a = apply { flags = flags or flag }

    fun B() {
        val context = Router.context
        val className = Router.routes[path]
        if (className == null) {
            Log.w("ARouter", "There is no route match the path [$path]")
            return
        }
        val intent = Intent().setClassName(context, className).putExtras(extras)
        if (flags != 0) {
            intent.flags = flags
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
