// Stands in for Alibaba Alpha's Project (com.alibaba.android.alpha.Project) under its lost name: the tasks handed to
// the task runner f.a.a.a.c. i_2.c() is Project.Builder: a(task) = add, c() = create.
package f.a.a.a

class i_2 private constructor(val tasks: List<j_2>) {

    class c {
        private val tasks = ArrayList<j_2>()

        fun a(task: j_2): c = apply { tasks.add(task) }

        fun c(): i_2 = i_2(tasks.toList())
    }
}
