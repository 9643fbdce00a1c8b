/*
 * Turns date strings into epoch milliseconds by trying a fixed list of patterns in order and
 * taking the first one that consumes the whole string. format builds on parse, so both treat 0 as
 * unreadable.
 */
package app.helpers;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as feeds and the YouTube API write them: RFC 822 ("Tue, 04 Mar 2021 12:00:00 +0000",
 * "... GMT") and ISO 8601 ("2021-03-04T12:00:00Z", "...T12:00:00.000-08:00", "2021-03-04T12:00:00",
 * "2021-03-04"). Dates without a zone are taken as UTC.
 */
public final class DateFormatter {

    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm Z",
            "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
    };

    private DateFormatter() {
    }

    /** The date's time in milliseconds, or 0 when it is not in a known format. */
    public static long parse(String rawDate) {
        if (rawDate == null) return 0L;
        // Fractions of a second ("12:00:00.123456Z") are dropped: SimpleDateFormat reads them as
        // a count of milliseconds.
        String text = rawDate.trim().replaceFirst("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        for (String pattern : PATTERNS) {
            // With Locale.US, English day and month names parse on any device. A new formatter per
            // pattern and call shares no SimpleDateFormat, a class that is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects fields out of range, such as month 13, instead of
            // rolling them over.
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The full-length check rejects prefix matches. "2021-03-04T12:00" would otherwise be
            // read by "yyyy-MM-dd" as midnight; with the check no pattern consumes all of it, so
            // the result is 0.
            if (date != null && position.getIndex() == text.length()) {
                return date.getTime();
            }
        }
        return 0L;
    }

    /** A short display date such as "Mar 4, 2021", or "" when the date cannot be read. */
    public static String format(String rawDate) {
        long millis = parse(rawDate);
        if (millis == 0L) return "";
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }
}
