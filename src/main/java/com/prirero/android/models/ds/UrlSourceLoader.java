/*
 * Loads a data source over HTTP: the URL and headers are templates rendered through MustacheHelper
 * with fresh RenderValues, the response is fetched by UrlLoader inside an AsyncTask, and the
 * outcome goes to the consumer. Untyped loads fetch a raw object and flatten it with
 * parseRawResponse; typed loads let UrlLoader decode straight into the requested type. Errors are
 * wrapped by fillDetails before reaching the consumer.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.RenderValues;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class UrlSourceLoader extends SourceLoader {

  protected UrlSourceLoader(DataSource dataSource) {
    super(dataSource);
  }

  private Object loadRemoteData() throws IOException {
    return loadRemoteData(new PrireRoDatabase.RawObjectTypeReference());
  }

  /**
   * The JSON Accept and Content-Type headers are set first, so a data-source header with the exact
   * same key replaces them; the HashMap compares keys case-sensitively.
   */
  private <T> T loadRemoteData(final TypeReference<T> typeReference) throws IOException {
    final HashMap<String, String> httpHeaders = new HashMap<>();
    httpHeaders.put("Accept", "application/json");
    httpHeaders.put("Content-Type", "application/json");
    httpHeaders.putAll(getRenderedHeaders());
    final String url = MustacheHelper.execute(dataSource.getSourceUrl(), new RenderValues());
    final T response = new UrlLoader(url, httpHeaders).get(typeReference);
    return response;
  }

  @Override
  public void loadSource(final SourceConsumer sourceConsumer) {

    new AsyncTask<Void, Void, List<Map<String, Object>>>() {
      @Override
      protected List<Map<String, Object>> doInBackground(final Void[] params) throws Exception {
        final Object responseObject = loadRemoteData();
        // Flattening happens in the background step too, so onSuccess receives the final item
        // list.
        final List<Map<String, Object>> rows = parseRawResponse(responseObject);
        return rows;
      }

      @Override
      protected void onError(final Throwable t) {
        sourceConsumer.handleError(fillDetails(t));
      }

      @Override
      protected void onSuccess(final List<Map<String, Object>> rows) {
        sourceConsumer.handleSource(rows);
      }
    }.execute();

  }

  @Override
  public <T> void loadTypedSource(final TypeReference<? extends T> typeReference,
      final TypedSourceConsumer<T> sourceConsumer) {

    new AsyncTask<Void, Void, T>() {
      @Override
      protected T doInBackground(final Void[] params) throws Exception {
        final T typedResponse = loadRemoteData(typeReference);
        return typedResponse;
      }

      @Override
      protected void onError(final Throwable t) {
        sourceConsumer.handleError(fillDetails(t));
      }

      @Override
      protected void onSuccess(final T typedResponse) {
        sourceConsumer.handleTypedSource(typedResponse);
      }
    }.execute();

  }

  /**
   * Both keys and values are rendered, and an empty map short-circuits to an immutable empty map.
   * If two keys render to the same text, the later one in iteration order wins. getSourceHeaders
   * must not return null, since isEmpty is called on it directly.
   */
  protected Map<String, String> getRenderedHeaders() {
    final Map<String, String> headers = dataSource.getSourceHeaders();
    final Map<String, String> renderedHeaders;
    if (headers.isEmpty()) {
      renderedHeaders = Collections.emptyMap();
    } else {
      renderedHeaders = new HashMap<>();
      final RenderValues rv = new RenderValues();
      for (final Map.Entry<String, String> entry : headers.entrySet()) {
        final String key = entry.getKey(), value = entry.getValue();
        renderedHeaders.put(MustacheHelper.execute(key, rv), MustacheHelper.execute(value, rv));
      }
    }
    return renderedHeaders;
  }

}
