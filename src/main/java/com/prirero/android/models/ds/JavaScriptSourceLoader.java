/*
 * Produces source rows by running the data source's app script and converting its result. Both the
 * list path and the typed path run the script through AsExecutor, switch to the computation
 * scheduler to parse or convert, and then deliver on the Android main thread. The load methods
 * return the Single itself. The deprecated callback methods subscribe on their own and route
 * errors through fillDetails to the consumer.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class JavaScriptSourceLoader extends SourceLoader {

    JavaScriptSourceLoader(final DataSource dataSource) {
        super(dataSource);
    }

    @Override
    @Deprecated
    public void loadSource(final SourceConsumer sourceConsumer) {
        // Success goes to handleSource; any error is passed through fillDetails first.
        loadSourceInner()
                .subscribe(sourceConsumer::handleSource, (e) -> sourceConsumer.handleError(fillDetails(e)));
    }

    @Override
    public Single<List<Map<String, Object>>> load() {
        return loadSourceInner();
    }

    private Single<List<Map<String, Object>>> loadSourceInner() {
        // The first observeOn moves parsing off the main thread. The second returns downstream
        // callbacks to the main thread, so subscribers can update views.
        return AsExecutor.getInstance().performScript(dataSource.getAppScriptInfo())
                .observeOn(Schedulers.computation())
                .map(this::parseRawResponse)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    @Deprecated
    public <T> void loadTypedSource(final TypeReference<? extends T> typeReference, final TypedSourceConsumer<T> sourceConsumer) {
        loadTypedSourceInner(typeReference)
                .subscribe(sourceConsumer::handleTypedSource, (Consumer<Throwable>) e -> sourceConsumer.handleError(fillDetails(e)));
    }

    @Override
    public <T> Single<T> load(TypeReference<? extends T> typeReference) {
        return loadTypedSourceInner(typeReference);
    }

    private <T> Single<T> loadTypedSourceInner(final TypeReference<? extends T> typeReference) {
        return AsExecutor.getInstance().performScript(dataSource.getAppScriptInfo())
                .observeOn(Schedulers.computation())
                .map(resultObj -> {
                    final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                    // convertValue turns the script's result into the requested type. A mismatch
                    // throws inside map and surfaces as the Single's error.
                    final T typedResult = mapper.convertValue(resultObj, typeReference);
                    return typedResult;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
