// Stand-in for the PDF engine's form tab order (not served): called members only.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;

public final class NativeTabOrder {

    private final ArrayList<Integer> widgetIds;

    public NativeTabOrder(ArrayList<Integer> widgetIds) {
        this.widgetIds = widgetIds;
    }

    public ArrayList<Integer> getWidgetIDs() { return widgetIds; }
}
