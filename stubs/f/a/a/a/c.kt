// Stands in for Alibaba Alpha's AlphaManager (com.alibaba.android.alpha.AlphaManager) under its lost name:
// p(context) = getInstance, l(project) = addProject (for every process), s() = start, which runs the project's tasks
// in order on a background thread, as Alpha runs tasks not bound to the UI thread.
package f.a.a.a

import android.content.Context
import kotlin.concurrent.thread

class c private constructor() {
    private var project: i_2? = null

    fun l(project: i_2) {
        this.project = project
    }

    fun s() {
        val project = project ?: return
        thread(name = "alpha-project") {
            project.tasks.forEach { it.n() }
        }
    }

    companion object {
        private val instance = c()

        @JvmStatic
        fun p(context: Context): c = instance
    }
}
