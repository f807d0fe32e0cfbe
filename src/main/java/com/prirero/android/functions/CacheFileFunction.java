/*
 * Caches the file named by the url parameter into the active event's MEDIA disk cache and reports
 * the result through navigation events. execute binds the JSON parameters onto CacheFuncParams and
 * passes them with the cache to CacheFileHelper.cache, which later calls back onSuccess, onUpdate
 * or onFail on the params object.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.util.List;

class CacheFileFunction extends UIPrireRoFunction {
    @Override
    public void execute(Fragment root) {
        CacheFuncParams cacheFuncParams = getParameters(CacheFuncParams.class);

        DiskCache mediaCache = CacheFileHelper.CacheType.MEDIA.getDiskCache();

        CacheFileHelper.cache(cacheFuncParams, mediaCache);
    }

    public static class CacheFuncParams implements CacheFileHelper.CacheParams<File> {
        @JsonProperty("url")
        String uriToCache;

        /**
         * Stays true when show_hud is absent, so a loading fragment is shown by default.
         */
        @JsonProperty("show_hud")
        boolean showLoadingIndicator = true;

        @JsonProperty("loading_title")
        String loadingTitle;

        /**
         * Holds the event specs for both outcomes; runEvents picks the ones matching Success or
         * Fail.
         */
        @JsonProperty("on")
        List<NavEvent> navEventSpecs;

        @Override
        public String getUriToCache() {
            return uriToCache;
        }

        @Override
        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        @Override
        public String getLoadingTitle() {
            return loadingTitle;
        }

        @Override
        public void onSuccess(File cacheSource, boolean loadingFragmentIsActive) {
            // Events run only if the loading fragment was still active; the cached file is exposed
            // to templates as cached_uri, a file: URI string.
            if (loadingFragmentIsActive) {
                AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                    RenderValues rv = new RenderValues();
                    rv.put("cached_uri", cacheSource.toURI().toString());
                    NavEventsUtils.runEvents(navEventSpecs, NavEvent.NavEventType.Success, rv);
                });
            }
        }

        /**
         * A newer copy found after a cache hit is ignored; the success events already ran with the
         * first file.
         */
        @Override
        public void onUpdate(File cacheSource) {
            // nop
        }

        @Override
        public void onFail(Throwable t, boolean loadingFragmentIsActive) {
            if (loadingFragmentIsActive) {
                AppHelper.INSTANCE.onActivityVisible(
                    currentFragmentManager -> NavEventsUtils.runEvents(navEventSpecs, NavEvent.NavEventType.Fail, new RenderValues()));
            }
        }
    }
}
