/*
 * Checks DateTimeUtil's conversions between epoch milliseconds and date strings or numbers in a
 * named time zone, and its formatting of an epoch back into a date string. When nothing can be
 * read, the conversions return Optional.empty() rather than throwing.
 */
package pelvatec.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Optional;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;

public class DateTimeUtilTest {
    // 2024-03-05T00:00 in Kolkata (UTC+05:30)
    private static final long MARCH_5 = 1709577000000L;

    @Test
    public void epochFromLongNumericStringOrSupportedPatternInTheZone() {
        // A Long or an all-digit string is taken as epoch milliseconds as is, whatever the zone.
        assertEquals(Optional.of(42L), DateTimeUtil.toEpochTime(42L, "Asia/Kolkata"));
        assertEquals(Optional.of(42L), DateTimeUtil.toEpochTime("42", "Asia/Kolkata"));
        assertEquals(Optional.of(MARCH_5), DateTimeUtil.toEpochTime("05/03/2024", "Asia/Kolkata"));
        assertEquals(Optional.of(MARCH_5), DateTimeUtil.toEpochTime("2024-03-05", "Asia/Kolkata"));
        // END_OF_DAY gives the day's last millisecond: a day is 86,400,000 ms, and one less is
        // 86,399,999.
        assertEquals(Optional.of(MARCH_5 + 86_399_999L), DateTimeUtil.toEpochTime("2024-03-05", "Asia/Kolkata",
                DateTimeUtil.SUPPORTED_FORMATS, DateTimeUtil.DayMargin.END_OF_DAY));
    }

    @Test
    public void firstPatternThatParsesWins() {
        List<DateTimeFormatter> formats = List.of(DateTimeFormat.forPattern("MM/dd/yyyy"), DateTimeUtil.DEFAULT_DATE_TIME_FORMAT);
        // With MM/dd first, "01/05/2024" is 5 January, which is 60 days before 5 March (31 days to
        // 5 February, then 29 in leap-year February). The day-first default format would have read
        // it as 1 May.
        assertEquals(Optional.of(MARCH_5 - 86_400_000L * 60), DateTimeUtil.toEpochTime("01/05/2024", "Asia/Kolkata", formats));
    }

    @Test
    public void emptyWhenNothingParsesOrTheZoneIsUnknown() {
        assertEquals(Optional.empty(), DateTimeUtil.toEpochTime("5th of March", "Asia/Kolkata"));
        // An unknown zone id gives empty rather than an exception.
        assertEquals(Optional.empty(), DateTimeUtil.toEpochTime("2024-03-05", "Nowhere/City"));
        assertEquals(Optional.empty(), DateTimeUtil.toEpochTime(null, "Asia/Kolkata"));
    }

    @Test
    public void formatsAnEpochInTheZone() {
        assertEquals("2024-03-05", DateTimeUtil.formatDateTimeToYYYYMMDD(MARCH_5, "Asia/Kolkata"));
        // The same instant is 18:30 on 4 March in UTC, so the day-first default format prints the
        // previous day.
        assertEquals("04/03/2024", DateTimeUtil.formatDateTime(String.valueOf(MARCH_5), DateTimeUtil.DEFAULT_DATE_TIME_FORMAT, "UTC"));
    }
}
