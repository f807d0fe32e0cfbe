/*
 * Creates and drives a loader for one data source: a factory picks a subclass by source type, each
 * subclass implements the two callback load methods, and the public load overloads wrap those
 * callbacks in RxJava Singles. parseRawResponse flattens Couch-style responses into a list of
 * maps, and navDocId is read only when error messages are built.
 */
package com.prirero.android.models.ds;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.DataSource;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

@SuppressWarnings("WeakerAccess") public abstract class SourceLoader {

  protected static final String TAG = SourceLoader.class.getSimpleName();

  protected final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
  protected final DataSource dataSource;
  protected Map<String, Object> additionalRenderMapping;
  protected String navDocId;

  protected SourceLoader(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Builds the loader with its nav document id first, then hands the extra render mapping to
   * withAdditionalRenderMapping.
   */
  public static SourceLoader forDataSource(final DataSource dataSource, Map<String, Object> additionalRenderMapping, String docId)
      throws IllegalStateException {
    return forDataSource(dataSource, docId).withAdditionalRenderMapping(additionalRenderMapping);
  }

  public static SourceLoader forDataSource(final DataSource dataSource, String docId) throws IllegalStateException {
    final SourceLoader newSourceLoader = forDataSource(dataSource);
    newSourceLoader.setNavDocId(docId);
    return newSourceLoader;
  }

  /**
   * A null source type would make the switch throw NullPointerException. Any type outside the four
   * handled cases gets an UnExpectedSourceLoader.
   */
  protected static SourceLoader forDataSource(final DataSource dataSource) throws IllegalStateException {
    if (dataSource == null) {
      throw new IllegalStateException("Source loading error, no DataSource found");
    }

    SourceLoader sourceLoader;
    switch (dataSource.getSourceType()) {
      case JavaScript:
        sourceLoader = new JavaScriptSourceLoader(dataSource);
        break;
      case Enum:
        sourceLoader = new EnumSourceLoader(dataSource);
        break;
      case Couch:
        sourceLoader = new CouchSourceLoader(dataSource);
        break;
      case URL:
        sourceLoader = new UrlSourceLoader(dataSource);
        break;
      default:
        sourceLoader = new UnExpectedSourceLoader(dataSource);
        break;
    }
    return sourceLoader;
  }

  public SourceLoader withAdditionalRenderMapping(Map<String, Object> additionalRenderMapping) {
    return this;
  }

  public void setNavDocId(String navDocId) {
    this.navDocId = navDocId;
  }

  /**
   * Null input gives an immutable empty list; otherwise a new list is built. A response with a
   * rows key is read from that key, anything else as the list itself. Example: rows [{key:a,
   * value:{x:1}}, {id:b, doc:{…}, value:1}] becomes [{x:1}, {id:b, doc:{…}, value:1}], since the
   * second row has a doc and is kept whole.
   */
  protected List<Map<String, Object>> parseRawResponse(final Object rawResponse) {

    List<Map<String, Object>> finalResult;
    if (rawResponse == null) {
      finalResult = Collections.emptyList();
    } else {
      final Map<String, Object> resultMap = CouchTyper.toMap(rawResponse, CouchTyper.FAIL.SKIP);

      final List<Map<String, Object>> resultList;
      if (resultMap.containsKey("rows")) {
        final Object rows = resultMap.get("rows");
        resultList = CouchTyper.toListWithoutNulls(rows);
      } else {
        resultList = CouchTyper.toListWithoutNulls(rawResponse);
      }

      finalResult = new ArrayList<>();
      for (final Map<String, Object> item : resultList) {
        if (item.containsKey("value") && !item.containsKey("doc")) {
          // Sometimes Couch responses have 'value' key inside and no 'doc' (e.g. reduce query hierarchy)
          // -> just get separate items from 'value' key
          final Map<String, Object> valueMap = CouchTyper.toNullableMap(item.get("value"));
          // When toNullableMap gives null, the row is dropped, not kept whole.
          if (valueMap != null) {
            finalResult.add(valueMap);
          }
          continue;
        }

        finalResult.add(item);
      }
    }
    return finalResult;
  }

  /**
   * An ExecutionException is unwrapped to its cause first, so the returned IOException, whose
   * message names navDocId and the data source, carries the real error as its cause.
   */
  protected Throwable fillDetails(final Throwable t) {
    final Throwable e = t instanceof ExecutionException ? t.getCause() : t;
    return new IOException("Unable to load source for navDoc's id: " + navDocId +
        ", from data source" + dataSource, e);
  }

  /**
   * Single.create runs its lambda per subscriber, so each subscription starts a new load. Errors
   * from the shown loaders go through handleError, which logs and reports them before the onError
   * below runs.
   */
  @SuppressWarnings("deprecation")
  public <T> Single<T> load(TypeReference<? extends T> typeReference) {
    // A null result never calls onSuccess, so the Single fails for it instead.
    return Single.create(emitter -> loadTypedSource(typeReference, new TypedSourceConsumer<T>() {
      @Override
      public void onTypedSourceLoaded(@Nullable T loadedData) {
        if(loadedData != null){
          emitter.onSuccess(loadedData);
        } else {
          // Wrapped with fillDetails so this failure names navDocId and the data source like other
          // load errors.
          emitter.onError(fillDetails(new IllegalStateException("Source loading error, no data loaded")));
        }
      }

      @Override
      protected void onError(Throwable t) {
        super.onError(t);
        emitter.onError(t);
      }
    }));
  }

  /**
   * Each subscription calls loadSource; the Single succeeds with the item list or fails with
   * whatever error the loader reports.
   */
  public Single<List<Map<String, Object>>> load() {
    return Single.create(emitter -> loadSource(new SourceConsumer() {
      @Override
      public void onSourceLoaded(@NonNull List<Map<String, Object>> sourceItems) {
        emitter.onSuccess(sourceItems);
      }

      @Override
      public void onError(Throwable t) {
        emitter.onError(t);
      }
    }));
  }

  @Deprecated
  public abstract <T> void loadTypedSource(TypeReference<? extends T> typeReference, TypedSourceConsumer<T> sourceConsumer);

  @Deprecated
  public abstract void loadSource(final SourceConsumer sourceConsumer);

}
