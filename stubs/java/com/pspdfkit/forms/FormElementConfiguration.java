// Stand-in for the PDF SDK's FormElementConfiguration (not served): called members only.

package com.pspdfkit.forms;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class FormElementConfiguration {

    public void createFormElement(com.pspdfkit.forms.FormField a0, com.pspdfkit.annotations.WidgetAnnotation a1) {}

    public android.graphics.RectF getBoundingBox() { return null; }

    public FormType getFormType() { return null; }

    public int getPageIndex() { return 0; }

    public Object getPartialName(int a0) { return null; }
}
