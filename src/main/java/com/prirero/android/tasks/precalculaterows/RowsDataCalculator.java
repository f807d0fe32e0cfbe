package com.prirero.android.tasks.precalculaterows;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Works out the row infos of a nav doc's source rows off the main thread, with the calculator of
 * the nav doc's row type. The rows come in batches, in source order, so the first rows can be
 * shown before the rest are done; an empty source emits nothing and completes.
 */
public class RowsDataCalculator<I extends RowInfo> {

    static final int BATCH_SIZE = 50;

    private final RenderableNavDoc navDoc;
    private final List<?> sourceItems;

    public RowsDataCalculator(RenderableNavDoc navDoc, List<?> sourceItems) {
        this.navDoc = navDoc;
        this.sourceItems = sourceItems != null ? new ArrayList<>(sourceItems) : new ArrayList<>();
    }

    /**
     * Batches of {@code List<I>}.
     */
    @SuppressWarnings("rawtypes")
    public Observable<List> getRowInfos() {
        return Observable.<List>create(emitter -> {
            RowInfoCalculator<I> calculator = navDoc.getRowInfoCalculator();
            if (calculator == null) {
                throw new IllegalStateException("No row calculator for " + navDoc.getRowRenderType());
            }
            List<I> batch = new ArrayList<>();
            for (Object item : sourceItems) {
                if (emitter.isDisposed()) {
                    return;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) item;
                batch.add(calculator.preCalculateRow(new RenderValues(row)));
                if (batch.size() == BATCH_SIZE) {
                    emitter.onNext(batch);
                    batch = new ArrayList<>();
                }
            }
            if (!batch.isEmpty()) {
                emitter.onNext(batch);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.computation());
    }
}
