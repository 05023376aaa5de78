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
    private final ThreadLocal<SimpleDateFormat> formats;

    private DateFormatter(String pattern, Locale locale) {
        this.pattern = pattern;
        this.locale = locale;
        this.formats = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern, locale));
    }

    public static DateFormatter getInstance(String pattern) {
        return new DateFormatter(pattern, Locale.getDefault());
    }

    public static DateFormatter getInstance(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale);
    }

    public String format(Date date) {
        return formats.get().format(date);
    }

    public String format(Calendar calendar) {
        SimpleDateFormat format = formats.get();
        format.setTimeZone(calendar.getTimeZone());
        try {
            return format.format(calendar.getTime());
        } finally {
            format.setTimeZone(java.util.TimeZone.getDefault());
        }
    }

    public Date parse(String text) throws ParseException {
        return formats.get().parse(text);
    }
}
