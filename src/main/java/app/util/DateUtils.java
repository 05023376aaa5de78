/*
 * Static helpers with no shared state: date parsing and shifting through Calendar, empty-aware
 * string replacement, a colour darkness test, argument checks that throw standard exceptions, and
 * conversions of characters and streams to bytes.
 */
package app.util;

import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Small helpers the app shares: dates parsed and shifted, strings, argument checks and stream reads.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /**
     * Null text or a null pattern throws a ParseException at offset 0 rather than a
     * NullPointerException.
     */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null || pattern == null) {
            throw new ParseException("Null value", 0);
        }
        // A new SimpleDateFormat is made on each call because instances of that class are not
        // thread-safe; it uses the default locale and time zone.
        return new SimpleDateFormat(pattern).parse(text);
    }

    /**
     * A negative hours value moves the date backwards, and Calendar rolls over day boundaries, so
     * 22:00 plus 3 hours gives 01:00 on the next day.
     */
    public static Date addHours(int hours, Date date) {
        return addToDate(date, Calendar.HOUR_OF_DAY, hours);
    }

    /** The date moved by amount units of the Calendar field. */
    public static Date addToDate(Date date, int field, int amount) {
        // Calendar.getInstance uses the default time zone, so adding hours across a
        // daylight-saving change follows that zone's rules.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The text is returned unchanged when text or search is empty or replacement is null;
     * otherwise every occurrence is replaced, so ("a-b-c", "-", "+") gives "a+b+c".
     */
    public static String replace(String text, String search, String replacement) {
        return isEmpty(text) || isEmpty(search) || replacement == null ? text : text.replace(search, replacement);
    }

    /** Dark enough for white text on it: its luminance below a half. */
    public static boolean isDark(int color) {
        // Each channel is weighted and divided by 255 to give 0 to 1; pure red gives 0.299 and
        // counts as dark, while pure green gives 0.587 and does not.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    /**
     * The index must lie in [0, size): for size 3, indexes 0 to 2 pass and 3 throws.
     */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " not in [0, " + size + ")");
        }
    }

    /**
     * The end may equal size, so (2, 5, 5) passes while (3, 2, 5) and (0, 6, 5) throw.
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("range [" + start + ", " + end + ") not in [0, " + size + "]");
        }
    }

    /**
     * The value is returned, so a check can be written inline in an assignment.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }

    public static void checkNotNullParameter(Object value, String name) {
        checkNotNull(value, name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        checkNotNull(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        checkNotNull(value, expression);
    }

    /**
     * This method never returns normally; it always throws an IllegalStateException that names the
     * property.
     */
    public static void throwUninitializedPropertyAccessException(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    /** The password's bytes: UTF-8 when asked, else each character's low byte. */
    public static byte[] charsToBytes(char[] chars, boolean utf8) {
        // With UTF-8, characters outside ASCII take several bytes, so "é" gives two bytes.
        if (utf8) {
            return new String(chars).getBytes(StandardCharsets.UTF_8);
        }
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // The cast keeps only the low 8 bits, so 'é' (0xE9) gives one byte, and '€' (0x20AC)
            // loses its high byte and gives 0xAC.
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /** Reads until length bytes are in or the stream ends; returns how many were read. */
    public static int read(InputStream stream, byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        // A single read may return fewer bytes than asked, so the loop keeps reading; the total is
        // below length only when the stream ended first, and a length of 0 returns 0 without
        // reading.
        while (total < length) {
            int n = stream.read(buffer, offset + total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
