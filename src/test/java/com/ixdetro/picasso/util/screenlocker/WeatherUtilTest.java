/*
 * Checks that WeatherUtil.getFinalUrl writes the hour of its date query parameter on the 24-hour
 * clock, by shifting the default time zone so that the local hour is 15.
 */
package com.ixdetro.picasso.util.screenlocker;

import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilTest {

    /** The signed date of a request in the afternoon (15:00 here) carries the hour of the day, 15, not 03. */
    @Test
    public void anAfternoonRequestIsDatedInTheHourOfTheDay() {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 15 minus the UTC hour, so a UTC hour of 9 gives "GMT+06:00" and 20 gives
        // "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - utcHour)));
        try {
            String date = Uri.parse(WeatherUtil.getFinalUrl("101010100", "forecast_v")).getQueryParameter("date");
            // Characters 8 and 9 hold the hour. Using >= rather than equality still passes if the
            // hour rolls over to 16 before the URL is built.
            assertTrue(date, date.substring(8, 10).compareTo("15") >= 0);
        } finally {
            // Restores the zone so that later tests do not run shifted.
            TimeZone.setDefault(zone);
        }
    }
}
