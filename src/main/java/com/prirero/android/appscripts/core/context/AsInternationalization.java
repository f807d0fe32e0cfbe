/*
 * Gives app scripts string translation in a requested language with a fallback language, using
 * TrHelper for the current, event and default languages.
 */
package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;

import java.util.Locale;
import java.util.Map;

public class AsInternationalization extends JsAwareObject {

    private static final long serialVersionUID = -8607995161437588063L;

    private final TrHelper mTrHelper;

    public AsInternationalization() {
        mTrHelper = TrHelper.getInstance();
    }

    public String getLanguage() {
        return TrHelper.getInstance().getCurrentOrEventLanguage();
    }

    public String getLocale() {
        // The default language in lower case; tr and trdata use it as the lookup language when the
        // script passes none.
        return TrHelper.getInstance().getDefaultLanguage().toLowerCase();
    }

    /**
     * Non-string keys are returned unchanged. The lookup language defaults to getLocale() and the
     * fallback to "en". A result equal to the key counts as not found: e.g. key "welcome" looked
     * up in "fr" and returned as "welcome" triggers a second lookup in the fallback, and that
     * result is returned even if it is still the key.
     */
    public Object tr(Object translationKey, Object language, Object fallbackLanguage) {

        if (translationKey instanceof String) {
            String key = CouchTyper.toString(translationKey);
            String lookupLang = getLocale();
            String fallbackLang = Locale.ENGLISH.getLanguage();
            if (!isNullOrUndefined(language)) {
                lookupLang = CouchTyper.toString(language);
            }
            if (!isNullOrUndefined(fallbackLanguage)) {
                fallbackLang = CouchTyper.toString(fallbackLanguage);
            }
            String translation = mTrHelper.findWithProvidedLanguage(key, lookupLang);

            if (translation.equals(key)) {
                translation = mTrHelper.findWithProvidedLanguage(key, fallbackLang);
            }

            return translation;
        } else {
            return translationKey;
        }
    }

    /**
     * Uses the same defaults as tr, but picks a value from a map keyed by language. A null result
     * for the lookup language retries with the fallback, and null can still be returned; input
     * that is not a map is returned unchanged.
     */
    public Object trdata(Object translationsByLanguage, Object language, Object fallbackLanguage) {
        if (translationsByLanguage instanceof Map) {
            Map<String, Object> data = CouchTyper.toMap(translationsByLanguage);
            String lookupLang = getLocale();
            String fallbackLang = Locale.ENGLISH.getLanguage();
            if (!isNullOrUndefined(language)) {
                lookupLang = CouchTyper.toString(language);
            }
            if (!isNullOrUndefined(fallbackLanguage)) {
                fallbackLang = CouchTyper.toString(fallbackLanguage);
            }
            Object translation = mTrHelper.getTranslationForLanguage(lookupLang, data);

            if (translation == null) {
                translation = mTrHelper.getTranslationForLanguage(fallbackLang, data);
            }
            return translation;
        } else {
            return translationsByLanguage;
        }
    }

}
