// Stand-in for the PDF SDK's AnnotationCreationController (not served): called members only.

package com.pspdfkit.ui.special_mode.controller;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public interface AnnotationCreationController {

    float getAlpha();

    int getColor();

    int getFillColor();

    float getThickness();

    /** Switches the creation mode to another tool (the creation toolbar's items). */
    void changeAnnotationTool(@android.support.annotation.NonNull AnnotationTool tool);
}
