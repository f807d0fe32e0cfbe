// Stand-in for the PDF SDK's BaseGestureHandler (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/** A gesture handler that ignores every gesture; subclasses pick the ones they handle. */
public class BaseGestureHandler implements GestureHandler {

    public boolean canHandleEvent(MotionEvent event) { return false; }

    public boolean handlesLongPress(MotionEvent event) { return false; }

    public boolean handlesTaps() { return false; }

    public boolean isHandlingGesture() { return false; }

    public void onCancel(MotionEvent event) {}

    public void onDown(MotionEvent event) {}

    public boolean onLongPress(MotionEvent event) { return false; }

    public boolean onSingleTap(MotionEvent event) { return false; }

    public boolean onTap(MotionEvent event) { return false; }

    public void onUp(MotionEvent event) {}

    /** Hands each gesture to its handlers in order; the first that consumes a tap or long press ends it. */
    public static class CompositeGestureHandler extends BaseGestureHandler {
        @NonNull private final List<BaseGestureHandler> handlers = new ArrayList<>();

        public CompositeGestureHandler(@NonNull List<? extends GestureHandler> handlers) {
            for (GestureHandler handler : handlers) {
                if (handler instanceof BaseGestureHandler) {
                    this.handlers.add((BaseGestureHandler) handler);
                }
            }
        }

        @Override
        public void onDown(MotionEvent event) {
            for (BaseGestureHandler handler : handlers) handler.onDown(event);
        }

        @Override
        public void onUp(MotionEvent event) {
            for (BaseGestureHandler handler : handlers) handler.onUp(event);
        }

        @Override
        public void onCancel(MotionEvent event) {
            for (BaseGestureHandler handler : handlers) handler.onCancel(event);
        }

        @Override
        public boolean onTap(MotionEvent event) {
            for (BaseGestureHandler handler : handlers) {
                if (handler.onTap(event) || (handler.handlesTaps() && handler.onSingleTap(event))) return true;
            }
            return false;
        }

        @Override
        public boolean onLongPress(MotionEvent event) {
            for (BaseGestureHandler handler : handlers) {
                if (handler.onLongPress(event)) return true;
            }
            return false;
        }
    }
}
