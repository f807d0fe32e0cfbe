// Stand-in for the PDF SDK's page drawable manager (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the drawables that the drawable providers put on one page, keyed by provider, placed on
 * the page view that shows the whole page. Touched on the main thread only.
 */
public class PageDrawableManager implements EditableContent, PdfDrawableProvider.DrawableProviderObserver {

    @NonNull public final Map<PdfDrawableProvider, List<PdfDrawable>> drawables = new LinkedHashMap<>();
    @NonNull private final View pageView;
    @NonNull private final PageLayout.PageState state;

    public PageDrawableManager(@NonNull View pageView, @NonNull PageLayout.PageState state) {
        this.pageView = pageView;
        this.state = state;
    }

    public void setDrawableProviders(@NonNull List<PdfDrawableProvider> providers) {
        recycle();
        for (PdfDrawableProvider provider : providers) {
            provider.registerDrawableProviderObserver(this);
            loadDrawables(provider);
        }
        pageView.invalidate();
    }

    @Override
    public void onDrawablesChanged(@NonNull PdfDrawableProvider provider) {
        if (drawables.containsKey(provider)) {
            loadDrawables(provider);
            pageView.invalidate();
        }
    }

    private void loadDrawables(@NonNull PdfDrawableProvider provider) {
        List<PdfDrawable> old = drawables.get(provider);
        if (old != null) {
            for (PdfDrawable drawable : old) drawable.setCallback(null);
        }
        List<PdfDrawable> pageDrawables = new ArrayList<>();
        List<? extends PdfDrawable> provided = provider.getDrawablesForPage(pageView.getContext(), state.document, state.pageIndex);
        if (provided != null) {
            // PDF points to the view's pixels: y flipped, the page's width fitted to the view's.
            Matrix matrix = new Matrix();
            float scale = pageView.getWidth() / state.pageSize.width;
            matrix.setScale(scale, -scale);
            matrix.postTranslate(0, pageView.getHeight());
            for (PdfDrawable drawable : provided) {
                drawable.setCallback(pageView);
                drawable.updatePDFToViewTransformation(matrix);
                pageDrawables.add(drawable);
            }
        }
        drawables.put(provider, pageDrawables);
    }

    @Override
    public void recycle() {
        for (Map.Entry<PdfDrawableProvider, List<PdfDrawable>> entry : drawables.entrySet()) {
            entry.getKey().unregisterDrawableProviderObserver(this);
            for (PdfDrawable drawable : entry.getValue()) drawable.setCallback(null);
        }
        drawables.clear();
    }
}
