/*
 * Integer helpers: a three-way comparison, and a Long-to-int id conversion that divides by ten
 * until the value fits, so 12345678901 becomes 1234567890 and null stays null.
 */
package com.prirero.android.helpers;

public class NumberUtils {
    private NumberUtils() { }

    public static int compare(int p1, int p2) {
        return (p1 < p2 ? -1 : (p1 == p2 ? 0 : 1));
    }

    public static Integer longIdToIntId(Long longId) {
        Integer result = null;
        if (null != longId) {
            long id = longId;
            // drop trailing digits until the value fits into an int
            while (id > Integer.MAX_VALUE || id < Integer.MIN_VALUE) {
                id /= 10;
            }
            result = (int)id;
        }
        return result;
    }
}
