// Stand-in for the PDF SDK's page content renderer (not served): a plain stand-in of a renderer, called members only.

package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.framework.views.page.PageLayout;

/**
 * Draws the sharp content of the visible part of a zoomed page over its low-resolution image.
 * There is no engine to render that content, so the low-resolution image stays what is shown.
 */
public class PageContentRenderer implements EditableContent {

    public PageContentRenderer(@NonNull View pageView, @NonNull PageLayout.PageState state) {
    }

    /** Draws the rendered content: nothing without an engine. */
    public void draw(@NonNull Canvas canvas) {
    }

    /** Renders the visible part again: nothing without an engine. */
    public void refresh() {
    }

    @Override
    public void recycle() {
    }
}
