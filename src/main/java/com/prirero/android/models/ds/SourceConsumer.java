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
    void onError();

    /**
     * Notification about error loading source.
     */
    void onError(Throwable t);

    /**
     * Should be the entry point loaders call instead of onSourceLoaded, so consumer exceptions get
     * logged.
     */
    void handleSource(List<Map<String, Object>> sourceRows);

    void handleError(Throwable t);

    void toastErrorIfDebug();
}
