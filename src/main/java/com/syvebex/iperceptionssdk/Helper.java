package com.syvebex.iperceptionssdk;

import java.util.Date;

/**
 * Helper class used to compute tasks such as comparing dates
 */

class Helper {
    /**
     * @param firstDate  Older date
     * @param secondDate Newer date
     * @return number of days between the firstDate and secondDate
     */
    public static long getDifferenceDays(Date firstDate, Date secondDate) {
        // Whole days only, since the division truncates toward zero. For example, 47 hours gives
        // 1, and a negative difference gives a negative count.
        final long MILLI_SECONDS_OF_DAY = 1000 * 60 * 60 * 24;
        long diff = secondDate.getTime() - firstDate.getTime();
        return diff / MILLI_SECONDS_OF_DAY;
    }
}
