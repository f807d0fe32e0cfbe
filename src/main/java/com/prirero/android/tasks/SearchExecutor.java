/*
 * Runs a search against a DataSource in the background. The first argument is bound as
 * search_text, the source's URL, query parameters and headers are rendered with it as Mustache
 * templates, and the parsed response is normalized to a list of maps. Subclasses receive that list
 * through onDone; on error only a warning is logged and onDone is not called.
 */
package com.prirero.android.tasks;

import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchExecutor extends AsyncTask<String, Void, List<Map<String, Object>>> {
    private DataSource ds;

    public SearchExecutor(DataSource ds) {
        this.ds = ds;
    }

    @Override
    protected List<Map<String, Object>> doInBackground(String... entries) throws Exception {

        RenderValues rv = new RenderValues();
        rv.put("search_text", entries[0]);

        String url = MustacheHelper.execute(ds.getUrl(), rv);

        Map<String, String> queryParams = new HashMap<>();
        if (ds.getParams() != null) {
            for (Map.Entry<String, Object> entry : ds.getParams().entrySet()) {
                // Parameter and header values must be strings; any other value fails the cast and
                // so fails the whole search.
                queryParams.put(entry.getKey(), MustacheHelper.execute((String) entry.getValue(), rv));
            }
        }

        Map<String, String> headers = new HashMap<>();
        if (ds.getHeaders() != null) {
            for (Map.Entry<String, Object> entry : ds.getHeaders().entrySet()) {
                headers.put(entry.getKey(), MustacheHelper.execute((String) entry.getValue(), rv));
            }
        }

        UrlLoader loader = new UrlLoader(url, headers);

        Object raw = loader.get(queryParams, Object.class);

        // A single JSON object becomes a one-element list and an array is passed on as is; any
        // other response value leaves null, which onSuccess still forwards to onDone.
        List<Map<String, Object>> result = null;
        if (raw instanceof Map) {
            result = new ArrayList<>();
            result.add((Map<String, Object>) raw);
        } else if (raw instanceof List) {
            result = (List<Map<String, Object>>) raw;
        }

        return result;
    }

    @Override
    protected void onError(Throwable t) {
        PrireRoLog.w(SearchExecutor.class.getSimpleName(), "Failed to fetch results for search", t);
    }

    @Override
    protected void onSuccess(List<Map<String, Object>> result) {
        onDone(result);
    }

    protected abstract void onDone(List<Map<String, Object>> results);
}
