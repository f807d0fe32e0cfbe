package com.prirero.android.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Lazily created singleton that looks up translations by dotted key in nested maps whose leaves
 * are either plain strings or maps of language code to text.
 */
public class TrHelper {

    private final PrireRoApplication mApp = PrireRoApplication.getInstance();

    public static TrHelper instance;

    private TrHelper() {
    }

    /**
     * Find and format
     *
     * @param rawTrPath path to the {@link java.util.Map<String, java.lang.Object>}
     *                  in translation corresponding to the translation being searched for
     * @param args      arguments to format the returned translation string
     * @return first translation found or {@code rawTrPath} if there was no translation
     * for this path.
     */
    public String findAndFormat(String rawTrPath, Object... args) {
        // When no translation is found the key itself becomes the format string, so any '%' in the
        // key is read as a format specifier.
        return String.format(findInner(rawTrPath, getGlobalTrDocument()), args);
    }

    /**
     * Find
     *
     * @return found translation or {@code rawKey} if there was no translation
     * for this path.
     */
    public String find(String rawKey) {
        return findInner(rawKey, getGlobalTrDocument());
    }

    /**
     * Find in translations compiled into PrireRo app.
     *
     * @return found translation or {@code rawTrPath} if there was no translation
     * for this path.
     */
    public String findBundled(String rawTrPath) {
        // Bundled lookups ignore the event's allowed-language list and use the system language or
        // English.
        return findInner(rawTrPath, mApp.getBundledTrDocument(), null, true);
    }

    /**
     * Find in bundled and format
     *
     * @param rawTrPath path to the {@link java.util.Map<String, java.lang.Object>}
     *                  in translation corresponding to the translation being searched for
     * @param args      arguments to format the returned translation string
     * @return first translation found or {@code rawTrPath} if there was no translation
     * for this path.
     */
    public String findBundledAndFormat(String rawTrPath, Object... args) {
        // Unlike findBundled, this still applies the event's allowed-language list.
        return String.format(findInner(rawTrPath, mApp.getBundledTrDocument()), args);
    }

    /**
     * Find in custom translation document
     *
     * @return found translation or {@code rawKey} if there was no translation
     * for this path.
     */
    public String find(String rawKey, Map<String, Object> translationTree) {
        return findInner(rawKey, translationTree);
    }

    /**
     * @return found translation or {@code rawKey} if there was no translation
     * for this path.
     */
    private String findInner(String rawKey, Map<String, Object> translationTree) {
        return findInner(rawKey, translationTree, null);
    }

    private String findInner(String rawKey, Map<String, Object> translationTree, final String lang) {
        return findInner(rawKey, translationTree, lang, false);
    }

    @NonNull
    private String findInner(String rawKey, Map<String, Object> translationTree, final String lang, boolean skipEventLanguageRestriction) {
        // A null or empty key yields "", not the key.
        if (Strings.isNullOrEmpty(rawKey)) {
            return "";
        }

        // A null or empty tree returns the key unchanged, which callers treat as "not found".
        if (translationTree == null || translationTree.isEmpty()) {
            return rawKey;
        }

        // The dot is escaped because split takes a regex; "parent.child.string" becomes three
        // segments.
        String lookUpPath[] = rawKey.split("\\.");

        Pair<Map<String, Object>, String> result = getNodeOnPath(lookUpPath, translationTree);

        if (result != null) {
            String foundTranslation;
            // A string leaf is returned as is whatever the language; otherwise the node is a
            // per-language map and needs a language choice.
            if (result.second == null) {
                foundTranslation = lang == null
                        ? getStringByCurrentOrEventLocale(result.first, skipEventLanguageRestriction)
                        : getTranslationForLanguage(lang, result.first);

                //fallback to the translation key if no translation for current or default language is found
                if (foundTranslation != null) {
                    return foundTranslation;
                } else {
                    return rawKey;
                }
            } else {
                return result.second;
            }
        }

        return rawKey;
    }

    /**
     * return current user language or event's allowed languages
     */
    public String getCurrentOrEventLanguage() {
        // getAllowedLanguages puts the best match first, so index 0 is the preferred language when
        // a restriction applies.
        return getAllowedLanguages().isEmpty() ? getDefaultLanguage() : getAllowedLanguages().get(0);
    }

    /**
     * Get translation linked to the current iso 639 language
     *
     * @param languageCodesWithTranslation
     * @return translation linked to the current iso 639 language or if no such translation found, translation of english
     */
    public String getStringByCurrentOrEventLocale(Map<String, Object> languageCodesWithTranslation) {
        return getStringByCurrentOrEventLocale(languageCodesWithTranslation, false);
    }

    private String getStringByCurrentOrEventLocale(Map<String, Object> languageCodesWithTranslation, boolean skipEventLanguageRestriction) {
        String foundTranslation;
        // The skip flag forces the system-or-English lookup even when the event restricts
        // languages.
        if (getAllowedLanguages().isEmpty() || skipEventLanguageRestriction) {//if allowedLanguages list is empty, find translation by locale
            foundTranslation = getStringBySystemOrEnglishLocale(languageCodesWithTranslation);
        } else {
            //find translation for the first allowed language present in the translations
            foundTranslation = getStringBySystemOrAllowedLocale(languageCodesWithTranslation);
        }
        return foundTranslation;
    }

    /**
     * E.g. path == parent.child.string, language == "en", translationTree == {"parent":{"child":{"string":{"en":"translated string", "de": "weiterran alstr"}}}}
     * returns "translated string"
     *
     * @param rawTranslationKey raw searched translation
     * @param translationTree   translation document
     * @param lang              to override language filter
     * @return first translation found for given language
     */
    public String findWithProvidedLanguage(String rawTranslationKey, Map<String, Object> translationTree, final String lang) {
        return findInner(rawTranslationKey, translationTree, lang);
    }

    public String findWithProvidedLanguage(String rawTranslationKey, String lang) {
        return findInner(rawTranslationKey, getGlobalTrDocument(), lang);
    }

    /**
     * Find ignoring the event's allowed languages restriction
     */
    @NonNull
    public String findWithSystemLanguage(String rawTranslationKey, Map<String, Object> translationTree) {
        return findInner(rawTranslationKey, translationTree, null, true);
    }

    /**
     * Find translation in the section of the global translation document for the given nav type
     *
     * @param rawKey  raw searched translation
     * @param navType searched context
     * @return if rawKey is not <code>null</code> or empty, returns translation for current locale.
     * If no translation found, returns rawKey.
     */
    public String findNative(String rawKey, String navType) {
        final Map<String, Object> globalDoc = getGlobalTrDocument();

        // A missing section gives null here, and findInner then returns the key unchanged.
        Map<String, Object> globalDocNavTypeSection = (Map<String, Object>) globalDoc.get(navType);
        return findInner(
                rawKey,
                globalDocNavTypeSection
        );
    }

    public String findNative(String rawKey, String navType, Map<String, Object> overrides) {
        if (overrides != null && !overrides.isEmpty()) {
            {//try to find value on full path first
                String result = findInner(rawKey, overrides);
                if (!result.equals(rawKey)) {
                    return result;
                }
            }

            {//try path constructed from value of navType
                String result = findInner(rawKey, (Map<String, Object>) overrides.get(navType));
                if (!result.equals(rawKey)) {
                    return result;
                }
            }
        }

        return findNative(rawKey, navType);
    }

    public String findStatic(String rawKey) {
        Map<String, Object> docStaticSection = (Map<String, Object>) getGlobalTrDocument().get("static");
        return findInner(rawKey, docStaticSection);
    }

    public String getTranslationForLanguage(String language, Map<String, Object> perLanguageTranslations) {
        String translation = null;
        if (language != null) {
            String languageInDoc = getLanguageKeyInTranslationMap(language, perLanguageTranslations);

            //try to look for language without country code
            if (languageInDoc == null) {
                //build language without country code, e.g. 'zh-hans-cn' will be 'zh-hans'
                if (language.length() > 6) {
                    // Drops the trailing country part: "zh-hans-cn" (10 chars) becomes "zh-hans".
                    // Codes of 6 chars or fewer skip this step.
                    languageInDoc = getLanguageKeyInTranslationMap(language.substring(0, language.length() - 3), perLanguageTranslations);
                }
                //try to look for language without country and script code (e.g. translation keyed by 'nl', while locale is 'nl-nl')
                if (languageInDoc == null) {
                    // Falls back to the two-letter language, e.g. "nl-nl" becomes "nl"; the code
                    // must be at least 2 chars long.
                    languageInDoc = getLanguageKeyInTranslationMap(language.substring(0, 2), perLanguageTranslations);
                }
            }

            translation = CouchTyper.toString(perLanguageTranslations.get(languageInDoc), null);
        }
        return translation;
    }

    private @Nullable
    String getLanguageKeyInTranslationMap(@NonNull String language, @NonNull Map<String, Object> perLanguageTranslations) {
        // Matching ignores case but returns the key as spelled in the map, so the later get uses
        // the exact stored key.
        for (String key : perLanguageTranslations.keySet()) {
            if (key.equalsIgnoreCase(language)) {
                return key;
            }
        }
        return null;
    }

    private String getStringBySystemOrAllowedLocale(Map<String, Object> perLanguageTranslations) {
        // Allowed languages are tried in list order; the first one present in the map wins even if
        // a later one is also present.
        for (int i = 0; i < getAllowedLanguages().size(); i++) {
            String allowedLanguage = getAllowedLanguages().get(i);
            for (String key : perLanguageTranslations.keySet()) {
                if (key.equalsIgnoreCase(allowedLanguage)) {
                    return getTranslationForLanguage(allowedLanguage, perLanguageTranslations);
                }
            }
        }
        return null;
    }

    private String getStringBySystemOrEnglishLocale(Map<String, Object> languageCodesWithTranslation) {
        Set<String> availableForTranslationLanguages = languageCodesWithTranslation.keySet();
        String defaultLanguage = getDefaultLanguage();
        //use the system language if a translation exists for it, otherwise fall back to english
        String translation = getTranslationForLanguage(defaultLanguage, languageCodesWithTranslation);
        if (translation != null) {
            return translation;
        }

        return getTranslationForLanguage(Locale.US.getLanguage(), languageCodesWithTranslation); //fallback to english
    }

    public String getDefaultLanguage() {
        String iso639language = DeviceHelper.getSystemIso639Language();
        // The script is inferred for Chinese: first from the locale's language tag, then from the
        // HK, TW or MO country codes, otherwise simplified.
        if (iso639language.equalsIgnoreCase("zh")) {
            //android doesn't return script code
            String country = Locale.getDefault().getCountry();
            String languageTag = Locale.getDefault().toLanguageTag();
            if (languageTag.toLowerCase().contains("Hant".toLowerCase())) {
                iso639language = "zh-Hant";
            } else if (languageTag.toLowerCase().contains("Hans".toLowerCase())) {
                iso639language = "zh-Hans";
            } else if ("HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                iso639language = "zh-Hant";
            } else {
                iso639language = "zh-Hans"; //turn for default to simplified chinese script if we don't know correct one
            }
        }
        //add country code
        return iso639language.concat("-").concat(Locale.getDefault().getCountry());
    }

    /**
     * filter doc's locales if allowed languages provided
     *
     * @return empty list if there is no filter or no match, otherwise modified list with first element being desired locale or fallback
     */
    private List<String> getAllowedLanguages() {
        // Locked on the singleton because the event's allowed-language list is reordered in place
        // below.
        synchronized (instance) {
            PrireRoEvent event = mApp.getActiveEvent();
            if (event == null) {
                return Collections.emptyList();
            }

            List<String> allowedLanguages = event.getEventDoc().getAllowedLanguages();

            // Lower-cased in place so it compares with the lower-cased system language.
            stringListToLowerCase(allowedLanguages);

            //Retrieve the systems selected language
            String systemsLanguage = getDefaultLanguage().toLowerCase();

            // A single allowed language is always returned as is, whatever the system language.
            if (allowedLanguages.size() == 1) {
                return allowedLanguages;
            }

            /*
                If the filter contains the systems language or any event allowed language set it as first element
             */
            if (allowedLanguages.contains(systemsLanguage)) {
                allowedLanguages.remove(systemsLanguage);
                allowedLanguages.add(0, systemsLanguage);
                return allowedLanguages;
            } else if (systemsLanguage.startsWith("zh")) {
                //try to find language regardless of country, zh-hans-cn contained in filter, but default is zh-hans-us
                if (systemsLanguage.length() > 6) { // string has country
                    // Removes the country part: "zh-hans-us" becomes "zh-hans".
                    String chineseWithoutCountry = systemsLanguage.substring(0, systemsLanguage.length() - 3);
                    if (allowedLanguages.contains(chineseWithoutCountry)) {
                        allowedLanguages.remove(chineseWithoutCountry);
                        allowedLanguages.add(0, chineseWithoutCountry);
                        return allowedLanguages;
                    }
                }
            } else if (allowedLanguages.contains(systemsLanguage.substring(0, 2))) {//try to find language regardless of country
                allowedLanguages.remove(systemsLanguage.substring(0, 2));
                allowedLanguages.add(0, systemsLanguage.substring(0, 2));
                return allowedLanguages;
            } else if (allowedLanguages.contains(Locale.ENGLISH.getLanguage())) {
                allowedLanguages.remove(Locale.ENGLISH.getLanguage());
                allowedLanguages.add(0, Locale.ENGLISH.getLanguage());
                return allowedLanguages;
            }
            //Neither the systems language nor english is contained in the filter
            return Collections.emptyList();
        }
    }

    private void stringListToLowerCase(List<String> strings) {
        for (ListIterator<String> iterator = strings.listIterator(); iterator.hasNext(); ) {
            String value = iterator.next().toLowerCase();
            iterator.set(value);
        }
    }

    public Map<String, Object> getGlobalTrDocument() {
        final PrireRoEvent currentEvent = mApp.getActiveEvent();
        // The active event's translation document takes precedence; the bundled one is used when
        // there is no event or it has no document.
        if (currentEvent != null && currentEvent.getTranslationDocument() != null) {
            return currentEvent.getTranslationDocument();
        } else {
            return mApp.getBundledTrDocument();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized TrHelper getInstance() {
        if (instance == null) {
            instance = new TrHelper();
        }

        return instance;
    }

    /**
     * Search a set of nested map's for the specified path
     *
     * @param path string path eg. "parent.child.string"
     * @param node root node to start search from
     * @return string value corresponding to the given path, or the map found at the end of the path
     */
    @SuppressWarnings({"unchecked", "null"})
    private Pair<Map<String, Object>, String> getNodeOnPath(String[] path, Map<String, Object> node) {
        Object tmp;

        // i counts down so path[path.length - i] walks the segments from first to last; i == 1
        // marks the last segment.
        for (int i = path.length; i > 0; i--) {
            if (!node.containsKey(path[path.length - i])) {
                return null;
            }

            tmp = node.get(path[path.length - i]);

            // A string found before the last segment ends the search: for "a.b.c" with a -> "x"
            // the result is "x" and the rest of the path is ignored.
            if (!(tmp instanceof Map)) {
                if (tmp instanceof String) {
                    return new Pair<>(null, (String) tmp);
                } else {
                    return null;
                }
            } else {
                node = (Map<String, Object>) tmp;
                //last path element is a map, return it for per-language lookup
                if (i == 1) {
                    return new Pair<>(node, null);
                }
            }
        }
        // Reached only for an empty path, e.g. key "." splits into no segments.
        return null;
    }
}
