package com.prirero.android.models.ds;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

/**
 * Loader callback contract; handleSource and handleError wrap the onSourceLoaded and onError hooks
 * with logging.
 */
public interface SourceConsumer {

    String TAG = SourceConsumer.class.getSimpleName();

    /**
     * Callback for successful source loading.
     */
    void onSourceLoaded(@NonNull final List<Map<String, Object>> sourceRows);

    /**
     * Fallback callback notification about error loading source. On this step you SHOULD NOT handle exceptional state, but can, e.g., dismiss progress indicator.
     */
    default void onError() {
        SourceConsumer$$CC.onError(this);
    }

    /**
     * Notification about error loading source.
     */
    default void onError(Throwable t) {
        SourceConsumer$$CC.onError(this, t);
    }

    /**
     * Should be the entry point loaders call instead of onSourceLoaded, so consumer exceptions get
     * logged.
     */
    default void handleSource(List<Map<String, Object>> sourceRows) {
        SourceConsumer$$CC.handleSource(this, sourceRows);
    }

    default void handleError(Throwable t) {
        SourceConsumer$$CC.handleError(this, t);
    }

    default void toastErrorIfDebug() {
        SourceConsumer$$CC.toastErrorIfDebug(this);
    }
}
