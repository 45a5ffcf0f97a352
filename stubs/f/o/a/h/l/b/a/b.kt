// Stands in for OkDownload's Listener4Assist.Listener4Model (com.liulishuo.okdownload.core.listener.assist) under its
// lost name f.o.a.h.l.b.a.b: the per-task state handed to the listener's start and end (f.o.a.h.l.a). The app reads
// nothing from it.
package f.o.a.h.l.b.a

class b
