// Stands in for Alibaba Alpha's Task (com.alibaba.android.alpha.Task) under its lost name: a named start-up job whose
// n() (run) the task runner f.a.a.a.c calls. Alpha's Task(name) runs off the main thread.
package f.a.a.a

abstract class j_2(val name: String) {
    abstract fun n()
}
