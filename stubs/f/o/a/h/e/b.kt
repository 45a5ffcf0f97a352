// Stands in for OkDownload's ResumeFailedCause (com.liulishuo.okdownload.core.cause) under its lost name
// f.o.a.h.e.b: why a task downloads from the beginning (see f.o.a.c).
package f.o.a.h.e

enum class b {
    FILE_NOT_EXIST
}
