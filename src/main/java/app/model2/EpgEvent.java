/*
 * Holds one programme guide entry as raw strings and derives its start time and length in minutes
 * from them. Each parse failure falls back quietly, to the current time or to zero.
 */
package app.model2;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class EpgEvent {

    public String provider;
    public String startTime;
    public String duration;
    public String endTime;
    public String reference;
    public String title;
    public String shortText;
    public String description;
    public String language;
    public String genre;
    public String imageUrl;
    public String channel;
    public String year;
    public String rating;

    /**
     * Takes the text after the last '/' and cuts it one character before the first '-', which
     * drops a space before the dash. It then trims and parses the rest as "yyyyMMdd HHmm". With no
     * slash or dash, a null reference, or a parse error, it returns the current time.
     */
    public Date getReferenceDate() {
        try {
            String retval = reference;
            if (retval != null) {
                if (retval.contains("/")) {
                    retval = retval.substring(retval.lastIndexOf("/") + 1);
                    if (retval.contains("-")) {
                        retval = retval.substring(0, retval.indexOf("-") - 1);
                        retval = retval.trim();
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmm");
                        return df.parse(retval);
                    }
                }
            }
        } catch (Exception e) {

        }
        return new Date();
    }

    /**
     * Reads "H:MM" as hours and minutes, so "1:30" gives 90. A null duration, no colon or
     * non-numeric parts give 0.
     */
    public int getDurationMinutes() {
        try {
            if (duration.contains(":")) {
                int h = Integer.parseInt(duration.substring(0, duration.indexOf(":")));
                int m = Integer.parseInt(duration.substring(duration.indexOf(":") + 1));
                return (h * 60) + m;
            }
        } catch (Exception e) {
            // do nothing
        }
        return 0;
    }

    /**
     * startTime holds epoch seconds, so it is multiplied by 1000 for milliseconds. "-1", null or
     * non-numeric text fall back to the date in the reference.
     */
    public Date getStartDate() {
        try {
            if ("-1".equals(startTime)) {
                return getReferenceDate();
            }
            long epoch = Long.parseLong(startTime);
            Date retval = new Date(epoch * 1000);
            return retval;
        } catch (Exception e) {
            return getReferenceDate();
        }
    }
}
