// Stand-in for the PDF SDK's byte and text helpers (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static boolean areEqual(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A hex MD5 of the bytes, used as a document uid. */
    @NonNull
    public static String computeUid(@NonNull byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text in canonical composed form. */
    @NonNull
    public static String normalize(@NonNull String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /** An input filter that keeps text on one line. */
    @NonNull
    public static InputFilter createInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (source.charAt(i) == '\n' || source.charAt(i) == '\r') {
                        return source.subSequence(start, end).toString().replace("\n", " ").replace("\r", " ");
                    }
                }
                return null;
            }
        };
    }
}
