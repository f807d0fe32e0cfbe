// Stand-in for the PDF SDK's ViewRecycler (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects annotation views that are being recycled and tells a listener once all of them are
 * done. The views here recycle at once, so nothing is ever pending.
 */
public class ViewRecycler {

    public interface RecycleListener {
        void onCompleted();
    }

    @NonNull private final List<AnnotationContainer> containers = new ArrayList<>();

    public void add(@NonNull AnnotationContainer container) {
        containers.add(container);
    }

    public void awaitCompletion(@NonNull RecycleListener listener) {
        containers.clear();
        listener.onCompleted();
    }
}
