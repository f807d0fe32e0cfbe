// Stand-in for the PDF SDK's annotation model (not served): called members only.
package com.pspdfkit.annotations;

import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;

public class LinkAnnotation extends Annotation {

    private final Action action;

    public LinkAnnotation(int pageIndex, @Nullable Action action) {
        super(AnnotationType.LINK, pageIndex);
        this.action = action;
    }

    @Nullable
    public Action getAction() { return action; }

    @Override
    Annotation copyProperties() { return new LinkAnnotation(pageIndex, action); }
}
