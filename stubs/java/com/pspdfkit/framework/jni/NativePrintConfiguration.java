// Stand-in for the PDF engine's print configuration (not served): called members only.
package com.pspdfkit.framework.jni;

import java.util.HashSet;

public final class NativePrintConfiguration {

    public final NativeDocument document;
    public HashSet<Integer> pagesToPrint = new HashSet<>();
    public int mediaWidth;
    public int mediaHeight;
    public int density;
    public boolean monochrome;
    public boolean preview;
    public Object cache;

    private NativePrintConfiguration(NativeDocument document) {
        this.document = document;
    }

    public static NativePrintConfiguration create(NativeDocument document) { return new NativePrintConfiguration(document); }

    public void setPagesToPrint(HashSet<Integer> pages) { this.pagesToPrint = new HashSet<>(pages); }

    public void setMediaSize(int width, int height) { this.mediaWidth = width; this.mediaHeight = height; }

    public void setDensity(int density) { this.density = density; }

    public void setMonochrome(boolean monochrome) { this.monochrome = monochrome; }

    public void setPreview(boolean preview) { this.preview = preview; }

    public void setCache(Object cache) { this.cache = cache; }
}
