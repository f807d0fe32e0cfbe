/*
 * Shows a lock screen over the current activity, with a blurred snapshot of the activity's content
 * behind the event image, the event name, translated labels and a password field. In onCreate it
 * builds a ShowLockPresenter with itself as the view. It then forwards password submissions and
 * menu actions to the presenter, and onResume asks the presenter for the lock properties, the
 * attempts left and fingerprint availability. The presenter answers through the View methods:
 * dismiss, showError, showFingerprintDialogOnResume, disableFingerprintAuth and showToastMessage.
 * While the fragment is started, a layout listener keeps the activity's action bar hidden, and the
 * window's soft input mode is saved on creation and restored on dismiss.
 */
package com.prirero.android.lock.event.show;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.event.data.Injection;
import com.prirero.android.lock.event.fingerprint.FingerprintContract;
import com.prirero.android.lock.event.fingerprint.FingerprintDialog;
import com.prirero.android.lock.utils.LockUtil;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.elements.gif.NoBitmapFailingLoadingListener;
import com.prirero.android.utils.BlurKit;

/**
 * Main UI fragment to display Lock screen
 */
public class ShowLockFragment extends Fragment implements ShowLockContract.View {

    /**
     * Passed to BlurKit.fastBlur as the downscale factor and the blur radius when the activity's
     * content is blurred.
     */
    private static final float BLUR_DOWNSCALE_FACTOR = 0.3f;
    private static final int BLUR_RADIUS = 25;
    // From dictionary
    private static final String LOCK_TITLE_TEXT = "event_lock.label.title";
    private static final String LOCK_SUBTITLE_TEXT = "event_lock.label.login_subtitle";
    private static final String EVENT_LIST_TEXT = "eventslist.title";
    private static final String FORGOT_PASSWORD_TEXT = "event_lock.label.forgotten_password";
    private static final String FINGERPRINT_TEXT = "event_lock.label.fingerprint";
    private static final String PASSWORD_HINT_TEXT = "event_lock.label.enter_master_password";
    // Theme
    private static final String NAVIGATION_BAR = "navigation_bar";
    /**
     * Path into the event theme's default section that gives the navigation bar color, used as a
     * plain background when blurring fails.
     */
    private static final String BACKGROUND_COLOR = "background_color";
    private FloatingActionButton okButton;
    private ImageView eventImage;
    private TextView eventName, title, subtitle;
    private TextInputEditText passwordTextInputEditText;
    private MenuItem forgotPasswordItem, fingerprintItem, eventListItem;
    private RelativeLayout bottom;
    private Toolbar toolbar;
    private View blurredBackground;
    private View mainToolbarView;
    /**
     * Kept in a field so onStop can remove the same listener instance that onStart registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener hideMainToolbarListener;
    /**
     * The most recently created fingerprint dialog; it stays null until showFingerprintDialog
     * first runs, and dismiss hides it.
     */
    private FingerprintContract.View fingerprintView;
    /**
     * The presenter that every user action and every resume query goes through.
     */
    private ShowLockContract.UserActionListener userActionListener;
    /**
     * Written only by the presenter through showFingerprintDialogOnResume, and read on each
     * onResume.
     */
    private boolean showFingerprintDialogOnResume;
    private TextInputLayout passwordTextInputLayout;
    /**
     * Window soft input mode in effect before the lock changed it; dismiss writes it back.
     */
    private int currentSoftInputMode;

    public static ShowLockFragment newInstance() {
        return new ShowLockFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets this fragment as its view, so its results arrive through the View
        // methods below.
        userActionListener = new ShowLockPresenter(
                Injection.provideLockDataRepository(),
                this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lock, container, false);

        blurredBackground = root.findViewById(R.id.blurred_view);
        toolbar = root.findViewById(R.id.header_layout);
        eventImage = root.findViewById(R.id.event_icon);
        eventName = root.findViewById(R.id.event_name);
        title = (TextView) root.findViewById(R.id.lock_title);
        subtitle = (TextView) root.findViewById(R.id.lock_description);
        passwordTextInputLayout = root.findViewById(R.id.passwordTextInputLayout);
        passwordTextInputEditText = root.findViewById(R.id.password);
        okButton = root.findViewById(R.id.ok_button);
        bottom = root.findViewById(R.id.bottom_sheet);
        // Looked up in the activity's layout, not the fragment's, so it can be null; the listener
        // add and remove steps check for that.
        mainToolbarView = getActivity().findViewById(R.id.main_toolbar);

        // initToolbar must run before initValues, because initValues sets titles on the menu item
        // fields that initToolbar fills.
        initBlurredBackground();
        initToolbar();
        initListeners();
        initValues();

        // The current mode is saved before setSoftKeyboardInputMode overwrites it, so dismiss
        // restores the mode that was active before the lock.
        saveCurrentSoftKeyboardInputMode();
        setSoftKeyboardInputMode();

        return root;
    }

    private void initBlurredBackground() {
        // Read before the try so the fallback color is ready; Color.parseColor accepts forms such
        // as "#RRGGBB".
        String navigationBar = ThemeHelper.getInstance().getEventTheme().getDefault()
                .get(NAVIGATION_BAR).get(BACKGROUND_COLOR).asText();

        // If blurring throws IllegalArgumentException, the background falls back to the flat
        // navigation bar color from the theme.
        try {
            BlurKit.init(PrireRoApplication.getInstance());
            Bitmap bluredImage = BlurKit.getInstance().fastBlur(
                    getActivity().findViewById(R.id.sync_container),
                    BLUR_RADIUS,
                    BLUR_DOWNSCALE_FACTOR);
            blurredBackground.setBackground(new BitmapDrawable(getResources(), bluredImage));
        } catch (IllegalArgumentException e) {
            blurredBackground.setBackground(new ColorDrawable(Color.parseColor(navigationBar)));
        }
    }

    private void initToolbar() {
        // The menu is cleared first so that inflating again when the view is recreated does not
        // duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.lock_menu);

        forgotPasswordItem = toolbar.getMenu().findItem(R.id.forgotten_password_menu);
        // The fingerprint item is fetched before it may be removed, so the field is still set and
        // initValues can title it even when the device lacks fingerprint support.
        fingerprintItem = toolbar.getMenu().findItem(R.id.fingerprint_menu);

        if (!DeviceHelper.isFingerprintSupported(getActivity())) {
            toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        }

        eventListItem = toolbar.getMenu().findItem(R.id.events_list_menu);

        // Every branch returns false, so no click is reported as consumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.forgotten_password_menu:
                        showForgottenPasswordDialog();
                        break;
                    case R.id.fingerprint_menu:
                        showFingerprintDialog();
                        break;
                    case R.id.events_list_menu:
                        showEventList();
                        break;
                }
                return false;
            }
        });
    }

    private void initListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text goes to the presenter as typed, with no check here; an empty field
                // sends an empty string.
                String password = passwordTextInputEditText.getText().toString();
                userActionListener.authenticateWithPassword(password);
            }
        });

        passwordTextInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Because && binds tighter than ||, either a hardware Enter key event or the IME
                // done action submits the password.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || i == EditorInfo.IME_ACTION_DONE) { // hardware enter or keyboard "done"
                    String password = passwordTextInputEditText.getText().toString();
                    userActionListener.authenticateWithPassword(password);
                }
                // Returning false leaves the editor action unhandled, so the default handling
                // still runs.
                return false;
            }
        });
    }

    private void initValues() {
        // Throws NullPointerException with this message when there is no active event, before any
        // view is filled.
        PrireRoEvent prireRoEvent = Preconditions.checkNotNull(PrireRoApplication.getInstance().getActiveEvent(),
                "PrireRoEvent cannot be NULL!");
        TrHelper trHelper = TrHelper.getInstance();

        setEventImage(LockUtil.getEventIconURI(prireRoEvent));

        eventName.setText(prireRoEvent.getEventName());
        title.setText(trHelper.find(LOCK_TITLE_TEXT));
        subtitle.setText(trHelper.find(LOCK_SUBTITLE_TEXT));
        eventListItem.setTitle(trHelper.find(EVENT_LIST_TEXT));
        forgotPasswordItem.setTitle(trHelper.find(FORGOT_PASSWORD_TEXT));
        fingerprintItem.setTitle(trHelper.find(FINGERPRINT_TEXT));
        passwordTextInputLayout.setHint(trHelper.find(PASSWORD_HINT_TEXT));
    }

    private void saveCurrentSoftKeyboardInputMode() {
        currentSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
    }

    private void setSoftKeyboardInputMode() {
        currentSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void setEventImage(String imageLoadUri) {
        // The image loads asynchronously; on success the bitmap is set on eventImage explicitly,
        // and a failure falls through to the base listener.
        ImageLoader.getInstance().displayImage(imageLoadUri, eventImage,
                new NoBitmapFailingLoadingListener() {
                    @Override
                    public void onProperLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        eventImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered here and removed in onStop, so it acts only while the
        // fragment is started.
        addHideMainToolbarListener();
        // Each dialog is closed only if a fragment with its tag is found. The first two helpers
        // use dismissAllowingStateLoss, which does not throw after state is saved; the rest use
        // dismiss.
        dismissUnwantedDialogs();
    }

    private void addHideMainToolbarListener() {
        if (mainToolbarView != null) {
            hideMainToolbarListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass, so whenever the main toolbar is visible again
                    // while the lock is shown, the action bar is hidden once more.
                    int visibility = mainToolbarView.getVisibility();
                    if (visibility == View.VISIBLE) {
                        hideToolbar();
                    }
                }
            };
            mainToolbarView.getViewTreeObserver().addOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    /**
     * Each helper casts the tagged fragment to DialogFragment, so a fragment under one of these
     * tags must be a dialog.
     */
    private void dismissUnwantedDialogs() {
        // alert dialog
        dismissAlertDialogIfPresent();
        // remove installed event dialog
        dismissRemoveInstalledEventDialogIfPresent();
        // delete note
        dismissDeleteNoteDialogIfPresent();
        // annotation editor
        dismissPdfAnnotationEditorIfPresent();
        // agenda filter dialog
        dismissAgendaDialogFilterIfPresent();
        // edit lock dialog
        dismissEditLockDialogIfPresent();
        // warning photo dialog
        dismissWarningPhotoDialogFilterIfPresent();
        // Event policy
        dismissEventPolicyDialogIfPresent();
        // ScannerBottomSheet
        dismissScannerBottomSheetIfPresent();
        // FullVideoFeedDialog
        dismissFullVideoFeedDialogIfPresent();

    }

    private void dismissAlertDialogIfPresent() {
        Fragment alertDialog = getFragmentManager().findFragmentByTag("alert_dialog");
        if (alertDialog != null) {
            ((DialogFragment) alertDialog).dismissAllowingStateLoss();
        }
    }

    private void dismissRemoveInstalledEventDialogIfPresent() {
        Fragment alertDialog = getFragmentManager().findFragmentByTag("remove_installed_event_dialog");
        if (alertDialog != null) {
            ((DialogFragment) alertDialog).dismissAllowingStateLoss();
        }
    }

    private void dismissDeleteNoteDialogIfPresent() {
        Fragment deleteNoteAlertDialog = getFragmentManager().findFragmentByTag("delete_note");
        if (deleteNoteAlertDialog != null) {
            ((DialogFragment) deleteNoteAlertDialog).dismissAllowingStateLoss();
        }
    }

    private void dismissPdfAnnotationEditorIfPresent() {
        Fragment annotationEditor = getFragmentManager().findFragmentByTag("PSPDFKit.AnnotationEditor");
        if (annotationEditor != null) {
            ((DialogFragment) annotationEditor).dismiss();
        }
    }

    private void dismissAgendaDialogFilterIfPresent() {
        Fragment agendaFilterDialogFragment = getFragmentManager().findFragmentByTag("agenda_filter_dialog");
        if (agendaFilterDialogFragment != null) {
            ((DialogFragment) agendaFilterDialogFragment).dismiss();
        }
    }

    private void dismissEditLockDialogIfPresent() {
        Fragment editLockSettingsDialog = getFragmentManager().findFragmentByTag("event_lock_settings");
        if (editLockSettingsDialog != null) {
            ((DialogFragment) editLockSettingsDialog).dismiss();
        }
    }

    private void dismissWarningPhotoDialogFilterIfPresent() {
        Fragment warningPhotoDialogFragment = getFragmentManager().findFragmentByTag("warning_photo_dialog");
        if (warningPhotoDialogFragment != null) {
            ((DialogFragment) warningPhotoDialogFragment).dismiss();
        }
    }

    /**
     * Cast to ScannerBottomSheet itself rather than DialogFragment, and its dismiss is called.
     */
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
        Fragment feedExpandedVideoDialog = getFragmentManager().findFragmentByTag("FeedExpandedVideoDialog");
        if (feedExpandedVideoDialog != null) {
            ((DialogFragment) feedExpandedVideoDialog).dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume replays the entrance animation and queries the presenter again.
        slideInBottomAndScaleUpFab();
        userActionListener.loadLockProperties();
        userActionListener.leftAttempts();
        userActionListener.fingerprintAvailable();

        // Uses the last value the presenter set; showFingerprintDialog itself does nothing if a
        // dialog is already shown.
        if (showFingerprintDialogOnResume) {
            showFingerprintDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        removeHideMainToolbarListener();
    }

    private void removeHideMainToolbarListener() {
        // The listener is null when onStart found no main toolbar, so there is nothing to remove.
        if (hideMainToolbarListener != null && mainToolbarView != null) {
            mainToolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    private void slideInBottomAndScaleUpFab() {
        // The OK button is hidden while the bottom panel slides in and is scaled up only when the
        // slide ends.
        Animation slide_in_bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.lock_slide_in_from_bottom);
        slide_in_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                okButton.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the two animations: the button's scale-up starts only after the panel has
                // finished sliding.
                scaleUpFab();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom.startAnimation(slide_in_bottom);
    }

    private void scaleUpFab() {
        Animation scale_up_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        scale_up_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button becomes visible as the scale-up begins, undoing the GONE set at the
                // start of the slide.
                okButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        okButton.startAnimation(scale_up_animation);
    }

    @Override
    public void dismiss(ViewDismissedCallback callback) {
        // When the fragment is detached and getActivity returns null, nothing happens and the
        // callback is never called.
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        if (prireRoActivity != null) {
            restoreSoftInputMode(prireRoActivity);
            hideFingerprintIfPresent();
            hideKeyboard();
            prireRoActivity.themeViews();
            // commitNow removes the fragment synchronously, so it is gone before the callback runs
            // with the activity.
            prireRoActivity.getSupportFragmentManager().beginTransaction().remove(this).commitNow();
            callback.onDismissed(prireRoActivity);
        }
    }

    private void restoreSoftInputMode(PrireRoActivity prireRoActivity) {
        prireRoActivity.getWindow().setSoftInputMode(currentSoftInputMode);
    }

    @Override
    public void showError(final String message) {
        // The error stays on the layout; nothing in this class clears it.
        passwordTextInputLayout.setErrorEnabled(true);
        passwordTextInputLayout.setError(message);
    }

    @Override
    public void showFingerprintDialogOnResume(boolean show) {
        this.showFingerprintDialogOnResume = show;
    }

    @Override
    public void disableFingerprintAuth() {
        // Removes the menu entry only, so the fingerprintItem field still refers to the removed
        // item.
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
    }

    private void hideKeyboard() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
    }

    private void hideToolbar() {
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        if (prireRoActivity != null && prireRoActivity.getSupportActionBar() != null) {
            prireRoActivity.getSupportActionBar().hide();
        }
    }

    @Override
    public void showToastMessage(final String message) {
        // Posting to the view's queue shows the toast on the UI thread even if the presenter calls
        // from another thread. If the view is already gone, the message is dropped.
        if (getView() != null) {
            getView().post(new Runnable() {

                @Override
                public void run() {
                    // Uses the application context, so the toast holds no reference to the
                    // activity.
                    Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showForgottenPasswordDialog() {
        userActionListener.forgotPassword();
    }

    private void showEventList() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        FragmentHelper.addEventListFragment(getActivity().getSupportFragmentManager(), null);
    }

    private void showFingerprintDialog() {
        // Looks for a fragment tagged fingerprint_dialog in the same child fragment manager the
        // dialog is shown in, so repeated menu taps or resumes do not stack dialogs.
        if (!isFingerprintDialogDisplayed()) {
            DeviceHelper.hideKeyboard(getActivity(), getView());

            fingerprintView = FingerprintDialog.newInstance();
            fingerprintView.show(getChildFragmentManager());
        }
    }

    private boolean isFingerprintDialogDisplayed() {
        Fragment existingFragment = getChildFragmentManager().findFragmentByTag("fingerprint_dialog");
        return existingFragment != null;
    }

    private void hideFingerprintIfPresent() {
        // Only the last created dialog is hidden, and the field is null if none was ever shown.
        if (fingerprintView != null) {
            fingerprintView.hide();
        }
    }
}
