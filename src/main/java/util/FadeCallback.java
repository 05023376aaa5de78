/*
 * Text and file helpers with no state. substringBetween, extractText and parseTitles each take
 * apart one line of text, and parseTitles uses substringBetween for its bracketed part. getFile
 * looks up a file in a public storage folder, and copyFile streams a file's bytes out.
 */
package util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text and file helpers: pieces of the EPG lines the stream reader logs, the backup file in a
 * public folder, and copying a file to a stream.
 */
public final class FadeCallback {

    /** The text after start up to end (or the rest), "" when start is not there. */
    public static String substringBetween(String text, String start, String end) {
        // Only the first start counts, and the search for end begins after it. So "a [x] [y]" with
        // "[" and "]" gives "x".
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = text.indexOf(end, from);
        // A missing end keeps the rest of the text. The found piece is trimmed, but the "" for a
        // missing start is not.
        return (to < 0 ? text.substring(from) : text.substring(from, to)).trim();
    }

    /** The message of a log line: what follows its first " : ", or else its first ": ". */
    public static String extractText(String line) {
        // " : " is tried before ": ", so "a: b : c" gives "c" and not "b : c". A line with neither
        // comes back whole.
        int index = line.indexOf(" : ");
        if (index >= 0) {
            return line.substring(index + 3);
        }
        index = line.indexOf(": ");
        return index >= 0 ? line.substring(index + 2) : line;
    }

    /** Title and short text of an event line "... - Title [Short text]". */
    public static String[] parseTitles(String line) {
        // Example: "20:15 - News [Weather]" gives {"News", "Weather"}. Without " - " both parts
        // are "".
        String rest = line.contains(" - ") ? line.substring(line.indexOf(" - ") + 3) : "";
        int bracket = rest.indexOf(" [");
        if (bracket < 0) {
            return new String[]{rest.trim(), ""};
        }
        return new String[]{rest.substring(0, bracket).trim(), substringBetween(rest, "[", "]")};
    }

    /** The named file in the given public folder, or null when it does not exist. */
    public static File getFile(Context context, String directoryType, String name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(directoryType), name);
        return file.exists() ? file : null;
    }

    /**
     * Copies in 8192-byte blocks until read returns -1. Only the input stream is closed here; the
     * caller keeps and closes the target.
     */
    public static void copyFile(File source, OutputStream target) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                target.write(buffer, 0, read);
            }
        }
    }
}
