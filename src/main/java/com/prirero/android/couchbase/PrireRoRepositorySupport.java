package com.prirero.android.couchbase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * PrireRo implementation of repository support - using PrireRoDatabase
 */
public class PrireRoRepositorySupport {

    /**
     * Log tag shared by this class and its subclasses, taken from the simple class name.
     */
    protected static final String TAG = PrireRoRepositorySupport.class.getSimpleName();

    protected PrireRoDatabase mDatabase;
    protected DataSource mDataSource;
    /**
     * Mustache values for doc ids, view names and query params. POST bodies and headers are
     * rendered with a fresh empty RenderValues instead, so mappings added here never reach them.
     */
    protected RenderValues mRenderValues = new RenderValues();


    public PrireRoRepositorySupport(PrireRoDatabase database, DataSource dataSource) {
        mDatabase = database;
        mDataSource = dataSource;
	}

	public void addMapping(String key, Object item) {
        mRenderValues.put(key, item);
    }

    public void addMapping(Map<String, Object> items) {
        mRenderValues.putAll(items);
    }

    /**
     * Returns a doc from the local db using the datasource doc id, or an empty map on failure
     */
	public Map<String, Object> getDocMap() {
        Map<String, Object> map;
		try {
            // The doc id is a Mustache template, so mappings must be added before this call or
            // their placeholders render without them.
            String renderedId = MustacheHelper.execute(mDataSource.getDocId(), mRenderValues);
			map = mDatabase.get(Map.class, renderedId);
        } catch (IOException e) {
			PrireRoLog.e(TAG, "Failed to get doc from db in DataSource", e);
            map = Collections.emptyMap();
        }
        return map;
    }

    /**
     * Returns the raw results of a query (GET or POST), or an empty List if the query failed
     */
    public Object queryRaw(){
        // A failed query comes back as null and is swapped for a new empty list, so callers of
        // this overload never see null.
        Object results = queryRaw(new PrireRoDatabase.RawObjectTypeReference());
        return results == null ? new ArrayList<Object>() : results;
    }

    /**
     * Return the results of a query (GET or POST) as the specified type - this will primarily be called with List<T> or T for specific typed results
     *
     * @param type the type to convert the results to
     * @return the results, or null if the query failed
     */
    public <T> T queryRaw(TypeReference<T> type) {
        T result;
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        UrlBuilder builder = mDatabase.getUrlBuilder();
        // The path and query params are fixed here, before the method is checked, so GET and POST
        // hit the same URL.
        builder = buildQueryUrl(builder);

        Date start = new Date();
        String urlString = "";
        try {
            Map<String, String> renderedHeaders = getRenderedHeaders();
            // See if this is a GET or a POST
            if ("POST".equalsIgnoreCase(mDataSource.getMethod())) {
                // Lookup the body
                Map<String, Object> postBody = mDataSource.getBody();
                // The body is rendered with an empty RenderValues, not mRenderValues, so
                // placeholders in it get none of the added mappings.
                Map<String, Object> postRenderedBody = MustacheHelper.renderMap(postBody, new RenderValues());
                Map<String, ?> cleanedPostBody = UrlUtils.getCleanDbParams(postRenderedBody);

                // Serialize the cleaned body to a json string
                final String postString = mapper.writeValueAsString(cleanedPostBody);
                // The JSON string is encoded as UTF-8 bytes, because the database call takes the
                // body as a stream.
                final InputStream inputStream = new ByteArrayInputStream(postString.getBytes("UTF-8"));
                result = mDatabase.getObject(builder, "POST", inputStream, renderedHeaders, type);
            } else {
                result = mDatabase.getObject(builder, "GET", null, renderedHeaders, type);
            }

            Date stop = new Date();
			try {
				// Timing is logged only on success. A URL that can't be encoded only drops the log
				// line, not the result.
				PrireRoLog.i(TAG, "queryRaw: " + builder.toUrlString() + " took " + (stop.getTime() - start.getTime()) + " ms");
			} catch (CharacterCodingException e) {
				// Ignore
			}

            return result;
		} catch (IOException e) {
			try {
				// urlString stays "" if encoding fails, so the error log still goes out with an
				// empty URL.
				urlString = builder.toUrlString();
			} catch (CharacterCodingException ce) {
				PrireRoLog.e(TAG, "Failed to toUrlString()", ce);
			}
			PrireRoLog.e(TAG, "Failed to obtain query result for url: " + urlString, e);
			return null;
		}
	}

    /**
     * This replaces the whole mapping object, so values added earlier through addMapping are
     * dropped, and later addMapping calls write into the passed object.
     */
    public void setRenderMapping(RenderValues mappings) {
        mRenderValues = mappings;
    }

    /**
     * Returns the raw results of a show - where the url is built from the datasource
     */
    public Object show() {
        return show(new PrireRoDatabase.RawObjectTypeReference());
    }

    /**
     * Unlike queryRaw, the POST body is written to JSON first and then rendered as one template
     * string, so placeholders inside keys or values are filled in the text. Returns null on any
     * IOException.
     */
    public <T> T show(TypeReference<T> type) {
        T result = null;
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        UrlBuilder builder = mDatabase.getUrlBuilder();
        builder = buildShowUrl(builder);

        InputStream is = null;
        try {
            Map<String, String> renderedHeaders = getRenderedHeaders();
            // See if this is a GET or a POST
            if ("POST".equalsIgnoreCase(mDataSource.getMethod())) {
                StringWriter w = new StringWriter();
                mapper.writeValue(w, mDataSource.getBody());

                // Render the string and replace
                String jsonString = MustacheHelper.execute(w.toString(), new RenderValues());

                // Convert to the inputstream
                final InputStream inputStream = new ByteArrayInputStream(jsonString.getBytes("UTF-8"));
                is = mDatabase.getStream(builder, "POST", inputStream, renderedHeaders);

                // This is reached only when the POST call doesn't throw. Closing a StringWriter
                // has no effect, so skipping it on failure loses nothing.
                w.close();
            } else {
                is = mDatabase.getStream(builder, "GET", null, renderedHeaders);
            }

            // Extract the result to the desired type
            result = mapper.readValue(is, type);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Failed to convert show stream", e);
            return result;
        } finally {
            // The stream is null when getStream threw or the method failed before the call. Close
            // errors are only logged, so they can't replace the result or the original exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    PrireRoLog.w(TAG, "Unable to close input stream", e);
                }
            }
        }
        return result;
    }

    protected Map<String, String> getRenderedHeaders() {
        Map<String, String> result;

        Map<String, String> headers = mDataSource.getSourceHeaders();
        // getSourceHeaders must not return null. An empty map gives an immutable empty result,
        // with no rendering.
        if (headers.isEmpty()) {
            result = Collections.emptyMap();
        } else {
            result = new HashMap<String, String>();
            RenderValues rv = new RenderValues();
            for (Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String originalValue = entry.getValue();
                // Keys and values are both rendered with empty values. Two keys that render to the
                // same text keep only the last value.
                String modifiedValue = MustacheHelper.execute(originalValue, rv);
                String modifiedKey = MustacheHelper.execute(key, rv);
                result.put(modifiedKey, modifiedValue);
            }
        }
        return result;
    }

    protected UrlBuilder buildParamsUrl(UrlBuilder builder, Map<String, Object> params) {
        if (params != null) {

            // Params are cleaned before rendering, so cleaning sees the raw template text, not the
            // rendered values.
            Map<String, ?> cleanParams = UrlUtils.getCleanDbParams(params);
            for (Entry<String, ?> paramPair : cleanParams.entrySet()) {

                String result;
                // A null value is passed to queryParam as null, not rendered and not turned into
                // the string "null".
                if (paramPair.getValue() == null) {
                    result = null;
                } else {
                    result = String.valueOf(paramPair.getValue());
                    result = MustacheHelper.execute(result, mRenderValues);
                }
                builder.queryParam(MustacheHelper.execute(paramPair.getKey(), mRenderValues), result);
            }
        }
        return builder;
    }

    /**
     * Builds the url based on the list/views in the datasource
     */
    protected UrlBuilder buildQueryUrl(UrlBuilder builder) {
        // Extract the list and the view
        String list = mDataSource.getList();
        String view = mDataSource.getView();
        // Construct the url to select the list/view
        Map<String, Object> params = mDataSource.getParams();

        // Gives _design/<designDoc>. With no view, only the design doc path is used, plus params.
        builder.pathSegment("_design").pathSegment(mDataSource.getDesignDoc());
        if (view != null) {
            // An empty list name counts as no list, so the path uses _view.
            if (!Strings.isNullOrEmpty(list)) {
                builder.pathSegment("_list").pathSegment(list);
            } else {
                builder.pathSegment("_view");
            }
            // Only the view name is rendered. The list and design doc names are used as they are.
            builder.pathSegment((MustacheHelper.execute(view, mRenderValues)));
        }
        // add the params
        return params != null ? buildParamsUrl(builder, params) : builder;
    }

    protected UrlBuilder buildShowUrl(UrlBuilder builder) {
        // Gives _design/<designDoc>/_show/<show>/<rendered docId>. Params are added afterwards,
        // and null params are allowed.
        builder = builder.pathSegment("_design").pathSegment(mDataSource.getDesignDoc())
            .pathSegment("_show").pathSegment(mDataSource.getShow()).pathSegment(MustacheHelper.execute(mDataSource.getDocId(), mRenderValues));
        return buildParamsUrl(builder, mDataSource.getParams());
    }
}
