/*
 * Runs five date forms through DateFormatter: each must parse to the same instant and format to
 * non-empty text, while unreadable input formats to empty text.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date rules that the lists and the YouTube tabs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    /**
     * 2021-03-04T12:00:00Z in epoch milliseconds; the Blogger sample, 13:00 at +01:00, is the same
     * instant, and the zoneless WordPress one must be read as UTC to match.
     */
    private static final long NOON_4_MARCH_2021 = 1614859200000L;

    @Test
    public void feedAndApiDatesParseAndUnreadableOnesGiveEmptyText() {
        String[] dates = {
                "Thu, 04 Mar 2021 12:00:00 +0000",      // RSS
                "Thu, 4 Mar 2021 12:00:00 GMT",         // RSS with a zone name
                "2021-03-04T12:00:00Z",                 // YouTube, Atom
                "2021-03-04T13:00:00.123456+01:00",     // Blogger, with a fraction and an offset
                "2021-03-04T12:00:00",                  // WordPress, no zone
        };
        for (String date : dates) {
            assertEquals(date, NOON_4_MARCH_2021, DateFormatter.parse(date));
            assertFalse(date, DateFormatter.format(date).isEmpty());
        }
        // Plain words, a date followed by extra text, and null all give empty text rather than an
        // exception.
        assertEquals("", DateFormatter.format("yesterday"));
        assertEquals("", DateFormatter.format("2021-03-04T12:00:00Z trailing"));
        assertEquals("", DateFormatter.format(null));
    }

}
