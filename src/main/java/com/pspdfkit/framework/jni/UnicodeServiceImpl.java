/*
 * Java side of a native Unicode text service: regex search returning match ranges, splitting text
 * into characters, and case conversion in the default locale. regexSearch turns the options into
 * Pattern flags and, if asked, strips diacritics from both input and regex. It then reuses or
 * compiles the pattern. The pattern cache and the flags it was built with are instance state kept
 * across calls, so the cache is cleared whenever the flags differ from the previous call.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.util.LruCache;

import com.pspdfkit.datastructures.Range;

import java.text.BreakIterator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UnicodeServiceImpl extends NativeUnicodeService {

    private Pattern findDiacritics = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    /**
     * Keyed by regex text alone, so entries are valid only for the flags recorded in
     * currentRegexPatternCacheFlags; at most three patterns are kept.
     */
    private LruCache<String, Pattern> regexPatternCache = new LruCache<>(3);
    private int currentRegexPatternCacheFlags = 0;

    // Decomposes characters so they can be matched without taking diacritic marks into account and removes the diacritic marks.
    private @NonNull String removeDiacriticalMarks(@NonNull String string) {
        String temp = Normalizer.normalize(string, Normalizer.Form.NFD);
        return findDiacritics.matcher(temp).replaceAll("");
    }

    @Override
    public final @NonNull ArrayList<Range> regexSearch(@NonNull String input, @NonNull String regex, @NonNull EnumSet<NativeCompareOptionsFlags> options) {
        int javaPatternCompileFlags = 0;
        if (options.contains(NativeCompareOptionsFlags.CASE_INSENSITIVE)) {
            // Case insensitive and Unicode case.
            javaPatternCompileFlags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }

        if (options.contains(NativeCompareOptionsFlags.DIACRITIC_INSENSITIVE)) {
            // Treat a letter followed by a diacritic mark the same as the bare letter.
            String newInput = removeDiacriticalMarks(input);
            String newRegex = removeDiacriticalMarks(regex);
            // Example: precomposed "é" (length 1) decomposes and loses its mark to "e" (length 1),
            // so it is used; an already decomposed "e" plus U+0301 (length 2) shrinks to 1, so
            // both strings stay unchanged and matching keeps the marks.
            if (newInput.length() == input.length() && newRegex.length() == regex.length()) {
                // Only replace if removing the marks did not change the string lengths, so match ranges stay valid.
                input = newInput;
                regex = newRegex;
            }
        }

        // Cache keys omit the flags, so a pattern compiled with other flags would be reused
        // wrongly without this eviction.
        if (currentRegexPatternCacheFlags != javaPatternCompileFlags) {
            regexPatternCache.evictAll();
            currentRegexPatternCacheFlags = javaPatternCompileFlags;
        }

        Pattern pattern = regexPatternCache.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex, javaPatternCompileFlags);
            regexPatternCache.put(regex, pattern);
        }
        Matcher matcher = pattern.matcher(input);

        ArrayList<Range> result = new ArrayList<>();
        while (matcher.find()) {
            // Range takes start and length; a match spanning 4 to 7 becomes Range(4, 3).
            result.add(new Range(matcher.start(), matcher.end() - matcher.start()));
        }
        return result;
    }

    @Override
    public final @NonNull ArrayList<String> splitIntoCodepoints(final @NonNull String text) {
        BreakIterator boundary = BreakIterator.getCharacterInstance();
        boundary.setText(text);
        int start = boundary.first();
        ArrayList<String> result = new ArrayList<>();
        // Each step yields the next character boundary, so each substring holds one user-perceived
        // character. Empty text gives DONE at once and an empty list.
        for (int end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {
            result.add(text.substring(start, end));
        }
        return result;
    }

    @Override
    public final @NonNull String uppercaseString(@NonNull String text) {
        // Result depends on the device locale; in a Turkish locale, for example, "i" uppercases to
        // a dotted capital I.
        return text.toUpperCase(Locale.getDefault());
    }

    @Override
    public final @NonNull String lowercaseString(@NonNull String text) {
        return text.toLowerCase(Locale.getDefault());
    }

}
