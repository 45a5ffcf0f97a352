// Stands in for OkDownload's DownloadListener4WithSpeed (com.liulishuo.okdownload.core.listener) under its lost
// name f.o.a.h.l.a, called by the stand-in task f.o.a.c on the main thread: m(task, cause) = downloadFromBeginning,
// o(task, model) = taskStart, f(task, blockIndex, currentOffset, totalLength) = progressBlock,
// i(task, currentOffset, totalLength) = progress, g(task, cause, realCause, model) = taskEnd.
package f.o.a.h.l

import f.o.a.c

abstract class a {
    abstract fun m(task: c, taskStatus: f.o.a.h.e.b)

    abstract fun o(task: c, model: f.o.a.h.l.b.a.b)

    abstract fun f(task: c, blockIndex: Int, currentOffset: Long, totalLength: Long)

    abstract fun i(task: c, currentOffset: Long, totalLength: Long)

    abstract fun g(task: c, cause: f.o.a.h.e.a, realCause: Exception?, model: f.o.a.h.l.b.a.b)
}
