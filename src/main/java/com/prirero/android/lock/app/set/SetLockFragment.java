/*
 * Runs the screen where the user sets a new lock code, as the view half of a view/presenter pair.
 * onCreate builds a SetLockPresenter, onResume asks it to load the lock properties, and submitting
 * the confirm field passes both fields to its savePassword. The presenter then drives the screen
 * through showKeyboard, showTitleText, showError, clearErrors, dismiss and the other View methods.
 * Typing in either field spins a knob image by a random multiple of 36 degrees; fromDegrees and
 * isSpinning are shared between calls, so each spin starts where the last one ended and no new
 * spin starts while one is running. dismiss chains a green blink, a slide-out and removal of the
 * fragment before its callback fires.
 */
package com.prirero.android.lock.app.set;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.annotations.VisibleForTesting;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.utils.BlurKit;

import java.util.Random;

public class SetLockFragment extends Fragment implements SetLockContract.View {

    /**
     * Keys used to walk the event theme tree down to the toolbar background colour in
     * onCreateView.
     */
    private static final String BACKGROUND_COLOR = "background_color";
    private static final String TOOL_BAR = "tool_bar";

    /**
     * Passed to BlurKit.fastBlur as its radius and downscale arguments when the blurred background
     * is built.
     */
    private static final float BLUR_DOWNSCALE_FACTOR = 0.3f;
    private static final int BLUR_RADIUS = 25;

    /**
     * Used only by spinCircle: nextInt(MAX_RAND) - MIN_RAND gives a step count from -1 to 8. Times
     * STEP_DEGREES this is a turn of -36 to 288 degrees, and ten steps make a full 360.
     */
    private static final int MIN_RAND = 1;
    private static final int MAX_RAND = 10;
    private static final int STEP_DEGREES = 36;

    private View bottom;
    private View circle;
    private View top;
    private View dial;
    private View knob;
    private View blink;
    private View lockDialBackground;

    private TextInputLayout passwordTextInputLayout;
    private TextInputLayout passwordConfirmTextInputLayout;

    private TextInputEditText passwordTextInputEditText;
    private TextInputEditText passwordConfirmTextInputEditText;

    private TextView title;
    private TextView subtitle;

    /**
     * Angle the knob rests at after the last spin. The next rotation starts from here, and because
     * fillAfter holds the final frame the knob never snaps back.
     */
    private int fromDegrees = 0;
    /**
     * True from the start of a knob rotation until its end, so text changes made during a spin
     * start no new one.
     */
    private boolean isSpinning;

    private FrameLayout coordinator;

    /**
     * Read in onCreateView before initBlurredBackground, which falls back to it. It goes through
     * Color.parseColor, so it must be in a format that method accepts.
     */
    private String navigationBarColor;

    private SetLockContract.UserActionListener actionListener;

    /**
     * Singletons taken at construction; setThemeHelper can replace themeHelper, and it must do so
     * before onCreateView to affect the colour read there.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    public static SetLockFragment newInstance() {
        return new SetLockFragment();
    }

    /**
     * Creates a presenter only if none is set yet, so a listener passed in through
     * setActionListener before onCreate is kept.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLockDataRepository lockDataRepository = Injection.provideLockDataRepository();

        if (actionListener == null) {
            actionListener = new SetLockPresenter(lockDataRepository, this);
        }
    }

    /**
     * Binds every view field, which the listener, animation and View methods all need, so none of
     * them may run before this. The theme colour is read before initBlurredBackground because the
     * fallback in that method needs it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_app_lock_new, container, false);

        coordinator = root.findViewById(R.id.coordinator);
        title = (TextView) root.findViewById(R.id.lock_title);
        subtitle = (TextView) root.findViewById(R.id.lock_description);
        passwordTextInputLayout = root.findViewById(R.id.passwordTextInputLayout);
        passwordConfirmTextInputLayout = root.findViewById(R.id.passwordConfirmTextInputLayout);
        passwordTextInputEditText = root.findViewById(R.id.password);
        passwordConfirmTextInputEditText = root.findViewById(R.id.password_confirm);
        lockDialBackground = root.findViewById(R.id.dialBackground);
        dial = root.findViewById(R.id.dial);
        knob = root.findViewById(R.id.knob);
        top = root.findViewById(R.id.top);
        bottom = root.findViewById(R.id.bottom);
        circle = root.findViewById(R.id.lockCircle);
        blink = root.findViewById(R.id.blink);

        navigationBarColor = themeHelper.getEventTheme()
                .getDefault()
                .get(TOOL_BAR)
                .get(BACKGROUND_COLOR)
                .asText();

        initListeners();
        initBlurredBackground();
        setLockCircleImages();
        setSoftKeyboardInputMode();

        return root;
    }

    /**
     * Blurs a snapshot of the host activity's main_layout view and uses it as this screen's
     * background. If BlurKit throws IllegalArgumentException, a flat drawable in the theme's
     * toolbar colour is used instead.
     */
    private void initBlurredBackground() {
        // BlurKit is initialised with the application on every call, just before its shared
        // instance is used.
        BlurKit.init(PrireRoApplication.getInstance());

        try {
            Bitmap blurredBitmap = BlurKit.getInstance().fastBlur(getActivity().findViewById(R.id.main_layout),
                    BLUR_RADIUS, BLUR_DOWNSCALE_FACTOR);

            coordinator.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
        } catch (IllegalArgumentException e) {
            coordinator.setBackground(new ColorDrawable(Color.parseColor(navigationBarColor)));
        }
    }

    /**
     * Decodes the dial and knob images and crops each to a circle with setCircular, so only the
     * round part shows as the view background.
     */
    private void setLockCircleImages() {
        Bitmap dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial);
        RoundedBitmapDrawable dialRoundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), dialBitmap);
        dialRoundedBitmapDrawable.setCircular(true);
        dial.setBackgroundDrawable(dialRoundedBitmapDrawable);

        Bitmap knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob);
        RoundedBitmapDrawable knobRoundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), knobBitmap);
        knobRoundedBitmapDrawable.setCircular(true);
        knob.setBackgroundDrawable(knobRoundedBitmapDrawable);
    }

    /**
     * ADJUST_PAN pans the window instead of resizing it when the keyboard opens, and
     * STATE_ALWAYS_HIDDEN keeps the keyboard from opening by itself when the screen gains focus.
     */
    private void setSoftKeyboardInputMode() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initListeners() {
        // Submits when the confirm field sends an Enter key event or the IME Done action.
        // Returning false leaves the action unconsumed, so the default handling still runs.
        passwordConfirmTextInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                // Both values are read fresh at submit time and passed as they are; the presenter
                // does all the validation.
                String password = passwordTextInputEditText.getText().toString();
                String confirmPassword = passwordConfirmTextInputEditText.getText().toString();

                actionListener.savePassword(password, confirmPassword);
            }
            return false;
        });

        // Every change to the text, including a deletion, asks spinCircle for a knob turn.
        passwordTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* Nothing to do */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                spinCircle();
            }

            @Override
            public void afterTextChanged(Editable s) {
                /* Nothing to do */
            }
        });

        // Same knob feedback for the confirm field as for the first one.
        passwordConfirmTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* Nothing to do */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                spinCircle();
            }

            @Override
            public void afterTextChanged(Editable s) {
                /* Nothing to do */
            }
        });
    }

    /**
     * Reloads the lock properties on every resume, so the title, hints and input type are set
     * again, and then replays the slide-in.
     */
    @Override
    public void onResume() {
        super.onResume();

        actionListener.loadLockProperties();
        slideInTopWithBottom();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts the top slide-in and, in its onAnimationStart, the circle and bottom slide-ins, so
     * the three parts move in together.
     */
    private void slideInTopWithBottom() {
        Animation slideInFromTop = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_in_from_top);
        slideInFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideInLockCircle();
                slideInBottom();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        top.startAnimation(slideInFromTop);
    }

    private void slideInLockCircle() {
        Animation slideInFromTop = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_circle_in_from_top);
        circle.startAnimation(slideInFromTop);
    }

    private void slideInBottom() {
        Animation slideInFromBottom = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_in_from_bottom);
        bottom.startAnimation(slideInFromBottom);
    }

    /**
     * PIN gives both fields a number input, and PASSWORD or any other type gives a text password
     * input. The transformation method is set after the input type so characters stay masked,
     * since TYPE_CLASS_NUMBER has no password variation of its own.
     */
    private void setKeyboardLayout(LockType lockType) {
        switch (lockType) {
            case PIN:
                passwordTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;

            case PASSWORD:
                passwordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;

            default:
                passwordTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
        }
    }

    /**
     * Runs the green blink, then the slide-out, and only then hides the keyboard, re-themes the
     * activity, removes this fragment and calls back. The activity is captured when dismiss is
     * called; if it was null, the chain ends without removal or callback.
     */
    @Override
    public void dismiss(ViewDismissedCallback callback) {
        final PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();

        blinkGreenOneTime(new AnimationEndedCallback() {
            @Override
            public void onAnimationEnd() {
                slideOutTopWithBottom(new AnimationEndedCallback() {
                    @Override
                    public void onAnimationEnd() {
                        if (prireRoActivity != null) {
                            hideKeyboard();
                            prireRoActivity.themeViews();
                            // commitNow removes the fragment synchronously, so the fragment is
                            // already gone when callback.onDismissed runs.
                            prireRoActivity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .remove(SetLockFragment.this)
                                    .commitNow();

                            callback.onDismissed(prireRoActivity);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the shared blink view to the green circle, shows it for one run of the blink_green
     * animation, hides it again and then calls back.
     */
    private void blinkGreenOneTime(AnimationEndedCallback callback) {
        blink.setBackground(getResources().getDrawable(R.drawable.circle_green));

        blink.setVisibility(View.VISIBLE);

        Animation blinkAnimation = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_green);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blink.setVisibility(View.GONE);
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        blink.startAnimation(blinkAnimation);
    }

    /**
     * Mirrors the slide-in: the top slide-out starts the circle and bottom ones. When it ends the
     * views are set to GONE, because a view animation without fillAfter would otherwise put them
     * back where they started.
     */
    private void slideOutTopWithBottom(AnimationEndedCallback callback) {
        Animation slideOutFromTop = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_out_from_top);
        slideOutFromTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideOutLockCircle();
                slideOutBottom();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                top.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);

                callback.onAnimationEnd();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                /* do nothing */
            }
        });

        top.startAnimation(slideOutFromTop);
    }

    private void slideOutLockCircle() {
        Animation slideOutFromTop = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_circle_out_from_top);
        circle.startAnimation(slideOutFromTop);
    }

    private void slideOutBottom() {
        Animation slideOutFromBottom = AnimationUtils.loadAnimation(prireRoApplication, R.anim.lock_slide_out_from_bottom);
        bottom.startAnimation(slideOutFromBottom);
    }

    /**
     * Turns the knob by a random number of 36 degree steps in a random direction. For example,
     * with fromDegrees 72, nextInt returning 3 gives rand 2, and nextBoolean true gives 72 + 72 =
     * 144. A nextInt of 1 gives rand 0, a zero-degree turn that still holds isSpinning for 500 ms,
     * and a nextInt of 0 gives rand -1, which turns the knob against the chosen direction.
     */
    private void spinCircle() {
        if (!isSpinning) {
            Random r = new Random();

            int rand = r.nextInt(MAX_RAND) - MIN_RAND;
            int toDegrees;

            if (r.nextBoolean()) {
                toDegrees = fromDegrees + STEP_DEGREES * rand;
            } else {
                toDegrees = fromDegrees - STEP_DEGREES * rand;
            }

            // Pivots at the centre of the knob view (0.5 of its own width and height).
            RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isSpinning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isSpinning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    /* Nothing to do */
                }
            });

            // fromDegrees is updated before the animation starts, so the next spin's start angle
            // does not depend on this animation finishing.
            fromDegrees = toDegrees;
            knob.startAnimation(rotateAnimation);
        }
    }

    /**
     * Puts the message on the named field's layout and then blinks red. A field type not matched
     * by either case gets no message but still blinks.
     */
    @Override
    public void showError(LockFieldType lockFieldType, String errorMessage) {
        switch (lockFieldType) {
            case PASSWORD:
                passwordTextInputLayout.setErrorEnabled(true);
                passwordTextInputLayout.setError(errorMessage);
                break;

            case CONFIRM_PASSWORD:
                passwordConfirmTextInputLayout.setErrorEnabled(true);
                passwordConfirmTextInputLayout.setError(errorMessage);
                break;
        }

        blinkRedThreeTimes();
    }

    /**
     * Uses whatever background the blink view has at that moment, since only the green blink sets
     * one. The view is shown for the blink_red animation and then hidden again.
     */
    private void blinkRedThreeTimes() {
        blink.setVisibility(View.VISIBLE);

        Animation shakeAnimation = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_red);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blink.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        blink.startAnimation(shakeAnimation);
    }

    /**
     * Disables the error and empties its text on both layouts. savePassword calls this first, so
     * messages from an earlier attempt do not remain.
     */
    @Override
    public void clearErrors() {
        passwordTextInputLayout.setErrorEnabled(false);
        passwordTextInputLayout.setError("");

        passwordConfirmTextInputLayout.setErrorEnabled(false);
        passwordConfirmTextInputLayout.setError("");
    }

    private void hideKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void showToastMessage(String toastMessage) {
        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only sets the input type and masking of both fields through setKeyboardLayout; it does not
     * open the soft keyboard.
     */
    @Override
    public void showKeyboard(LockType lockType) {
        setKeyboardLayout(lockType);
    }

    @Override
    public void showTitleText(String title) {
        this.title.setText(title);
    }

    @Override
    public void showSubtitleText(String subtitle) {
        this.subtitle.setText(subtitle);
    }

    @Override
    public void showPasswordHint(String passwordHint) {
        passwordTextInputLayout.setHint(passwordHint);
    }

    @Override
    public void showPasswordConfirmHint(String passwordConfirmHint) {
        passwordConfirmTextInputLayout.setHint(passwordConfirmHint);
    }

    /**
     * Test hooks that replace collaborators or views; each must be called before the lifecycle
     * step that first uses the field it sets.
     */
    @VisibleForTesting
    public void setThemeHelper(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    @VisibleForTesting
    public void setActionListener(SetLockContract.UserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Returns the view bound in onCreateView, so it is null before that.
     */
    @VisibleForTesting
    public View getLockDialBackground() {
        return lockDialBackground;
    }

    @VisibleForTesting
    public void setPasswordEditText(TextInputEditText passwordEditText) {
        this.passwordTextInputEditText = passwordEditText;
    }

    @VisibleForTesting
    public TextInputEditText getPasswordEditText() {
        return passwordTextInputEditText;
    }

    @VisibleForTesting
    public void setPasswordConfirmEditText(TextInputEditText passwordConfirmEditText) {
        this.passwordConfirmTextInputEditText = passwordConfirmEditText;
    }

    @VisibleForTesting
    public TextInputEditText getPasswordConfirmEditText() {
        return passwordConfirmTextInputEditText;
    }
}
