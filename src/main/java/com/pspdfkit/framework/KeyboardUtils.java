/*
 * Shows and hides the soft keyboard through InputMethodManager, reads and swaps the activity
 * window's soft input mode, and watches layout to tell when the keyboard appears or disappears.
 * Every showKeyboard overload goes through showKeyboardWithMode, which does nothing while the
 * static enabled flag is false. When a listener is given, the result comes back through
 * KeyboardResultReceiver on the main looper. KeyboardResizeObserver measures the gap between the
 * decor view's height and the bottom of the visible display frame on each global layout pass, and
 * reports crossings of a visibility threshold. An observer stays attached until stopObserving is
 * called.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public final class KeyboardUtils {

    public interface KeyboardVisibilityListener {
        void onKeyboardVisible(boolean visible);
    }

    /**
     * When false, requests to show the keyboard return early; hideKeyboard does not read this
     * flag.
     */
    private static boolean enabled = true;

    /**
     * Forces the keyboard to appear. Thread must be UI.
     *
     * @param view View of an activity requesting keyboard activation.
     */
    @UiThread
    public static void showKeyboard(@NonNull View view) {
        KeyboardUtils.showKeyboard(view, null);
    }

    /**
     * Forces the keyboard to appear. Thread must be UI.
     *
     * @param view     View of an activity requesting keyboard activation.
     * @param listener The listener to be called when the keyboard is visible.
     */
    @UiThread
    public static void showKeyboard(@NonNull View view, @Nullable KeyboardVisibilityListener listener) {
        final boolean isLandscape = DeviceUtils.isLandscape(view.getContext());
        final boolean isTablet = DeviceUtils.isTablet(view.getContext());
        // Only phones in landscape use SHOW_FORCED. For example, a tablet in landscape has
        // isTablet true, so looseHiding is false and SHOW_IMPLICIT is used.
        final boolean looseHiding = isLandscape && !isTablet;
        KeyboardUtils.showKeyboardWithMode(view, looseHiding ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT, listener);
    }

    /**
     * Forces the keyboard to appear. Thread must be UI.
     *
     * @param view View of an activity requesting keyboard activation.
     * @param mode SHOW_IMPLICIT or SHOW_FORCED flags.
     */
    @UiThread
    public static void showKeyboard(@NonNull View view, int mode) {
        KeyboardUtils.showKeyboardWithMode(view, mode, null);
    }

    @UiThread
    private static void showKeyboardWithMode(@NonNull View view, int mode, @Nullable KeyboardVisibilityListener listener) {
        if (!enabled) { return; }

        InputMethodManager imm = getInputMethodManager(view);
        if (listener == null) {
            imm.showSoftInput(view, mode);
        } else {
            // The handler is bound to the main looper, so the listener is called on the UI thread
            // even if the result arrives elsewhere.
            imm.showSoftInput(view, mode, new KeyboardResultReceiver(new Handler(Looper.getMainLooper()), listener));
        }
    }

    /**
     * Force keyboard to dismiss. Thread must be UI.
     * Pass in any view that was previously involved with showing or hiding the keyboard.
     *
     * @param view View of an activity that you are trying to hide the keyboard for.
     * @see #showKeyboard(View, KeyboardVisibilityListener)
     */
    @UiThread
    public static void hideKeyboard(@NonNull View view) {
        // hideSoftInputFromWindow needs a window token. A view that is not attached has none, so
        // the decor view of the hosting activity is tried instead.
        IBinder windowToken = view.getWindowToken();
        if (windowToken == null) {
            if (view.getContext() instanceof Activity) {
                Activity activity = (Activity) view.getContext();
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    windowToken = activity.getWindow().getDecorView().getWindowToken();
                }
            }
            // If no token can be found, a warning is logged and the hide call is still made with a
            // null token.
            if (windowToken == null) {
                PdfLog.warnWithoutId("PSPDFKit.KeyboardUtils", "KeyboardUtils#hideKeyboard was called with a detached view. Hiding keyboard will not work on some device.");
            }
        }

        InputMethodManager imm = getInputMethodManager(view);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    @NonNull
    private static InputMethodManager getInputMethodManager(@NonNull View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static KeyboardResizeObserver createObserver(@NonNull View view, @NonNull KeyboardVisibilityListener listener) {
        return new KeyboardResizeObserver(view, listener);
    }

    public static KeyboardResizeObserver createObserver(@NonNull Activity activity, @NonNull KeyboardVisibilityListener listener) {
        return new KeyboardResizeObserver(activity, listener);
    }

    /**
     * Returns the previous mode so the caller can restore it later. Returns 0 and changes nothing
     * when no activity can be found for the context.
     */
    public static int setSoftInputMode(@NonNull Context context, int mode) {
        Activity activity = DimensionUtils.findActivity(context);
        if (activity == null) {
            return 0;
        }
        // The mode is read before the new one is set, so the value returned is the one that was in
        // place.
        int originalMode = getSoftInputMode(context);
        activity.getWindow().setSoftInputMode(mode);
        return originalMode;
    }

    public static int getSoftInputMode(@NonNull Context context) {
        final Activity activity = DimensionUtils.findActivity(context);
        return activity == null ? 0 : activity.getWindow().getAttributes().softInputMode;
    }

    public static int getSoftInputAdjustMode(@NonNull Context context) {
        final Activity activity = DimensionUtils.findActivity(context);
        // Masking keeps only the adjust bits. For example, a window set to adjustResize combined
        // with stateHidden returns only adjustResize.
        return activity == null ? 0 : activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
    }

    final static class KeyboardResultReceiver extends ResultReceiver {
        /**
         * The listener is held weakly, so a pending receiver does not keep it alive; if it has
         * been collected, the result is dropped.
         */
        private final WeakReference<KeyboardVisibilityListener> callbackRef;

        public KeyboardResultReceiver(@Nullable Handler handler, @NonNull KeyboardVisibilityListener callback) {
            super(handler);
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected final void onReceiveResult(int resultCode, Bundle resultData) {
            KeyboardVisibilityListener listener = callbackRef.get();
            if (listener != null) {
                // Both RESULT_SHOWN and RESULT_UNCHANGED_SHOWN report visible; any other result
                // code reports hidden.
                listener.onKeyboardVisible(InputMethodManager.RESULT_SHOWN == resultCode || InputMethodManager.RESULT_UNCHANGED_SHOWN == resultCode);
            }
        }
    }

    public static final class KeyboardResizeObserver {
        @NonNull private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        private final Rect visibleFrame = new Rect();
        @NonNull private final Activity activity;
        @NonNull private final View decorView;
        /**
         * Last measured gap in pixels. A gap equal to the previous one skips the visibility logic
         * entirely.
         */
        private int previousHeight;
        /**
         * Gap recorded when the keyboard was first seen as visible; 0 means hidden.
         * isKeyboardVisible reads it.
         */
        public int keyboardHeight = 0;
        @NonNull private final KeyboardUtils.KeyboardVisibilityListener listener;

        public KeyboardResizeObserver(@NonNull Activity activity, @NonNull KeyboardUtils.KeyboardVisibilityListener listener) {
            this.activity = activity;
            this.decorView = activity.getWindow().getDecorView();
            this.listener = listener;
            // The first measurement passes false, so it seeds previousHeight and keyboardHeight
            // without calling the listener. A keyboard already open at construction therefore
            // produces no event.
            checkKeyboardState(false);
            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    checkKeyboardState(true);
                }
            };

            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        public KeyboardResizeObserver(@NonNull View view, @NonNull KeyboardUtils.KeyboardVisibilityListener listener) {
            this(DimensionUtils.getActivity(view), listener);
        }

        void checkKeyboardState(boolean sendEvents) {
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            int height = decorView.getHeight();
            // In multi-window mode the usable height is rebuilt from stable insets. For example,
            // decor height 1000, frame top 50, status inset 60 and navigation inset 40 give 950.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (activity.isInMultiWindowMode()) {
                    final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                    if (rootWindowInsets != null) {
                        int statusbarHeight = rootWindowInsets.getStableInsetTop();
                        int navbarBottom = rootWindowInsets.getStableInsetBottom();
                        height = (decorView.getHeight() + visibleFrame.top) - statusbarHeight - navbarBottom;
                    }
                }
            }
            // The gap is clamped at zero. For example, a height of 1920 with a frame bottom of
            // 1100 gives 820.
            int heightDifference = Math.max(0, height - visibleFrame.bottom);
            if (heightDifference != previousHeight) {
                final boolean isKeyboardVisible = heightDifference > ScreenUtils.getKeyboardVisibilityThreshold(activity);
                if (isKeyboardVisible) {
                    // keyboardHeight is only set on the change from hidden to visible. If the gap
                    // later grows from 820 to 900 while the keyboard stays visible, it keeps 820
                    // and no event is sent.
                    if (keyboardHeight == 0) {
                        keyboardHeight = heightDifference;
                        if (sendEvents) {
                            listener.onKeyboardVisible(true);
                        }
                    }
                } else {
                    if (keyboardHeight > 0) {
                        keyboardHeight = 0;
                        if (sendEvents) {
                            listener.onKeyboardVisible(false);
                        }
                    }
                }
            }
            // Updated on every call, including calls that changed no visibility.
            previousHeight = heightDifference;
        }

        public final boolean isKeyboardVisible() {
            return keyboardHeight > 0;
        }

        public final void stopObserving() {
            // Detaches the layout listener; until this is called, the decor view's tree observer
            // keeps calling checkKeyboardState.
            this.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
