/*
 * Raises the views of the given annotations above their siblings in the manager's layer; the
 * RxJava item must be a List of annotations, and annotations outside the layer or without a view
 * are skipped.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.functions.Consumer;

import java.util.List;

final class BringToFrontConsumer implements Consumer {
    final PageAnnotationManager manager;

    BringToFrontConsumer(PageAnnotationManager pageAnnotationManager) {
        this.manager = pageAnnotationManager;
    }

    @Override
    public final void accept(@NonNull Object bringToFront) throws Exception {
        for (Annotation annotation : (List<Annotation>) bringToFront) {
            if (this.manager.belongsToLayer(annotation)) {
                AnnotationContainer container = this.manager.layer.findContainer(annotation);
                if (container != null) container.getView().bringToFront();
            }
        }
    }
}
