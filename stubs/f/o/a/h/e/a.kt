// Stands in for OkDownload's EndCause (com.liulishuo.okdownload.core.cause) under its lost name f.o.a.h.e.a: why a
// task ended (see f.o.a.c).
package f.o.a.h.e

enum class a {
    COMPLETED,
    ERROR,
    CANCELED
}
