/*
 * Wraps SimpleDateFormat, which is not thread-safe. Each thread gets its own lazily built copy set
 * to the pattern, locale and zone that were chosen when the instance was created. Formatting with
 * a Calendar works on a clone, so the per-thread copy's zone is never changed.
 */
package format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date pattern that can be shared between threads: each call formats or parses with its own copy of the
 * SimpleDateFormat.
 */
public final class DateFormatter {
    public final String pattern;
    public final Locale locale;
    /**
     * Each thread's first get builds a format; later calls on that thread reuse it.
     */
    private final ThreadLocal<SimpleDateFormat> formats;

    private DateFormatter(String pattern, Locale locale, java.util.TimeZone zone) {
        this.pattern = pattern;
        this.locale = locale;
        this.formats = ThreadLocal.withInitial(() -> {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(zone);
            return format;
        });
    }

    public static DateFormatter getInstance(String pattern) {
        // The default locale and zone are read here, once, so later changes to the defaults do not
        // reach this instance.
        return new DateFormatter(pattern, Locale.getDefault(), java.util.TimeZone.getDefault());
    }

    public static DateFormatter getInstance(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale, java.util.TimeZone.getDefault());
    }

    /** The pattern in the given zone, as the receiver's clock shows it. */
    public static DateFormatter forTimeZone(java.util.TimeZone zone, Locale locale, String pattern) {
        return new DateFormatter(pattern, locale, zone);
    }

    public String format(long millis) {
        return format(new Date(millis));
    }

    public String format(Date date) {
        return formats.get().format(date);
    }

    public String format(Calendar calendar) {
        // A clone is used, so switching to the calendar's zone leaves this thread's shared copy in
        // the instance's own zone.
        SimpleDateFormat format = (SimpleDateFormat) formats.get().clone();
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public Date parse(String text) throws ParseException {
        // Parsing starts at the beginning of the text and may ignore trailing text; a
        // ParseException is thrown when no date can be read there.
        return formats.get().parse(text);
    }
}
