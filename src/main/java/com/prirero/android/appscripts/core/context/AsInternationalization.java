package com.prirero.android.appscripts.core.context;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;

import java.util.Locale;
import java.util.Map;

/**
 * Translation helpers for scripts; the default lookup language is the lowercased default language
 * and the fallback is English.
 */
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
        return TrHelper.getInstance().getDefaultLanguage().toLowerCase();
    }

    /**
     * Non-string keys are returned unchanged; a null or undefined lookup or fallback language
     * argument keeps its default.
     */
    public Object tr(Object obj1, Object obj2, Object obj3) {

        if (obj1 instanceof String) {
            String key = CouchTyper.toString(obj1);
            String lookupLang = getLocale();
            String fallbackLang = Locale.ENGLISH.getLanguage();
            if (!isNullOrUndefined(obj2)) {
                lookupLang = CouchTyper.toString(obj2);
            }
            if (!isNullOrUndefined(obj3)) {
                fallbackLang = CouchTyper.toString(obj3);
            }
            String translation = mTrHelper.findWithProvidedLanguage(key, lookupLang);

            // A result equal to the key is taken as "not found", so the fallback language is tried
            // next.
            if (translation.equals(key)) {
                translation = mTrHelper.findWithProvidedLanguage(key, fallbackLang);
            }

            return translation;
        } else {
            return obj1;
        }
    }

    /**
     * Non-map input is returned unchanged; if neither the lookup nor the fallback language yields
     * a translation, null is returned.
     */
    public Object trdata(Object obj1, Object obj2, Object obj3) {
        if (obj1 instanceof Map) {
            Map<String, Object> data = CouchTyper.toMap(obj1);
            String lookupLang = getLocale();
            String fallbackLang = Locale.ENGLISH.getLanguage();
            if (!isNullOrUndefined(obj2)) {
                lookupLang = CouchTyper.toString(obj2);
            }
            if (!isNullOrUndefined(obj3)) {
                fallbackLang = CouchTyper.toString(obj3);
            }
            Object translation = mTrHelper.getTranslationForLanguage(lookupLang, data);

            if (translation == null) {
                translation = mTrHelper.getTranslationForLanguage(fallbackLang, data);
            }
            return translation;
        } else {
            return obj1;
        }
    }

}
