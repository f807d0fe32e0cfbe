// Stand-in for the PDF engine's PDF date helpers (not served): called members only.
// PDF dates are written D:YYYYMMDDHHmmSS with a UTC offset (PDF 1.7, 7.9.4).
package com.pspdfkit.framework.jni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class NativeDateUtilities {

    private NativeDateUtilities() {
    }

    public static String pdfDateToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("'D:'yyyyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** The date, or null when the text is no PDF date. */
    public static Date stringToPdfDate(String text) {
        if (text == null) return null;
        String digits = text.startsWith("D:") ? text.substring(2) : text;
        String main = digits.length() >= 14 ? digits.substring(0, 14) : digits;
        String zone = digits.length() > 14 ? digits.substring(14).replace("'", "") : "Z";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, Math.min(14, main.length())), Locale.US);
            if (zone.startsWith("+") || zone.startsWith("-")) {
                String hhmm = zone.substring(1) + "0000";
                format.setTimeZone(TimeZone.getTimeZone("GMT" + zone.charAt(0) + hhmm.substring(0, 2) + ":" + hhmm.substring(2, 4)));
            } else {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            return format.parse(main);
        } catch (ParseException | IndexOutOfBoundsException e) {
            return null;
        }
    }
}
