package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects taps, double taps, long presses, scrolls and flings from raw touch events. Timed events
 * are posted to a Handler created with the detector, so it must be built on a thread with a
 * Looper, and its callbacks run on that thread.
 */
@SuppressLint("HandlerLeak")
public final class TouchGestureDetector {

    /**
     * Read once when the class loads; these are system-wide values and do not depend on a Context.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Gesture listener that is additionally notified about up and cancel events.
     */
    public interface ExtendedGestureListener extends GestureDetector.OnGestureListener {
        /**
         * Notified when the last pointer goes up (ACTION_UP).
         * @param event The motion event that occurred
         */
        void onUp(MotionEvent event);

        /**
         * Notified when the view receives an ACTION_CANCEL.
         */
        void onCancel(MotionEvent event);
    }

    public static class SimpleExtendedGestureListener extends GestureDetector.SimpleOnGestureListener implements ExtendedGestureListener {
        @Override
        public void onUp(MotionEvent event) {
            // Implemented by child
        }

        @Override
        public void onCancel(MotionEvent event) {
            // Implemented by child
        }
    }

    // The listener that is used to notify clients about detected events.
    private final ExtendedGestureListener mListener;
    // An optional listener used to notify about double tap events.
    @Nullable
    private GestureDetector.OnDoubleTapListener mDoubleTapListener;

    // A handler that extends the usual handling to care about long press and similar timeouts.
    @NonNull
    private final Handler mHandler = new GestureHandler();

    // Velocity tracker used for fling events.
    @Nullable
    private VelocityTracker mVelocityTracker;

    // Minimum and maximum velocity (in pixels per second) for the motion to be a fling.
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    // Squared slops used for tap and double tap detection.
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    private int doubleTapTouchSlopSquare;

    // Events used to determine the state of the motion.
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;

    // Whether the pointer is still down, and whether the single tap confirmation is deferred until the up event.
    private boolean mStillDown;
    private boolean mDeferSingleTapConfirm;
    // Indicates whether a longpress is in progress.
    private boolean mInLongPress;
    //Are we in the position of now double tapping?
    private boolean mIsDoubleTapping;

    // Location in which the latest focus was observed by the gesture listener.
    private float mLastFocusX;
    private float mLastFocusY;
    private float mDownFocusX;
    private float mDownFocusY;

    // Whether the motion is still within the tap region and the bigger (double tap) region.
    private boolean mAlwaysInTapRegion;
    private boolean mAlwaysInBiggerTapRegion;
    // Enables longpress detection.
    public boolean mIsLongpressEnabled;
    // When set, moves that occur after a longpress are still processed.
    public boolean mIgnoreLongPressAfterDrag;

    /**
     * Same as the three-argument constructor; the byte value is never read.
     */
    public TouchGestureDetector(@NonNull Context context, ExtendedGestureListener listener) {
        this(context, listener, (byte) 0);
    }

    /**
     * Throws NullPointerException for a null listener. Double-tap detection is active only when
     * the listener also implements OnDoubleTapListener.
     */
    public TouchGestureDetector(@NonNull Context context, ExtendedGestureListener listener, byte unused) {
        mListener = listener;
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            mDoubleTapListener = (GestureDetector.OnDoubleTapListener) listener;
        }

        if (mListener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        mIsLongpressEnabled = true;
        mIgnoreLongPressAfterDrag = false;

        // Fetch the device configuration
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        // Both double-tap slops come from the same configuration value, so their squares are
        // equal.
        final int doubleTapTouchSlop = configuration.getScaledDoubleTapSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Squared so distance checks can compare dx*dx + dy*dy without a square root, e.g. a slop
        // of 8 px gives 64.
        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        doubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
    }

    /**
     * Returns true if any listener call made for this event reported it as handled. The velocity
     * tracker is created lazily here and released on ACTION_UP and in cancel().
     */
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        final int action = motionEvent.getAction();

        boolean hasBeenHandled = false;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(motionEvent);

        // Is this a secondary pointer up event?
        final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;

        // Currently we don't take into account this pointer - skip it
        final int skipIndex = pointerUp ? motionEvent.getActionIndex() : -1;

        // Track determine the average focus point of all pointers
        float sumX = 0, sumY = 0;
        // Averages all pointers except one that is lifting. Example: pointers at x=100 and x=300
        // with the second lifting gives sumX=100, div=1, focusX=100. ACTION_POINTER_UP always has
        // at least two pointers, so div is never zero.
        final int count = motionEvent.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += motionEvent.getX(i);
            sumY += motionEvent.getY(i);
        }
        // Depending on the state we are in correct the amount of pointers for the average
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        switch (action & MotionEvent.ACTION_MASK) {
            // The primary pointer has gone down
            case MotionEvent.ACTION_DOWN:
                if (mDoubleTapListener != null) {
                    boolean hadTapMessage = mHandler.hasMessages(GestureHandler.MESSAGE_TAP);
                    // A pending tap message means this down may be the second tap of a double tap.
                    if (hadTapMessage) {
                        mHandler.removeMessages(GestureHandler.MESSAGE_TAP);
                    }
                    if (mCurrentDownEvent != null && mPreviousUpEvent != null && hadTapMessage) {
                        // This is a second tap
                        boolean isDoubleTap = false;

                        final MotionEvent firstUp = mPreviousUpEvent;
                        final MotionEvent firstDown = mCurrentDownEvent;
                        final MotionEvent secondDown = motionEvent;
                        if (mAlwaysInBiggerTapRegion) {
                            // Time between the first up and the second down
                            if (secondDown.getEventTime() - firstUp.getEventTime() <= doubleTapTimeout
                                    && secondDown.getEventTime() - firstUp.getEventTime() >= 30) {
                                // Check the position of the two downs
                                final int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
                                final int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
                                isDoubleTap = (deltaX * deltaX + deltaY * deltaY < doubleTapTouchSlopSquare);
                            }
                        }
                        // Notify the double tap listener that this is indeed the case
                        if (isDoubleTap) {
                            mIsDoubleTapping = true;
                            // onDoubleTap gets the first tap's down event and onDoubleTapEvent
                            // gets the second down.
                            hasBeenHandled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent);
                            hasBeenHandled |= mDoubleTapListener.onDoubleTapEvent(motionEvent);
                        }
                        // If it was not a double tap we wait with publishing the single tap
                        else {
                            // The tap message was removed above, so a new one is posted for this
                            // down as a possible first tap.
                            mHandler.sendEmptyMessageDelayed(GestureHandler.MESSAGE_TAP, doubleTapTimeout);
                        }
                    }
                    // If we did not expect a double tap we can wait with sending a single tap
                    else {
                        mHandler.sendEmptyMessageDelayed(GestureHandler.MESSAGE_TAP, doubleTapTimeout);
                    }
                }

                mDownFocusX = focusX;
                mLastFocusX = focusX;
                mDownFocusY = focusY;
                mLastFocusY = focusY;
                // The stored down event is a private copy; the old copy is recycled before it is
                // replaced.
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(motionEvent);
                mAlwaysInTapRegion = true;
                mAlwaysInBiggerTapRegion = true;
                mStillDown = true;
                mInLongPress = false;
                mDeferSingleTapConfirm = false;

                if (mIsLongpressEnabled) {
                    mHandler.removeMessages(GestureHandler.MESSAGE_LONG_PRESS);
                    // Absolute uptime from the down, e.g. tapTimeout 100 ms and longPressTimeout
                    // 500 ms fire 600 ms after the down.
                    mHandler.sendEmptyMessageAtTime(GestureHandler.MESSAGE_LONG_PRESS, mCurrentDownEvent.getDownTime() + tapTimeout + longPressTimeout);
                }
                // Posted even when long press is disabled.
                mHandler.sendEmptyMessageAtTime(GestureHandler.MESSAGE_SHOW_PRESS, mCurrentDownEvent.getDownTime() + tapTimeout);
                hasBeenHandled |= mListener.onDown(motionEvent);
                //Inform the listener of the ACTION_DOWN event

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A further pointer went down: move the focus and reset the tap state.
                mDownFocusX = focusX; 
                mLastFocusX = focusX;
                mDownFocusY = focusY;
                mLastFocusY = focusY;
                // Drop pending messages and reset the state
                mHandler.removeMessages(GestureHandler.MESSAGE_SHOW_PRESS);
                mHandler.removeMessages(GestureHandler.MESSAGE_LONG_PRESS);
                mHandler.removeMessages(GestureHandler.MESSAGE_TAP);
                mIsDoubleTapping = false;
                mAlwaysInTapRegion = false;
                mAlwaysInBiggerTapRegion = false;
                mDeferSingleTapConfirm = false;
                if (mInLongPress) {
                    mInLongPress = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // During a long press, moves are dropped unless mIgnoreLongPressAfterDrag is set.
                if (mInLongPress && !mIgnoreLongPressAfterDrag) {
                    break;
                }
                // Measured from mDownFocus, which is reset after each onScroll, so every scroll
                // reports the distance since the previous one. Values are positive when the focus
                // moves left or up.
                final float scrollX = mDownFocusX - focusX;
                final float scrollY = mDownFocusY - focusY;
                // mIsDoubleTapping is only set when mDoubleTapListener is non-null.
                if (mIsDoubleTapping) {
                    // Give the move events of the double-tap
                    hasBeenHandled |= mDoubleTapListener.onDoubleTapEvent(motionEvent);
                }
                else if (mAlwaysInTapRegion) {

                    // mLastFocus only changes on down and pointer events, so this is the distance
                    // from where the gesture started, not from the previous move.
                    final int deltaX = (int) (focusX - mLastFocusX);
                    final int deltaY = (int) (focusY - mLastFocusY);
                    final int mDistance = (deltaX * deltaX) + (deltaY * deltaY);

                    // Are we still in the tap region?
                    if (mDistance > touchSlopSquare) {
                        // The first scroll reports the whole distance travelled inside the slop.
                        hasBeenHandled |= mListener.onScroll(mCurrentDownEvent, motionEvent, scrollX, scrollY);
                        mDownFocusX = focusX;
                        mDownFocusY = focusY;
                        mAlwaysInTapRegion = false;

                        // Scrolling started, drop the pending tap messages
                        mHandler.removeMessages(GestureHandler.MESSAGE_TAP);
                        mHandler.removeMessages(GestureHandler.MESSAGE_SHOW_PRESS);
                        mHandler.removeMessages(GestureHandler.MESSAGE_LONG_PRESS);
                    }

                    // Leaving the bigger region rules out a double tap
                    if (mDistance > doubleTapSlopSquare) {
                        mAlwaysInBiggerTapRegion = false;
                    }
                }
                else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    hasBeenHandled |= mListener.onScroll(mCurrentDownEvent, motionEvent, scrollX, scrollY);
                    mDownFocusX = focusX;
                    mDownFocusY = focusY;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // A pointer went up: move the focus to the remaining pointers.
                mDownFocusX = focusX;
                mLastFocusX = focusX;
                mDownFocusY = focusY;
                mLastFocusY = focusY;

                // Compute the velocity
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                final int pointerId = motionEvent.getPointerId(skipIndex);
                final float secondaryVY = velocityTracker.getYVelocity(pointerId);
                final float secondaryVX = velocityTracker.getXVelocity(pointerId);
                for (int i = 0; i < count; i++) {
                    if (i == skipIndex)
                        continue;
                    final int id = motionEvent.getPointerId(i);
                    // Clear the tracker if a remaining pointer moves against the lifted one
                    if (velocityTracker.getXVelocity(id) * secondaryVX + velocityTracker.getYVelocity(id) * secondaryVY < 0) {
                        velocityTracker.clear();
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                mStillDown = false;
                // Notify about up
                final MotionEvent eventUp = MotionEvent.obtain(motionEvent);
                mListener.onUp(eventUp);

                // Finish the double tap
                if (mIsDoubleTapping) {
                    // Just notify
                    hasBeenHandled |= mDoubleTapListener.onDoubleTapEvent(motionEvent);
                }
                else if (mInLongPress) {
                    // A longpress ends without a tap
                    mHandler.removeMessages(GestureHandler.MESSAGE_TAP);
                    mInLongPress = false;
                }
                else if (mAlwaysInTapRegion) {
                    // Send a single tap
                    hasBeenHandled = mListener.onSingleTapUp(motionEvent);
                    // A pending confirm message got confirmed
                    if (mDeferSingleTapConfirm && mDoubleTapListener != null) {
                        mDoubleTapListener.onSingleTapConfirmed(motionEvent);
                    }
                }
                // The standard fling
                else {
                    // Only pointer index 0 is used. Exceeding the minimum on either axis is enough
                    // to fling.
                    final VelocityTracker vt = mVelocityTracker;
                    final int pid = motionEvent.getPointerId(0);
                    vt.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final float vY = vt.getYVelocity(pid);
                    final float vX = vt.getXVelocity(pid);

                    if ((Math.abs(vY) > minimumFlingVelocity) || (Math.abs(vX) > minimumFlingVelocity)) {
                        hasBeenHandled = mListener.onFling(mCurrentDownEvent, motionEvent, vX, vY);
                    }

                }

                // Store the up event
                if (mPreviousUpEvent != null) {
                    mPreviousUpEvent.recycle();
                }
                mPreviousUpEvent = eventUp;

                // No more velocity tracking for this event
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mIsDoubleTapping = false;
                mDeferSingleTapConfirm = false;
                // MESSAGE_TAP is left pending on purpose, so a single tap is confirmed, or
                // replaced by the next down, after the up.
                mHandler.removeMessages(GestureHandler.MESSAGE_SHOW_PRESS);
                mHandler.removeMessages(GestureHandler.MESSAGE_LONG_PRESS);
                break;

            // The listener is notified before the state is reset.
            case MotionEvent.ACTION_CANCEL:
                mListener.onCancel(motionEvent);
                cancel();
                break;
        }

        return hasBeenHandled;
    }

    /**
     * Drops all pending timed events and gesture state. The stored down and up events are kept,
     * but with no tap message left the next down cannot complete a double tap.
     */
    public final void cancel() {
        mHandler.removeMessages(GestureHandler.MESSAGE_SHOW_PRESS);
        mHandler.removeMessages(GestureHandler.MESSAGE_LONG_PRESS);
        mHandler.removeMessages(GestureHandler.MESSAGE_TAP);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mIsDoubleTapping = false;
        mStillDown = false;
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        mDeferSingleTapConfirm = false;
        if (mInLongPress) {
            mInLongPress = false;
        }
    }

    @SuppressLint("HandlerLeak")
    final class GestureHandler extends Handler {
        public static final int MESSAGE_SHOW_PRESS = 1;
        public static final int MESSAGE_LONG_PRESS = 2;
        public static final int MESSAGE_TAP = 3;

        @Override
        public final void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PRESS:
                    mListener.onShowPress(mCurrentDownEvent);
                    break;

                // Clearing the deferred confirmation prevents a single-tap confirmation on the up
                // that ends the long press.
                case MESSAGE_LONG_PRESS:
                    mHandler.removeMessages(GestureHandler.MESSAGE_TAP);
                    mDeferSingleTapConfirm = false;
                    mInLongPress = true;
                    mListener.onLongPress(mCurrentDownEvent);
                    break;

                // Confirms immediately if the finger is up. Otherwise confirmation waits for
                // ACTION_UP via mDeferSingleTapConfirm.
                case MESSAGE_TAP:
                    if (mDoubleTapListener != null) {
                        if (!mStillDown) {
                            mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent);
                        }
                        else {
                            // Handle tap later on up
                            mDeferSingleTapConfirm = true;
                        }
                    }
                    break;

                default:
                    // Only the three message ids above are ever posted.
                    throw new RuntimeException("Unknown message " + msg); // never
            }
        }
    }
}
