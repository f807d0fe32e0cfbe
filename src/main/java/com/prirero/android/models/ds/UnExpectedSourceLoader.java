/*
 * Fallback loader for data sources of an unhandled type: both load methods log a warning and fail
 * the consumer at once with an IllegalStateException, with no background work and no fillDetails
 * wrapping, so a Single from load fails with that exception.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.PrireRoLog;

public class UnExpectedSourceLoader extends SourceLoader {

  protected UnExpectedSourceLoader(DataSource dataSource) {
    super(dataSource);
  }

  @Override
  public void loadSource(SourceConsumer sourceConsumer) {
    PrireRoLog.w(TAG, "Unable to load source from DataSource with an unexpected type: " + dataSource);
    sourceConsumer.handleError(
        new IllegalStateException("Unable to load source from DataSource with an unexpected type"));
  }

  @Override
  public <T> void loadTypedSource(TypeReference<? extends T> typeReference,
      TypedSourceConsumer<T> sourceConsumer) {
    PrireRoLog.w(TAG, "Unable to load source from DataSource with an unexpected type: " + dataSource);
    sourceConsumer.handleError(
        new IllegalStateException("Unable to load source from DataSource with an unexpected type"));
  }
}
