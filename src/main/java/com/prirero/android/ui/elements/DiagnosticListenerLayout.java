/*
 * Opens a hidden diagnostics screen when the user repeats a two-finger gesture three times on this
 * container. onInterceptTouchEvent gives every event to the inner listener before any child sees
 * it. Each time one finger of a two-finger touch lifts, mTouchCount goes up and a one-second reset
 * message is re-armed on mHandler. The third such lift inside that window shows a sign-in dialog,
 * or, once access has been granted, puts the diagnostics fragment into the activity container. A
 * matched password comes back through onPasswordMatched, which records access on the application
 * and opens the fragment. The context must be a PrireRoActivity, because several paths cast it.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.DiagnosticsFragment;
import com.prirero.android.utils.BottomNavUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DiagnosticListenerLayout extends FrameLayout implements DiagnosticSignInDialogFragment.PasswordMatchListener {
    /**
     * Measured in seconds and converted with TimeUnit.SECONDS, so each counted lift must follow
     * the previous one within one second or the count returns to zero.
     */
    protected static final int TOUCH_INTERVAL = 1;
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = DiagnosticListenerLayout.class.getSimpleName();

    protected DiagnosticsTouchEventListener mDiagnosticTouchListener = new DiagnosticsTouchEventListener();
    protected Handler mHandler = new TouchHandler();
    /**
     * Counted two-finger lifts since the last reset, from 0 to 2.
     */
    protected int mTouchCount = 0;

    /**
     * Back-stack entry names under which the gesture is ignored and nothing is counted.
     */
    private List<String> navsWithNoDiagnoticScreen = Arrays.asList("nav_document", "nav_slide");

    public DiagnosticListenerLayout(Context context) {
        super(context);
    }

    public DiagnosticListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagnosticListenerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the listener reports the event as consumed, interception returns true, so the
        // children's current gesture is taken over by this layout.
        return mDiagnosticTouchListener.onTouch(getRootView(), event) || super.onInterceptTouchEvent(event);
    }

    /**
     * Besides answering, a visible fragment also triggers an immediate reset, so the count does
     * not stay at 2.
     */
    private boolean isDiagnosticFragmentAdded() {
        Fragment currentLockFragment = ((PrireRoActivity) getContext()).getSupportFragmentManager().findFragmentByTag("diagnostics");
        boolean isAdded = currentLockFragment != null && currentLockFragment.isVisible();
        if (isAdded) {
            mHandler.sendEmptyMessage(0);
        }

        return isAdded;
    }

    /**
     * The tag "diagnostics" must match the one isDiagnosticFragmentAdded searches for. The
     * back-stack name lets the user return to the replaced content.
     */
    private void addDiagnosticFragment() {
        ((PrireRoActivity) getContext()).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.freeze, R.anim.freeze, R.anim.fade_out)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.activity_container, new DiagnosticsFragment(), "diagnostics")
                .addToBackStack("diagnostics")
                .commit();

        BottomNavUtils.pushToBackstack(-1);
    }

    @Override
    public void onPasswordMatched() {
        // The flag is set before opening, so later gestures skip the dialog and go straight to
        // addDiagnosticFragment.
        mApp.setAccessDiagnosticScreen(true);
        addDiagnosticFragment();
    }

    /**
     * Any earlier dialog with the same tag is removed in the same transaction that shows the new
     * one, so only one sign-in dialog stays attached. This layout is passed as the listener, so a
     * matching password lands in onPasswordMatched.
     */
    protected void showSignInDialog() {
        PrireRoActivity prireRoActivity = (PrireRoActivity) getContext();
        FragmentManager fragmentManager = prireRoActivity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("diagnostic_sign_in_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DiagnosticSignInDialogFragment.newInstance(this)
                .show(ft, "diagnostic_sign_in_dialog");
    }

    /**
     * Every message resets the count, whatever its what value; only message 0 is ever sent.
     */
    protected class TouchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mTouchCount = 0;
        }
    }

    protected class DiagnosticsTouchEventListener implements OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean isConsumedEvent = false;
            int action = event.getActionMasked();
            int count = event.getPointerCount();
            // The pointer count still includes the finger being lifted, so 2 means exactly two
            // fingers were down.
            if (action == MotionEvent.ACTION_POINTER_UP && count == 2) { // One of two fingers lifted
                if (view.getContext() instanceof PrireRoActivity) {
                    FragmentManager fragmentManager = ((PrireRoActivity) view.getContext())
                            .getSupportFragmentManager();
                    // With an empty back stack the gesture is always allowed.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        String lastFragmentName = fragmentManager.
                                getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                        if (navsWithNoDiagnoticScreen.contains(lastFragmentName)) {
                            return isConsumedEvent;
                        }
                    }
                }
                // Lifts seen at counts 0 and 1 only increment the count, and a lift seen at count
                // 2 opens the screen. Example: lifts at 0.0 s, 0.8 s and 1.5 s open it; a gap of
                // more than one second between any two resets the count to 0 first.
                if (mTouchCount == 2) { // three strikes, you're out
                    boolean isDiagnosticFragmentAdded = isDiagnosticFragmentAdded();
                    // If the fragment is already visible, the event is not consumed and the queued
                    // reset clears the count. When opening, the count stays at 2 until the delayed
                    // reset from the previous lift fires.
                    if (!isDiagnosticFragmentAdded) { // avoid multiply dialog when user push several times
                        isConsumedEvent = true;
                        if (!mApp.isAccessDiagnosticScreen()) {
                            showSignInDialog();
                        } else {
                            addDiagnosticFragment();
                        }
                    }
                } else {
                    mTouchCount++;
                    // Dropping the pending reset before posting a new one makes the one-second
                    // window run from this lift, not from the first.
                    mHandler.removeMessages(0); // Zero all messages so we can run the delayer
                    mHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(TOUCH_INTERVAL));
                    isConsumedEvent = true;
                }
            }

            return isConsumedEvent;
        }

    }
}
