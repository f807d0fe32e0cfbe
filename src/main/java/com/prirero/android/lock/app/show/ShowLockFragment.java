/*
 * Shows the app lock screen over a blurred snapshot of the host activity's main layout and passes
 * password entry to a ShowLockPresenter that it creates in onCreate. onCreateView finds the views,
 * loads the theme to choose the background, builds the toolbar menu, wires the listeners and
 * changes the window's soft input mode. onStart closes dialogs left open on the host and clears
 * the password field. onResume asks the presenter to load the lock data and plays the slide-in.
 * The presenter then updates the screen through the View methods, and dismiss chains a green
 * blink, a slide-out and removal of the fragment before it hands the activity to the callback.
 */
package com.prirero.android.lock.app.show;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.lock.app.data.Injection;
import com.prirero.android.lock.app.edit.EditLockDialog;
import com.prirero.android.lock.app.fingerprint.FingerprintContract;
import com.prirero.android.lock.app.fingerprint.FingerprintDialog;
import com.prirero.android.lock.app.reset.ResetLockDialog;
import com.prirero.android.utils.BlurKit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Random;

/**
 * Lock screen drawn over the hosting activity's blurred content. It must be hosted by a
 * PrireRoActivity, because dismiss casts the activity to it, and it removes itself from that
 * activity's fragment manager when unlocked.
 */
public class ShowLockFragment extends Fragment implements ShowLockContract.View {

    /**
     * Nested keys into the bundled theme: the toolbar entry of the default theme, then its
     * background colour string.
     */
    private static final String BACKGROUND_COLOR = "background_color";
    private static final String TOOL_BAR = "tool_bar";

    /**
     * rand.nextInt(MAX_RAND) - MIN_RAND gives a step count from -1 to 8, so a spin can be zero
     * steps or one step the other way.
     */
    private static final int MIN_RAND = 1;
    private static final int MAX_RAND = 10;
    /**
     * Blur radius and downscale factor passed to BlurKit.fastBlur when it snapshots the host
     * layout.
     */
    private static final int BLUR_RADIUS = 25;
    private static final float BLUR_DOWNSCALE_FACTOR = 0.3f;
    /**
     * Degrees the knob turns for each step; 10 steps make a full turn.
     */
    private static final int STEP_DEGREES = 36;

    private FrameLayout coordinator;
    private Toolbar toolbar;
    private TextView alert;
    private TextInputLayout passwordTextInputLayout;
    private TextInputEditText passwordTextInputEditText;
    private View lockDialBackground;
    private View dial;
    private View knob;
    private View top;
    private View bottom;
    private View circle;
    private View blink;

    /**
     * Angle the knob was left at by the last spin; each new rotation starts from it.
     */
    private int fromDegrees = 0;
    private MenuItem fingerprint;
    private MenuItem forgotPassword;
    private MenuItem editCode;
    /**
     * True from the start to the end of a knob spin, so keystrokes during a spin do not start
     * another one.
     */
    private boolean isSpinning;
    /**
     * Set through showFingerprintDialogOnResume and read in onResume to open the fingerprint
     * dialog.
     */
    private boolean showFingerprintDialogOnResume;
    private FingerprintContract.View fingerprintView;
    private ShowLockContract.UserActionListener userActionListener;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private ThemeHelper themeHelper = ThemeHelper.getInstance();
    /**
     * Host window's soft input mode saved before the lock changes it, restored in dismiss.
     */
    private int currentSoftInputMode;
    /**
     * Toolbar background colour from the theme, used as a plain background when blurring fails.
     */
    private String navigationBarColor;

    @NonNull
    public static ShowLockFragment newInstance() {
        return new ShowLockFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only builds the real presenter when none has been injected, so a listener set through
        // setActionListener before onCreate is kept.
        if (userActionListener == null) {
            userActionListener = new ShowLockPresenter(Injection.provideLockDataRepository(),
                    Injection.provideDocumentRepository(), this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_lock, container, false);

        coordinator = root.findViewById(R.id.coordinator);
        toolbar = root.findViewById(R.id.header_layout);
        alert = root.findViewById(R.id.alert);
        passwordTextInputLayout = root.findViewById(R.id.passwordTextInputLayout);
        passwordTextInputEditText = root.findViewById(R.id.password);
        lockDialBackground = root.findViewById(R.id.dialBackground);
        dial = root.findViewById(R.id.dial);
        knob = root.findViewById(R.id.knob);
        top = root.findViewById(R.id.top);
        bottom = root.findViewById(R.id.bottom);
        circle = root.findViewById(R.id.lockCircle);
        blink = root.findViewById(R.id.blink);

        // The theme is read on the main thread; the colour is stored before initBlurredBackground
        // runs because the fallback path there parses it.
        themeHelper.getBundledTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> {
                    navigationBarColor = theme.getDefault().get(TOOL_BAR).get(BACKGROUND_COLOR).asText();
                    initBlurredBackground();
                });

        initToolbar();
        initListeners();
        setLockCircleImages();
        // Must run before setSoftKeyboardInputMode, otherwise the saved mode would be the lock's
        // own mode and dismiss would not restore the host's.
        saveCurrentSoftKeyboardInputMode();
        setSoftKeyboardInputMode();

        return root;
    }

    private void initBlurredBackground() {
        // Blurs the host's main_layout view, which must exist in the activity; an
        // IllegalArgumentException from the blur falls back to the theme colour.
        try {
            BlurKit.init(PrireRoApplication.getInstance());
            Bitmap completeLayoutBitmap = BlurKit.getInstance().fastBlur(getActivity().findViewById(R.id.main_layout),
                    BLUR_RADIUS, BLUR_DOWNSCALE_FACTOR);

            coordinator.setBackground(new BitmapDrawable(getResources(), completeLayoutBitmap));
        } catch (IllegalArgumentException e) {
            coordinator.setBackground(new ColorDrawable(Color.parseColor(navigationBarColor)));
        }
    }

    /**
     * Decodes the dial and knob images and wraps them as circular drawables so both render as
     * round discs.
     */
    private void setLockCircleImages() {
        Bitmap dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial);
        RoundedBitmapDrawable dialBitmapDrawable = RoundedBitmapDrawableFactory.create(
                getResources(), dialBitmap);
        dialBitmapDrawable.setCircular(true);

        dial.setBackgroundDrawable(dialBitmapDrawable);

        Bitmap knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob);
        RoundedBitmapDrawable knowdBitmapDrawable = RoundedBitmapDrawableFactory.create(
                getResources(), knobBitmap);
        knowdBitmapDrawable.setCircular(true);

        knob.setBackgroundDrawable(knowdBitmapDrawable);
    }

    private void initToolbar() {
        // Clears the menu first so that repeated view creation does not stack duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.app_lock_menu);

        // Item references are taken before the fingerprint item may be removed, so
        // showFingerprintText still has an item to retitle.
        editCode = toolbar.getMenu().findItem(R.id.edit_menu);
        forgotPassword = toolbar.getMenu().findItem(R.id.forgotten_password_menu);
        fingerprint = toolbar.getMenu().findItem(R.id.fingerprint_menu);

        // Devices without fingerprint hardware never show the fingerprint action.
        if (!DeviceHelper.isFingerprintSupported(getActivity())) {
            toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit_menu:
                        showEditDialog();
                        break;
                    case R.id.fingerprint_menu:
                        showFingerprintDialog();
                        break;
                    case R.id.forgotten_password_menu:
                        showForgottenPasswordDialog();
                        break;
                    default:
                        break;
                }
                // Returns false for every item, so the click is also left to any other handling.
                return false;
            }
        });
    }

    private void initListeners() {
        // Tapping the dial submits whatever is currently typed; disableTouchListener removes this
        // path.
        lockDialBackground.setOnClickListener(v -> {
            String password = passwordTextInputEditText.getText().toString();
            userActionListener.authenticateWithPassword(password);
        });

        passwordTextInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Submits on a hardware Enter key event or the IME Done action; returning false lets
            // the editor continue its default handling.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                String password = passwordTextInputEditText.getText().toString();
                userActionListener.authenticateWithPassword(password);
            }
            return false;
        });

        passwordTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change, including the clear in onStart, tries to spin the knob.
                spinCircle();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void saveCurrentSoftKeyboardInputMode() {
        currentSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
    }

    private void setSoftKeyboardInputMode() {
        // Keeps the keyboard hidden and pans instead of resizing the layout while the lock is
        // shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Focus goes to the container, not the password field, which helps keep the keyboard from
        // opening on start.
        requestFocus();
        // Host dialogs are closed so they do not sit above the lock screen.
        dismissUnwantedDialogs();
        // A password typed before the screen left the foreground is not kept.
        clearPasswordField();
    }

    private void requestFocus() {
        coordinator.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The presenter loads the texts, user document and fingerprint state each time the screen
        // resumes.
        userActionListener.loadLockProperties();
        userActionListener.loadUserDocument();
        userActionListener.fingerprintAvailable();

        // The flag holds the last value given to showFingerprintDialogOnResume.
        if (showFingerprintDialogOnResume) {
            showFingerprintDialog();
        }

        slideInTopWithBottom();
        dismissSoftKeyboard();
    }

    /**
     * The circle and bottom slide-ins start when the top animation starts, so all three parts move
     * together.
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
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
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
     * Example: if nextInt returns 3, randomNumber is 2, and with fromDegrees 0 and a true coin
     * toss toDegrees becomes 72, a 500 ms turn about the knob's centre.
     */
    private void spinCircle() {
        if (!isSpinning) {
            Random rand = new Random();

            int toDegrees;
            // Result lies in -1..8, so a spin may move by zero or reverse direction by one step.
            int randomNumber = rand.nextInt(MAX_RAND) - MIN_RAND;
            if (rand.nextBoolean()) {
                toDegrees = fromDegrees + (randomNumber * STEP_DEGREES);
            } else {
                toDegrees = fromDegrees - (randomNumber * STEP_DEGREES);
            }

            Animation anim = new RotateAnimation(
                    fromDegrees, toDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            // Fill-after keeps the knob at toDegrees after the animation ends, matching the
            // fromDegrees stored below.
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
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

                }
            });

            // Stored before the animation runs so the next spin starts from the angle this one
            // ends at.
            fromDegrees = toDegrees;
            knob.startAnimation(anim);
        }
    }

    @Override
    public void dismiss(ShowLockContract.View.ViewDismissedCallback callback) {
        // The activity is captured now because the animations finish later, when the fragment may
        // already be detached.
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();

        blinkGreenOneTime(new AnimationEndedCallback() {
            @Override
            public void onAnimationEnd() {
                slideOutTopWithBottom(new AnimationEndedCallback() {
                    @Override
                    public void onAnimationEnd() {
                        // If the activity is gone, the teardown and the callback are skipped.
                        if (prireRoActivity != null) {
                            // Order matters: the host's input mode is restored, the fingerprint
                            // dialog is hidden and the keyboard is closed before the fragment is
                            // removed, and the callback only runs after commitNow has taken the
                            // fragment out.
                            restoreSoftInputMode(prireRoActivity);
                            hideFingerprintIfPresent();
                            hideKeyboard();

                            prireRoActivity.themeViews();
                            prireRoActivity.getSupportFragmentManager().beginTransaction()
                                    .remove(ShowLockFragment.this).commitNow();
                            callback.onDismissed(prireRoActivity);
                        }
                    }
                });
            }
        });
    }

    private void restoreSoftInputMode(PrireRoActivity prireRoActivity) {
        prireRoActivity.getWindow().setSoftInputMode(currentSoftInputMode);
    }

    /**
     * Shows the green circle on the blink view and calls the callback once the blink animation
     * ends, hiding the view again.
     */
    private void blinkGreenOneTime(AnimationEndedCallback animationEndedCallback) {
        blink.setBackground(getResources().getDrawable(R.drawable.circle_green));
        blink.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_green);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blink.setVisibility(View.GONE);
                animationEndedCallback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        blink.startAnimation(anim);
    }

    /**
     * The circle and bottom slide-outs start with the top one; when the top one ends, all three
     * parts are hidden before the callback runs.
     */
    private void slideOutTopWithBottom(ShowLockContract.View.AnimationEndedCallback animationEndedCallback) {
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

                animationEndedCallback.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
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
     * Shows the message under the password field and flashes the blink view with the red
     * animation.
     */
    @Override
    public void showError(String errorMessage) {
        passwordTextInputLayout.setErrorEnabled(true);
        passwordTextInputLayout.setError(errorMessage);

        blinkRedThreeTimes();
    }

    @Override
    public void clearError() {
        passwordTextInputLayout.setErrorEnabled(false);
        // Turns the error area off and clears its text so no old message remains.
        passwordTextInputLayout.setError("");
    }

    /**
     * Uses whatever background the blink view already has and hides it again when the animation
     * ends.
     */
    private void blinkRedThreeTimes() {
        blink.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(prireRoApplication, R.anim.blink_red);
        anim.setAnimationListener(new Animation.AnimationListener() {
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

        blink.startAnimation(anim);
    }

    @Override
    public void showFingerprintDialogOnResume(boolean fingerprint) {
        showFingerprintDialogOnResume = fingerprint;
    }

    @Override
    public void disableFingerprintAuth() {
        // Removing an item that is not in the menu has no effect, so this is harmless when the
        // device lacks fingerprint support.
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
    }

    @Override
    public void disableRecoverPassword() {
        toolbar.getMenu().removeItem(R.id.forgotten_password_menu);
    }

    private void hideKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void showToastMessage(final String message) {
        if (getView() != null) {
            // Posting to the view runs the toast on the UI thread; with no view attached, the
            // message is dropped.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            PrireRoApplication.getInstance().getApplicationContext(),
                            message,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    @Override
    public void showAlertText(String alertText) {
        alert.setVisibility(View.VISIBLE);
        alert.setText(alertText);
    }

    @Override
    public void showForgotPasswordText(String forgotText) {
        // Updates the item reference kept in initToolbar, even if the item has since been removed
        // from the menu.
        forgotPassword.setTitle(forgotText);
    }

    @Override
    public void showFingerprintText(String fingerprintText) {
        fingerprint.setTitle(fingerprintText);
    }

    @Override
    public void showPasswordHint(String hint) {
        passwordTextInputLayout.setHint(hint);
    }

    @Override
    public void showEditCodeText(String editCodeText) {
        editCode.setTitle(editCodeText);
    }

    @Override
    public void hidePasswordField() {
        passwordTextInputLayout.setVisibility(View.GONE);
    }

    @Override
    public void disableTouchListener() {
        // Only removes the dial tap; the keyboard Enter or Done path still submits the password.
        lockDialBackground.setOnClickListener(null);
    }

    @Override
    public void setToolbarMenuResetMode() {
        // Leaves only the forgotten password action in the menu.
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        toolbar.getMenu().removeItem(R.id.edit_menu);
    }

    private void showForgottenPasswordDialog() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        ResetLockDialog resetLockDialog = ResetLockDialog.newInstance();
        // Shown in the child fragment manager, so it is tied to this fragment rather than to the
        // host.
        resetLockDialog.show(getChildFragmentManager(), "app_lock_forgotten_dialog");
    }

    private void showFingerprintDialog() {
        // Guards against opening a second fingerprint dialog when onResume and the menu both ask
        // for one.
        if (!isFingerprintDialogDisplayed()) {
            DeviceHelper.hideKeyboard(getActivity(), getView());
            // The reference is kept so dismiss can hide the dialog through
            // hideFingerprintIfPresent.
            fingerprintView = FingerprintDialog.newInstance();
            fingerprintView.show(getChildFragmentManager());
        }
    }

    private boolean isFingerprintDialogDisplayed() {
        // Only works if the fingerprint dialog registers in the child fragment manager under the
        // tag fingerprint_dialog.
        return getChildFragmentManager().findFragmentByTag("fingerprint_dialog") != null;
    }

    private void hideFingerprintIfPresent() {
        if (fingerprintView != null) {
            fingerprintView.hide();
        }
    }

    private void showEditDialog() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        EditLockDialog editLockDialog = EditLockDialog.newInstance();
        // Each close of the edit dialog is reported to the presenter so it can react to changed
        // settings.
        editLockDialog.setOnDismissListener(dialog -> userActionListener.dialogDismissed());
        editLockDialog.show(getChildFragmentManager(), "app_lock_settings");
    }

    /**
     * Looks these tags up in the host's fragment manager, not the child one, since those dialogs
     * belong to the host screens.
     */
    private void dismissUnwantedDialogs() {
        dismissAlertDialogIfPresent();
        dismissRemoveInstalledEventDialogIfPresent();
        dismissDeleteNoteDialogIfPresent();
        dismissPdfAnnotationEditorIfPresent();
        dismissAgendaDialogFilterIfPresent();
        dismissWarningPhotoDialogFilterIfPresent();
        dismissEventPolicyDialogIfPresent();
        dismissScannerBottomSheetIfPresent();
        dismissFullVideoFeedDialogIfPresent();
    }

    private void dismissAlertDialogIfPresent() {
        Fragment dialogFragment = getFragmentManager().findFragmentByTag("alert_dialog");
        if (dialogFragment != null) {
            ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
        }
    }

    private void dismissRemoveInstalledEventDialogIfPresent() {
        Fragment dialogFragment = getFragmentManager().findFragmentByTag("remove_installed_event_dialog");
        if (dialogFragment != null) {
            ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
        }
    }

    private void dismissDeleteNoteDialogIfPresent() {
        Fragment dialogFragment = getFragmentManager().findFragmentByTag("delete_note");
        if (dialogFragment != null) {
            ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
        }
    }

    private void dismissPdfAnnotationEditorIfPresent() {
        // Found fragments are cast to DialogFragment, so anything stored under these tags must be
        // a dialog fragment.
        Fragment annotationEditor = getFragmentManager().findFragmentByTag("PSPDFKit.AnnotationEditor");
        if (annotationEditor != null) {
            ((DialogFragment) annotationEditor).dismiss();
        }
    }

    private void dismissAgendaDialogFilterIfPresent() {
        Fragment agendaDialogFilter = getFragmentManager().findFragmentByTag("agenda_filter_dialog");
        if (agendaDialogFilter != null) {
            ((DialogFragment) agendaDialogFilter).dismiss();
        }
    }

    private void dismissWarningPhotoDialogFilterIfPresent() {
        Fragment warningPhotoDialog = getFragmentManager().findFragmentByTag("warning_photo_dialog");
        if (warningPhotoDialog != null) {
            ((DialogFragment) warningPhotoDialog).dismiss();
        }
    }

    private void dismissScannerBottomSheetIfPresent() {
        ScannerBottomSheet scannerBottomSheet =
                (ScannerBottomSheet) getFragmentManager().findFragmentByTag("ScannerDialogBottomSheet");
        if (scannerBottomSheet != null) {
            scannerBottomSheet.dismiss();
        }
    }

    private void dismissEventPolicyDialogIfPresent() {
        Fragment eventPolicyDialog = getFragmentManager().findFragmentByTag("event_policy_dialog");
        if (eventPolicyDialog != null) {
            ((DialogFragment) eventPolicyDialog).dismiss();
        }
    }

    private void dismissFullVideoFeedDialogIfPresent() {
        Fragment feedExpandedVideo = getFragmentManager().findFragmentByTag("FeedExpandedVideoDialog");
        if (feedExpandedVideo != null) {
            ((DialogFragment) feedExpandedVideo).dismiss();
        }
    }

    private void clearPasswordField() {
        // Setting the text also fires onTextChanged, which spins the knob.
        passwordTextInputEditText.setText("");
    }

    private void dismissSoftKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    /**
     * Replaces the theme source before onCreateView subscribes to it.
     */
    @VisibleForTesting
    public void setThemeHelper(ThemeHelper themeHelper) {
        this.themeHelper = themeHelper;
    }

    @VisibleForTesting
    public void setActionListener(ShowLockContract.UserActionListener userActionListener) {
        this.userActionListener = userActionListener;
    }

    @VisibleForTesting
    public View getLockDialBackground() {
        return lockDialBackground;
    }

    @VisibleForTesting
    public void setPasswordEditText(TextInputEditText passwordTextInputEditText) {
        this.passwordTextInputEditText = passwordTextInputEditText;
    }

    @VisibleForTesting
    public TextInputEditText getPasswordEditText() {
        return passwordTextInputEditText;
    }
}
