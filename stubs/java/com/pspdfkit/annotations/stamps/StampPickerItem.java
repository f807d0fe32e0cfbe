// Stand-in for the PDF SDK's StampPickerItem (not served): called members only.

package com.pspdfkit.annotations.stamps;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class StampPickerItem {

    public StampAnnotation createStampAnnotation(int a0) { return null; }

    public Object getAppearanceStreamGenerator() { return null; }

    public android.graphics.Bitmap getBitmap() { return null; }

    public float getDefaultPdfHeight() { return 0f; }

    public float getDefaultPdfWidth() { return 0f; }

    public String getLocalizedSubject() { return null; }

    public String getSubtext() { return null; }

    public int getTextColor() { return 0; }

    public boolean isCustomStamp() { return false; }

    public Object mutate() { return null; }

    public Object renderAppearanceStreamToBitmapAsync(android.content.Context a0) { return null; }

    public static Object fromPredefinedType(android.content.Context a0, com.pspdfkit.annotations.stamps.PredefinedStampType a1) { return null; }

    public static class StampAnnotation {
    }
}
