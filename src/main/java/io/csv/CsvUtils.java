/*
 * Walks a line one character at a time and stops at the first comma that is outside quotes,
 * handling doubled quotes inside a quoted part.
 */
package io.csv;

/**
 * Reads single fields of a comma separated line, as the receiver writes its timer log entries.
 */
public final class CsvUtils {

    /** The first field of the line, unquoted; the whole line when it has no separator. */
    public static String firstField(String line) {
        if (line == null)
            return null;
        boolean quoted = false;
        StringBuilder field = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                // Inside quotes, a doubled quote adds one literal quote and skips its second
                // character; for example, "a,""b""",c gives a,"b".
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    // Any other quote only toggles the quoted state and is not copied, so a quote
                    // in the middle of a field, as in x"y,z, also opens quoting.
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                // An empty line returns "", and a line that starts with a comma does too.
                break;
            } else {
                field.append(c);
            }
        }
        return field.toString();
    }
}
