/*
 * Fills a table that gives case numbers for the enum's constants: COMPLETED maps to 1, CANCELED
 * maps to 2, and every other constant stays 0.
 */
package app.download.state;

/**
 * DownloadState Switch Map
 */

public final class DownloadStateSwitchMap {

    public static final int[] $SwitchMap$f$o$a$h$e$a = new int[f.o.a.h.e.a.values().length];

    static {
        $SwitchMap$f$o$a$h$e$a[f.o.a.h.e.a.COMPLETED.ordinal()] = 1;
        $SwitchMap$f$o$a$h$e$a[f.o.a.h.e.a.CANCELED.ordinal()] = 2;
    }
}
