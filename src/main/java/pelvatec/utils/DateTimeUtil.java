/*
 * Converts between epoch milliseconds and date strings with Joda-Time in a given time zone. The
 * Object overload of toEpochTime accepts a Long, a numeric string or text in one of the supported
 * patterns. It tries the formatters in list order and stops at the first that parses. The String
 * overloads parse with a single formatter and can shift the result to the last millisecond of the
 * day. formatDateTime goes the other way and renders an epoch in a zone.
 */
package pelvatec.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility for date time
 */
@SuppressWarnings("unused")
public class DateTimeUtil {
    /**
     * Order matters: the full date-time text form is tried first, then day/month/year, then
     * year-month-day.
     */
    public static final List<String> SUPPORTED_PATTERNS = Arrays.asList("E MMM dd HH:mm:ss Z yyyy", "dd/MM/yyyy", "yyyy-MM-dd");
    public static final List<DateTimeFormatter> SUPPORTED_FORMATS = SUPPORTED_PATTERNS.stream()
            .map(DateTimeFormat::forPattern)
            .collect(Collectors.toList());
    public static final String DEFAULT_DATE_TIME_PATTERN = "dd/MM/yyyy";
    public static final String DATE_TIME_YYYY_MM_DD_PATTERN = "yyyy-MM-dd";

    public static final DateTimeFormatter DATE_TIME_YYYY_MM_DD_FORMAT = DateTimeFormat.forPattern(DATE_TIME_YYYY_MM_DD_PATTERN);
    public static final DateTimeFormatter DEFAULT_DATE_TIME_FORMAT = DateTimeFormat.forPattern(DEFAULT_DATE_TIME_PATTERN);

    public static Optional<Long> toEpochTime(Object objectDate, String zoneId) {
        return toEpochTime(objectDate, zoneId, SUPPORTED_FORMATS);
    }

    public static Optional<Long> toEpochTime(Object objectDate, String zoneId, List<DateTimeFormatter> supportedFormats) {
        return toEpochTime(objectDate, zoneId, supportedFormats, DayMargin.NO_MARGIN);
    }

    /**
     * Tries to return the epoch time for given object.
     */
    @SuppressWarnings("Duplicates")
    public static Optional<Long> toEpochTime(Object objectDate, String zoneId, List<DateTimeFormatter> supportedFormats, DayMargin dayMargin) {
        // Empty is returned for null input and for text that no format can parse.
        Optional<Long> epoch = Optional.empty();
        if (objectDate != null) {
            if (objectDate instanceof Long) {
                epoch = Optional.of((Long) objectDate);
            } else {
                String date = objectDate.toString();
                try {
                    // Any value whose string form is a plain integer, such as "1500", is taken as
                    // epoch millis and never reaches the patterns.
                    epoch = Optional.of(Long.parseLong(date));
                } catch (Exception ignored) {
                    //It's not in epoch format. Proceed to check other formats
                    for (DateTimeFormatter supportedFormat : supportedFormats) {
                        try {
                            epoch = toEpochTime(date, supportedFormat, zoneId, dayMargin);
                        } catch (Exception ignored2) {
                            //Doesn't match this supported format.
                        }
                        // The inner call already turns failures into empty, so the loop keeps
                        // going until some format yields a value.
                        if (epoch.isPresent()) {
                            break;
                        }
                    }
                }
            }
        }
        return epoch;
    }

    public static Optional<Long> toEpochTime(String date, DateTimeFormatter supportedFormat, String zoneId) {
        return toEpochTime(date, supportedFormat, zoneId, DayMargin.NO_MARGIN);
    }

    public static Optional<Long> toEpochTimeFromYYYYMMDDFormat(String date, String zoneId) {
        return toEpochTime(date, DATE_TIME_YYYY_MM_DD_FORMAT, zoneId);
    }

    public static Optional<Long> toEpochTime(String date, DateTimeFormatter supportedFormat, String zoneId, DayMargin dayMargin) {
        try {
            // An unknown zone id makes DateTimeZone.forID throw; that is caught below and gives
            // empty, just like a parse failure.
            DateTime dateTime = DateTime.parse(date, supportedFormat.withZone(DateTimeZone.forID(zoneId)));
            switch (dayMargin) {
                case END_OF_DAY:
                    // A date parsed at midnight becomes 23:59:59.999 of the same day in the given
                    // zone: one day is added, then one millisecond is subtracted.
                    dateTime = dateTime.plusDays(1).minusMillis(1);
                    break;
                case NO_MARGIN:
                    //Do nothing.
                    break;
            }
            return Optional.of(dateTime.getMillis());
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    public static <T> String formatDateTime(T epoch, DateTimeFormatter dateTimeFormatter, String zoneId) {
        // The value's string form must be an integer; anything else throws NumberFormatException,
        // which is not caught here.
        return new DateTime(Long.parseLong(epoch.toString()), DateTimeZone.forID(zoneId)).toString(dateTimeFormatter);
    }

    public static <T> String formatDateTimeToYYYYMMDD(T epoch, String zoneId) {
        return formatDateTime(epoch, DATE_TIME_YYYY_MM_DD_FORMAT, zoneId);
    }

    public enum DayMargin {
        NO_MARGIN, END_OF_DAY
    }
}
