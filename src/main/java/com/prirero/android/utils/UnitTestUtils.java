/*
 * True only when Build.FINGERPRINT equals "robolectric", as under Robolectric unit tests.
 */
package com.prirero.android.utils;

import android.os.Build;

public class UnitTestUtils {

    public static boolean isRobolectricUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }
}
