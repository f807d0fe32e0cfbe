// Stand-in for the PDF SDK's BaseGestureHandler (not served): called members only.

package com.pspdfkit.framework;

import android.graphics.*;
import android.support.v4.util.Pair;
import io.reactivex.*;
import java.util.*;

public class BaseGestureHandler {

    public boolean canHandleEvent(android.view.MotionEvent a0) { return false; }

    public boolean handlesLongPress(android.view.MotionEvent a0) { return false; }

    public boolean handlesTaps() { return false; }

    public boolean isHandlingGesture() { return false; }

    public void onCancel(android.view.MotionEvent a0) {}

    public void onDown(android.view.MotionEvent a0) {}

    public boolean onLongPress(android.view.MotionEvent a0) { return false; }

    public boolean onSingleTap(android.view.MotionEvent a0) { return false; }

    public boolean onTap(android.view.MotionEvent a0) { return false; }

    public void onUp(android.view.MotionEvent a0) {}

    public static class CompositeGestureHandler {

        public CompositeGestureHandler(java.util.List<java.lang.Object> a0) {
        }
        public CompositeGestureHandler() {
        }
    }
}
