/*
 * Derives display values for an EPG record whose start and end are Unix times in seconds: how far
 * it has progressed, and whether it starts on the current local day.
 */
package ua.calvatix.livechannels.utils;

import java.util.Calendar;
import java.util.Date;

import ua.calvatix.livechannels.model.EPGRecord;

public class EpgUtils {
    public static float getProgressPercent(EPGRecord record) {
        float percent = 0;

        // A null record, or a start or end that is zero or negative, reports 0.
        if (record != null && record.getStart() > 0 && record.getEnd() > 0) {
            long now = System.currentTimeMillis() / 1000L;
            if (now < record.getStart()) {
                percent = 0;
            } else if (now > record.getEnd()) {
                percent = 100;
            } else {
                long duration = record.getEnd() - record.getStart();
                // Example: start 1000, end 4600, now 1900 gives 900 * 100 / 3600 = 25; the 100.0f
                // makes the division floating point.
                percent = (((now - record.getStart()) * 100.0f) / duration);
            }
        }

        return percent;
    }

    public static boolean isAiringToday(EPGRecord record) {
        if (record == null || record.getStart() <= 0)
            return false;

        Calendar now = Calendar.getInstance();
        Date start = new Date(record.getStart() * 1000L);
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        // Day of year and year together identify a local date, so both must match.
        if (now.get(Calendar.DAY_OF_YEAR) != startCal.get(Calendar.DAY_OF_YEAR))
            return false;
        if (now.get(Calendar.YEAR) != startCal.get(Calendar.YEAR))
            return false;

        return true;
    }
}
