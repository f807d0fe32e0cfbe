/*
 * Serves a DataSource whose rows are held in its own source. loadSource hands them to the consumer
 * at once, on the calling thread, with nulls removed. loadTypedSource converts the source through
 * Jackson in an AsyncTask and reports either the result or a detailed error.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;

public class EnumSourceLoader extends SourceLoader {

    protected EnumSourceLoader(final DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void loadSource(final SourceConsumer sourceConsumer) {
        // Delivered synchronously, without a background task, after null entries are removed.
        sourceConsumer.handleSource(CollectionHelper.removeNulls(dataSource.getSourceAsList()));
    }

    @Override
    public <T> void loadTypedSource(final TypeReference<? extends T> typeReference, final TypedSourceConsumer<T> sourceConsumer) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(final Void... params) throws Exception {
                final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                // convertValue maps the raw source onto the requested type and throws
                // IllegalArgumentException when the shapes do not fit.
                final T typedResult = mapper.convertValue(dataSource.getSource(), typeReference);
                return typedResult;

            }

            @Override
            protected void onError(final Throwable t) {
                sourceConsumer.handleError(fillDetails(t));
            }

            @Override
            protected void onSuccess(final T result) {
                sourceConsumer.handleTypedSource(result);
            }
        }.execute();
    }
}
