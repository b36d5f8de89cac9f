/*
 * Fixes AppUtils' date and time helpers against fixed strings, along with the date-range check,
 * the duration text, the default range, the shared progress dialog and the circle zoom, all under
 * Robolectric. API dates use yyyy-MM-ddTHH:mm:ss and display dates use MM/dd/yyyy. Each converter
 * returns an empty string when given a date in the other format.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void convertsBetweenApiAndDisplayDates() {
        assertEquals("03/11/2024", AppUtils.convertDateFormat("2024-03-11T14:05:00"));
        assertEquals("", AppUtils.convertDateFormat("03/11/2024"));
        assertEquals("2024-03-11T00:00:00", AppUtils.convertToApiDate("03/11/2024", RuntimeEnvironment.getApplication()));
        assertEquals("", AppUtils.convertToApiDate("2024-03-11", RuntimeEnvironment.getApplication()));
        // 14:05 is shown as 02:05 PM, and midnight-hour 00:30 is shown as 12:30 AM, a 12-hour
        // clock with zero-padded hours.
        assertEquals("02:05 PM", AppUtils.formatTime("2024-03-11T14:05:00"));
        assertEquals("12:30 AM", AppUtils.formatTime("2024-03-11T00:30:00"));
        assertEquals("", AppUtils.formatTime("03/11/2024"));
    }

    @Test
    public void dateBoundariesAreStartAndEndOfDay() {
        SimpleDateFormat api = new SimpleDateFormat(AppUtils.dateTimeFormat);
        // true gives the start of the day at 00:00:00 and false gives the end at 23:59:59. Text
        // that does not parse gives null.
        assertEquals("2024-03-11T00:00:00", api.format(AppUtils.parseDateBoundary("03/11/2024", true, AppUtils.dateFormat)));
        assertEquals("2024-03-11T23:59:59", api.format(AppUtils.parseDateBoundary("03/11/2024", false, AppUtils.dateFormat)));
        assertNull(AppUtils.parseDateBoundary("x", true, AppUtils.dateFormat));
    }

    @Test
    public void rangeCheckAllowsOneDayRangesButNotReversedOrFutureStarts() {
        // A start equal to the end is allowed, and a start after the end is rejected with either
        // flag. Only the true form also rejects a start after today.
        assertTrue(AppUtils.isDateInRange("03/11/2024", "03/11/2024", true));
        assertFalse(AppUtils.isDateInRange("03/12/2024", "03/11/2024", true));
        assertTrue(AppUtils.isDateInRange("03/11/2024", "03/11/2024", false));
        assertFalse(AppUtils.isDateInRange("03/11/2024", "03/10/2024", false));
        SimpleDateFormat display = new SimpleDateFormat(AppUtils.dateFormat);
        // Today and tomorrow are taken from the local calendar, so the future-start check holds on
        // any run date.
        Calendar day = Calendar.getInstance();
        String today = display.format(day.getTime());
        day.add(Calendar.DATE, 1);
        String tomorrow = display.format(day.getTime());
        assertTrue(AppUtils.isDateInRange(today, "12/31/2099", true));
        assertFalse(AppUtils.isDateInRange(tomorrow, "12/31/2099", true));
    }

    @Test
    public void durationCountsWholeHoursAcrossDays() {
        // 08:00:00 to 10:05:59 on the next day is 26 h 5 min 59 s. Hours are not wrapped at 24,
        // and the leftover seconds are dropped.
        assertEquals("26 hrs 05 min", AppUtils.formatDuration("2024-03-11T08:00:00", "2024-03-12T10:05:59", "hrs", "min"));
        assertEquals("", AppUtils.formatDuration("03/11/2024", "2024-03-12T10:05:59", "hrs", "min"));
    }

    @Test
    public void defaultRangeIsYesterdayToNowInApiFormat() {
        String pattern = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d";
        assertTrue(AppUtils.getCurrentDate().matches(pattern));
        assertTrue(AppUtils.getYesterdayDate().matches(pattern));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // The date part of yesterday's value matches the local calendar minus one day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), AppUtils.getYesterdayDate().substring(0, 10));
    }

    @Test
    public void progressDialogOfAFinishingActivityIsNotReusedByTheNext() {
        // The progress dialog is held in a static field. A dialog shown for an activity that is
        // finishing must not be the one used for the next activity.
        Activity finishing = Robolectric.setupActivity(Activity.class);
        finishing.finish();
        AppUtils.showProgressDialog(finishing, "Loading");
        Activity next = Robolectric.setupActivity(Activity.class);
        AppUtils.showProgressDialog(next, "Loading");
        // The newest dialog's base context is the new activity, so a fresh dialog was built for
        // it.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // Dismissed so that the static dialog does not carry over into the next test.
        AppUtils.dismissProgressDialog();
    }

    @Test
    public void circleZoomFollowsRadius() {
        assertEquals(11, AppUtils.getZoomForCircle(null));
        // 16 - log2(1.5 * 1641 / 500) = 13.70, truncated
        assertEquals(13, AppUtils.getZoomForCircle(new Circle(new CircleOptions().radius(1641))));
    }
}
