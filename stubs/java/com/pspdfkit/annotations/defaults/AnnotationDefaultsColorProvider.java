// Stand-in for the PDF SDK's AnnotationDefaultsColorProvider (not served): called members only.

package com.pspdfkit.annotations.defaults;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface AnnotationDefaultsColorProvider {

    boolean forceDefaults();

    int[] getAvailableColors();

    String[] getAvailableIconNames();

    int getDefaultColor();

    int getDefaultFillColor();

    String getDefaultIconName();

    java.util.EnumSet<com.pspdfkit.annotations.defaults.AnnotationProperty> getSupportedProperties();

    boolean isPreviewEnabled();
}
