/*
 * Pins the exact text that StatFormatter and DateFormatter produce at the edges between units, on
 * plain JUnit with no Android runtime or server. Each assertion feeds one fixed input and compares
 * the whole string, so a change in rounding, wording, spacing or plural breaks one clear case. The
 * elapsed-time checks pass a fixed Date as the current moment, so they do not depend on the real
 * clock.
 */
package com.alvirix.apps.android.utilities;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The formats that the vehicles list, trips, widget, map and quotation screens show. */
public class FormatterTest {

    @Test
    public void distanceUsageSpeedAndMoneyAtTheirUnitEdges() {
        // Distances arrive as metre strings. Below 1000 they stay in metres. From 1000 they show
        // whole kilometres with the remainder dropped, so 12999 reads as 12 km, not 13.
        assertEquals("0 km", StatFormatter.setDistance("0"));
        assertEquals("999 m", StatFormatter.setDistance("999"));
        assertEquals("1 km", StatFormatter.setDistance("1000"));
        assertEquals("12 km", StatFormatter.setDistance("12999"));

        // Usage is in seconds, and fractions are dropped, so 59.9 gives 59 s. From 60 it switches
        // to minutes. 90061 s is 25 h plus 61 s, shown as 1 min with the leftover second dropped.
        assertEquals("59 s", StatFormatter.setUsage("59.9"));
        assertEquals("1 min", StatFormatter.setUsage("60"));
        assertEquals("1 h 0 min", StatFormatter.setUsage("3600"));
        assertEquals("25 h 1 min", StatFormatter.setUsage("90061"));

        // Speed rounds instead of dropping the fraction: 45.5 becomes 46.
        assertEquals("46 km/h", StatFormatter.setSpeed("45.5"));
        assertNull(StatFormatter.setScore(null));
        assertEquals("RM25,000.00", StatFormatter.toRM(25000d));
        assertEquals("RM0.00", StatFormatter.toRM(0d));
    }

    @Test
    public void elapsedTimesTakeTheirLargestWholeUnitAndPlural() {
        Date now = new Date(1_000_000_000_000L);
        // A last update later than now (5 s ahead, as on the next line) reads as 0 seconds, never
        // as a negative count.
        assertEquals("Last update 0 seconds ago", DateFormatter.getLastUpdate(now, now));
        assertEquals("Last update 0 seconds ago", DateFormatter.getLastUpdate(new Date(now.getTime() + 5000), now));
        assertEquals("Last update 1 second ago", DateFormatter.getLastUpdate(new Date(now.getTime() - 1000), now));
        // Only the largest whole unit is shown, and it is never rounded up: 119 s is 1 minute, and
        // 86,399 s is 23 hours.
        assertEquals("Last update 1 minute ago", DateFormatter.getLastUpdate(new Date(now.getTime() - 119_000), now));
        assertEquals("Last update 23 hours ago", DateFormatter.getLastUpdate(new Date(now.getTime() - 86_399_000), now));
        assertEquals("Last update 2 days ago", DateFormatter.getLastUpdate(new Date(now.getTime() - 2 * 86_400_000L), now));

        // Totals drop seconds, so 59 s is 0 minutes. Once a whole day is reached, the hour and
        // minute parts are shown even when they are zero.
        assertEquals("0 minutes", DateFormatter.getTotalDay(59_000));
        assertEquals("1 hour 30 minutes", DateFormatter.getTotalDay(90 * 60_000L));
        assertEquals("1 day 0 hours 0 minutes", DateFormatter.getTotalDay(1440 * 60_000L));
    }

    @Test
    public void serverDatesAreReadOrRefused() {
        assertNull(DateFormatter.getDateUTC("not a date"));
        assertNull(DateFormatter.parse(null, "yyyy-MM-dd"));
        // From 28 February to 1 March 2020 spans the leap day 29 February, which gives 2.
        assertEquals(2, DateFormatter.daysDifferent("2020-03-01 10:00:00", "2020-02-28"));
        // The coverage format keeps a trailing space after the year.
        assertEquals("1 Jan 2021 ", DateFormatter.toCoverageFormat("2021-01-01 00:00:00"));
        // toServerDate keeps only yyyy-MM-dd, so 23:59:59 on 30 June stays on the 30th.
        assertEquals("2021-06-30", DateFormatter.toServerDate(DateFormatter.parse("2021-06-30 23:59:59", "yyyy-MM-dd HH:mm:ss")));
    }
}
