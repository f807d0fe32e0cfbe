package com.prirero.android.tasks.precalculaterows;

import com.prirero.android.fragments.SessionsNavFragment;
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
 * shown before the rest are done; an empty source emits one empty batch, so callers clear their rows.
 */
public class RowsDataCalculator<I extends RowInfo> {

    /**
     * For example, 120 rows come as batches of 50, 50 and 20.
     */
    static final int BATCH_SIZE = 50;

    private final RenderableNavDoc navDoc;
    private final List<?> sourceItems;

    public RowsDataCalculator(RenderableNavDoc navDoc, List<?> sourceItems) {
        this.navDoc = navDoc;
        // Copied so changes to the caller's list after construction do not affect the rows; null
        // counts as empty.
        this.sourceItems = sourceItems != null ? new ArrayList<>(sourceItems) : new ArrayList<>();
    }

    /**
     * Batches of {@code List<I>}.
     */
    @SuppressWarnings("rawtypes")
    public Observable<List> getRowInfos() {
        // The work runs again for each subscriber, on the computation scheduler.
        return Observable.<List>create(emitter -> {
            // Session lists render each row by its session type ("agenda_type") instead of one type.
            RowInfoCalculator<I> calculator = navDoc.getRowInfoCalculator();
            List<I> batch = new ArrayList<>();
            for (Object item : sourceItems) {
                // Checked before each row; a disposed stream ends at once, without emitting the
                // partial batch.
                if (emitter.isDisposed()) {
                    return;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) item;
                // Without a calculator on the nav doc, each row picks one by its own session type.
                RowInfoCalculator<I> rowCalculator = calculator != null ? calculator : navDoc
                        .getRowRenderType(SessionsNavFragment.SessionType.fromSingleSessionData(row).type)
                        .getRowInfoCalculator(navDoc);
                if (rowCalculator == null) {
                    // Thrown inside create, so subscribers get it as onError, after any batches
                    // already emitted.
                    throw new IllegalStateException("No row calculator for " + navDoc.getRowRenderType());
                }
                batch.add(rowCalculator.preCalculateRow(new RenderValues(row)));
                if (batch.size() == BATCH_SIZE) {
                    emitter.onNext(batch);
                    // A new list instead of clearing, because subscribers keep the one just
                    // emitted.
                    batch = new ArrayList<>();
                }
            }
            // The last partial batch is emitted; a source of exactly 100 rows ends after two full
            // batches, with no empty one after them.
            if (!batch.isEmpty() || sourceItems.isEmpty()) {
                emitter.onNext(batch);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.computation());
    }
}
