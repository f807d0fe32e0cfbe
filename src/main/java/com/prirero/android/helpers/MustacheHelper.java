/*
 * Renders Mustache templates against a model object, caching each compiled template by its source
 * text in a shared concurrent map so a repeated string is compiled once. Maps and collections are
 * rendered recursively, keys and leaf values alike, through execute. The Rx variants do the
 * rendering on the computation scheduler and deliver the result on the Android main thread.
 * Compile or render errors are logged and give an empty string instead of an exception.
 */
package com.prirero.android.helpers;

import android.support.annotation.NonNull;

import com.google.common.base.Strings;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class MustacheHelper {
    private MustacheHelper() {
    }

    @NonNull
    public static String execute(String template, Object templateModel) {
        // Identity check: passing the DoNotRenderValues singleton returns the template text as
        // given, without compiling it or touching the cache.
        if (templateModel == DoNotRenderValues.instance) {
            return template;
        }
        try {
            // Null and empty templates skip compilation and both return "".
            if (Strings.isNullOrEmpty(template)) {
                template = ""; // convert null and others to empty strings.
            } else {
                Template tpl;
                // The check and the put are separate steps, so two threads may both compile the
                // same new template; the later put simply replaces an equal entry.
                if (!tplCache.containsKey(template)) {
                    // defaultValue("") makes unresolved variables render as empty text, e.g. "Hi
                    // {{name}}" with no name gives "Hi " instead of failing.
                    tpl = Mustache.compiler().defaultValue("").compile(template);
                    tplCache.put(template, tpl);
                } else {
                    tpl = tplCache.get(template);
                }
                template = tpl.execute(templateModel);
            }
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Failed to execute template:" + template + " error: " + e.getMessage());
            template = "";
        }
        return template;
    }

    public static String execute(String template) {
        RenderValues renderValues = new RenderValues();
        return execute(template, renderValues);
    }

    /**
     * fromCallable defers rendering until subscription, and each subscription renders again; the
     * caller must subscribe to get a value.
     */
    static public Single<String> executeRx(String template, Object renderValues) {
        return Single.fromCallable(() -> {
            return execute(template, renderValues);
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<String> executeRx(String template) {
        return Single.fromCallable(() -> {
            return execute(template);
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public static String executeNavRenderMappings(String key, NavDoc ndoc, RenderValues renderingContext) {
        String templateForRendering = ndoc.getMustacheTemplate(key);
        return MustacheHelper.execute(templateForRendering, renderingContext);
    }

    @NonNull
    public static String execute(String key, Map<String, Object> templateModel, RenderValues renderingContext) {
        Object value = templateModel.get(key);
        String templateForRendering = CouchTyper.toString(value);
        return MustacheHelper.execute(templateForRendering, renderingContext);
    }

    /**
     * Keys are rendered as templates too, and insertion order is kept; two keys that render to the
     * same text collapse, e.g. "{{a}}" with a = "x" next to a literal key "x" leaves only the
     * later entry.
     */
    public static Map<String, Object> renderMap(Map<String, Object> templatesMap, Object renderValues) {
        Map<String, Object> renderedMap = new LinkedHashMap<>(templatesMap.size());

        for (Map.Entry<String, Object> entry : templatesMap.entrySet()) {
            String renderedKey = MustacheHelper.execute(entry.getKey(), renderValues);
            Object rawValue = entry.getValue();
            Object renderedValue = renderInner(rawValue, renderValues);
            renderedMap.put(renderedKey, renderedValue);
        }

        return renderedMap;
    }

    /**
     * Numbers, booleans and null go through String.valueOf first, so 5 becomes "5" and null
     * becomes "null" before rendering. Any other leaf type throws IllegalArgumentException, which
     * is not caught here or by renderMap.
     */
    private static Object renderInner(Object rawValue, Object renderValues) {
        Object rendered;
        if (rawValue instanceof Map) {
            rendered = renderMap((Map<String, Object>) rawValue, renderValues);
        } else if (rawValue instanceof Collection) {
            rendered = renderCollection((Collection) rawValue, renderValues);
        } else if (rawValue instanceof String || rawValue instanceof Number || rawValue instanceof Boolean || rawValue == null) {
            String valueTemplate = String.valueOf(rawValue);
            rendered = MustacheHelper.execute(valueTemplate, renderValues);
        } else {
            throw new IllegalArgumentException("Only strings, maps and lists are supported. But got: " + rawValue);
        }
        return rendered;
    }

    /**
     * Returns a list in the collection's iteration order, so a Set input comes back as a List.
     */
    public static Object renderCollection(Collection templatesCollection, Object renderValues) {
        List<Object> renderedList = new ArrayList<>(templatesCollection.size());

        for (Object rawValue : templatesCollection) {
            Object renderedValue = renderInner(rawValue, renderValues);
            renderedList.add(renderedValue);
        }

        return renderedList;
    }

    /**
     * 500 is only the initial capacity; entries are never removed here, and the map is shared by
     * every caller in the process.
     */
    protected static ConcurrentMap<String, Template> tplCache = new ConcurrentHashMap<>(500);
    private static final String TAG = MustacheHelper.class.getSimpleName();
}
