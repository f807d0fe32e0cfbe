// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.ui.drawable;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** Supplies the drawables shown over each page. */
public abstract class PdfDrawableProvider {
    /** Returned by {@link #getFilteredPages()} when the provider may draw on every page (compared by identity). */
    public static final Set<Integer> NO_FILTERED_PAGES = Collections.unmodifiableSet(new java.util.HashSet<Integer>());

    /** Told when the provider's drawables change. */
    public interface DrawableProviderObserver {
        void onDrawablesChanged(@NonNull PdfDrawableProvider provider);
    }

    private final List<DrawableProviderObserver> observers = new CopyOnWriteArrayList<>();

    @Nullable
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context,
                                                                    @NonNull PdfDocument document, int pageIndex);

    /** The pages the provider draws on; {@link #NO_FILTERED_PAGES} for all. */
    @NonNull
    public Set<Integer> getFilteredPages() {
        return NO_FILTERED_PAGES;
    }

    public void registerDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        observers.add(observer);
    }

    public void unregisterDrawableProviderObserver(@NonNull DrawableProviderObserver observer) {
        observers.remove(observer);
    }

    public void notifyDrawablesChanged() {
        for (DrawableProviderObserver observer : observers) {
            observer.onDrawablesChanged(this);
        }
    }
}
