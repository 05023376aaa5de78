/*
 * Accepts only names that start with timeshift and end in .ts, such as timeshift.ts or
 * timeshift3.ts.
 */
package app.ui;

import java.io.File;
import java.io.FilenameFilter;

public final class TimeshiftFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String name) {
        if (!name.startsWith("timeshift") || !name.endsWith(".ts")) {
            return false;
        }
        return true;
    }
}
