// Stand-in for the PDF engine's document (not served): called members only.
// A plain stand-in: it knows its providers and page boxes, holds the metadata that is set on it, and renders nothing.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NativeDocument {

    private final ArrayList<NativeDocumentProvider> providers = new ArrayList<>();
    private final List<RectF> pageBoxes;
    private final HashMap<String, String> metadata = new HashMap<>();

    public NativeDocument(int providerCount, List<RectF> pageBoxes) {
        for (int i = 0; i < providerCount; i++) providers.add(new NativeDocumentProvider());
        this.pageBoxes = new ArrayList<>(pageBoxes);
    }

    public ArrayList<NativeDocumentProvider> getDocumentProviders() {
        return providers;
    }

    public int getPageCount() {
        return pageBoxes.size();
    }

    public NativePage getPage(int pageIndex) {
        return new NativePage(pageBoxes.get(pageIndex));
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }
}
