/*
 * Screen on which the user picks and confirms a lock code for the active event. onCreate builds a
 * SetLockPresenter and reads lock settings from the repository, and onCreateView wires the views,
 * blurs the activity content behind the sheet, prepares the toolbar menu, fills the translated
 * texts and sets the keyboard type. The OK button and the keyboard Done/Enter action both pass the
 * two field texts to the presenter, which calls back into this view through showError,
 * clearErrors, showToastMessage and dismiss. From onStart to onStop a layout listener hides the
 * activity's action bar whenever the main toolbar is visible, and onResume slides in the bottom
 * sheet before scaling up the button.
 */
package com.prirero.android.lock.event.set;

import static com.google.common.base.Preconditions.checkNotNull;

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
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.lock.event.data.Injection;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.utils.LockUtil;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.elements.gif.NoBitmapFailingLoadingListener;
import com.prirero.android.utils.BlurKit;

public class SetLockFragment extends Fragment implements SetLockContract.View {

    /**
     * Passed to BlurKit.fastBlur together with BLUR_RADIUS when the background snapshot is
     * blurred.
     */
    private static final float BLUR_DOWNSCALE_FACTOR = 0.3f;
    private static final int BLUR_RADIUS = 25;

    /**
     * Keys followed in the event theme, navigation_bar then background_color, to get the fallback
     * background color used when blurring fails.
     */
    private static final String BACKGROUND_COLOR = "background_color";
    private static final String NAVIGATION_BAR = "navigation_bar";

    /**
     * Translation keys resolved through TrHelper.find in initValues for the menu title and the two
     * field hints.
     */
    private static final String EVENT_LIST_TEXT = "eventslist.title";

    private static final String PASSWORD_HINT_TEXT = "event_lock.label.password";
    private static final String PASSWORD_CONFIRM_HINT_TEXT = "event_lock.label.password_confirm";

    private RelativeLayout bottom;
    private TextView eventName;
    private TextView title;
    private TextView subtitle;

    private TextInputLayout passwordTextInputLayout;
    private TextInputLayout passwordConfirmTextInputLayout;
    private TextInputEditText passwordTextInputEditText;
    private TextInputEditText passwordConfirmTextInputEditText;

    private Toolbar toolbar;
    private ImageView eventImage;
    private View blurredBackground;
    private FloatingActionButton okButton;
    /**
     * Looked up in initToolbar and given its title in initValues, so initToolbar has to run first.
     */
    private MenuItem eventListItem;
    /**
     * Read once in onCreate; initValues fails fast with a NullPointerException if it is still
     * null.
     */
    private LockProperties lockProperties;
    /**
     * Belongs to the activity layout, not the fragment, and may be null if the activity has no
     * such view; both listener methods check for that.
     */
    private View mainToolbarView;
    /**
     * Created in each onStart and removed in onStop, so only one listener is registered while the
     * fragment is started.
     */
    private ViewTreeObserver.OnGlobalLayoutListener hideMainToolbarListener;

    /**
     * Presenter that receives save requests; created in onCreate with this fragment as its view.
     */
    private SetLockContract.UserActionListener actionListener;

    public static SetLockFragment newInstance() {
        return new SetLockFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Settings are taken right after refreshData; the presenter reads them again from the
        // repository on every save, so validation uses the repository's current values.
        super.onCreate(savedInstanceState);
        LockDataRepository lockDataRepository = Injection.provideLockDataRepository();
        actionListener = new SetLockPresenter(lockDataRepository, this);
        lockDataRepository.refreshData();
        lockProperties = lockDataRepository.getSettings();
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_lock_new, container, false);
        blurredBackground = root.findViewById(R.id.blurred_view);
        toolbar = root.findViewById(R.id.header_layout);
        eventImage = root.findViewById(R.id.event_icon);
        eventName = root.findViewById(R.id.event_name);

        title = root.findViewById(R.id.lock_title);
        subtitle = root.findViewById(R.id.lock_description);
        passwordTextInputLayout = root.findViewById(R.id.passwordTextInputLayout);
        passwordConfirmTextInputLayout = root.findViewById(R.id.passwordConfirmTextInputLayout);
        passwordTextInputEditText = root.findViewById(R.id.password);
        passwordConfirmTextInputEditText = root.findViewById(R.id.password_confirm);

        okButton = root.findViewById(R.id.ok_button);
        bottom = root.findViewById(R.id.bottom_sheet);
        mainToolbarView = getActivity().findViewById(R.id.main_toolbar);

        // Order matters: initToolbar must come before initValues, which sets the title of the menu
        // item found there, and initValues relies on lockProperties from onCreate.
        initBlurredBackground();
        initToolbar();
        initListeners();
        initValues();
        setSoftKeyboardInputMode();

        return root;
    }

    private void initBlurredBackground() {
        String navigationBarColor;
        // Read before the try block so the catch branch has a color ready without touching the
        // theme again.
        navigationBarColor = ThemeHelper
                .getInstance()
                .getEventTheme()
                .getDefault()
                .get(NAVIGATION_BAR)
                .get(BACKGROUND_COLOR)
                .asText();
        try {
            // Blurs the activity's sync_container, the content behind this sheet, and uses the
            // resulting bitmap as the sheet background.
            BlurKit.init(PrireRoApplication.getInstance());
            Bitmap result =
                    BlurKit.getInstance().fastBlur(
                            getActivity().findViewById(R.id.sync_container),
                            BLUR_RADIUS,
                            BLUR_DOWNSCALE_FACTOR);
            blurredBackground.setBackground(new BitmapDrawable(getResources(), result));
        } catch (IllegalArgumentException e) {
            blurredBackground.setBackground(new ColorDrawable(Color.parseColor(navigationBarColor)));
        }
    }

    private void initToolbar() {
        // The menu is cleared before inflating so a second onCreateView does not add duplicate
        // items; then the forgotten-password and fingerprint entries of the shared lock menu are
        // removed, leaving the event list entry.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.lock_menu);
        toolbar.getMenu().removeItem(R.id.forgotten_password_menu);
        toolbar.getMenu().removeItem(R.id.fingerprint_menu);
        eventListItem = toolbar.getMenu().findItem(R.id.events_list_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.events_list_menu:
                        showEventList();
                        break;
                    default:
                        break;
                }
                // Returning false reports the click as not consumed, for every item including the
                // event list.
                return false;
            }
        });
    }

    /**
     * Both triggers read the current text of both fields and hand them to the presenter unchanged;
     * all validation happens there.
     */
    private void initListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordTextInputEditText.getText().toString();
                String passwordConfirm = passwordConfirmTextInputEditText.getText().toString();
                actionListener.savePassword(password, passwordConfirm);
            }
        });

        passwordConfirmTextInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a hardware Enter key event (event is null for plain IME actions) or the
                // IME Done action; other actions are ignored.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String password = passwordTextInputEditText.getText().toString();
                    String passwordConfirm = passwordConfirmTextInputEditText.getText().toString();
                    actionListener.savePassword(password, passwordConfirm);
                }
                // Returning false lets the keyboard carry on with its default handling of the
                // action.
                return false;
            }
        });
    }

    /**
     * Resize mode lets the window shrink around the keyboard so the fields stay reachable, and
     * always-hidden keeps the keyboard closed when the window gains focus.
     */
    private void setSoftKeyboardInputMode() {
        getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initValues() {
        // Preconditions: settings from onCreate and an active event must exist, otherwise
        // checkNotNull throws with these messages.
        checkNotNull(lockProperties, "lockProperties are NULL!");
        PrireRoEvent prireRoEvent =
                checkNotNull(PrireRoApplication.getInstance().getActiveEvent(), "PrireRoEvent cannot be NULL!");

        TrHelper trHelper = TrHelper.getInstance();
        // Starts an asynchronous image load; the remaining texts are set without waiting for it.
        setEventImage(LockUtil.getEventIconURI(prireRoEvent));
        eventName.setText(prireRoEvent.getEventName());
        title.setText(trHelper.find(lockProperties.getLockTitle()));
        subtitle.setText(trHelper.find(lockProperties.getLockSubtitle()));
        // The lock type string from the settings decides whether both fields show a numeric or a
        // text keyboard.
        setKeyboardLayout(LockType.fromString(lockProperties.getLockType()));
        eventListItem.setTitle(trHelper.find(EVENT_LIST_TEXT));
        passwordTextInputLayout.setHint(trHelper.find(PASSWORD_HINT_TEXT));
        passwordConfirmTextInputLayout.setHint(trHelper.find(PASSWORD_CONFIRM_HINT_TEXT));
    }

    /**
     * ImageLoader loads the URI into eventImage; on success the listener sets the bitmap
     * explicitly, and on failure it defers to the base listener's handling.
     */
    private void setEventImage(String iconName) {
        ImageLoader
                .getInstance()
                .displayImage(iconName, eventImage, new NoBitmapFailingLoadingListener() {

                    @Override
                    public void onProperLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        eventImage.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
    }

    /**
     * PIN gives both fields a number-only keyboard and PASSWORD a text password keyboard; any
     * other type falls back to the PASSWORD setup. The transformation method masks the typed
     * characters in every branch, including the numeric one.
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
                passwordTextInputEditText.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            default:
                passwordTextInputEditText.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordConfirmTextInputEditText.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordConfirmTextInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the action bar is only forced hidden while this
        // fragment is started.
        addHideMainToolbarListener();
    }

    /**
     * The listener runs on every global layout pass of the main toolbar's view tree; each time it
     * finds the toolbar visible it hides the activity's support action bar again, so the bar
     * cannot come back while this screen is shown.
     */
    private void addHideMainToolbarListener() {
        if (mainToolbarView != null) {
            hideMainToolbarListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int visibility = mainToolbarView.getVisibility();
                    if (visibility == View.VISIBLE) {
                        hideToolbar();
                    }
                }
            };
            mainToolbarView.getViewTreeObserver().addOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entrance animation runs on every resume, not only the first.
        slideInBottomAndScaleUpFab();
    }

    /**
     * The OK button is hidden when the slide starts and only reappears through scaleUpFab once the
     * bottom sheet has arrived.
     */
    private void slideInBottomAndScaleUpFab() {
        Animation slideInFromBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.lock_slide_in_from_bottom);
        slideInFromBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                okButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleUpFab();
            }
        });
        bottom.startAnimation(slideInFromBottom);
    }

    @Override
    public void onStop() {
        super.onStop();
        removeHideMainToolbarListener();
    }

    /**
     * The listener is null if onStart never registered one, which happens when there is no main
     * toolbar.
     */
    private void removeHideMainToolbarListener() {
        if ((hideMainToolbarListener != null) && (mainToolbarView != null)) {
            mainToolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    private void hideToolbar() {
        // Assumes the host is a PrireRoActivity; any other activity type makes this cast throw
        // ClassCastException.
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        if (prireRoActivity.getSupportActionBar() != null) {
            prireRoActivity.getSupportActionBar().hide();
        }
    }

    /**
     * The button is made visible when the scale animation starts, undoing the GONE set by the
     * slide animation.
     */
    private void scaleUpFab() {
        Animation scaleUp = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                okButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        okButton.startAnimation(scaleUp);
    }

    @Override
    public void dismiss(@NonNull final SetLockContract.View.ViewDismissedCallback callback) {
        // When the fragment is no longer attached, getActivity returns null, and nothing happens:
        // the fragment stays and the callback is not called.
        PrireRoActivity prireRoActivity = (PrireRoActivity) super.getActivity();
        if (prireRoActivity != null) {
            // The keyboard is hidden while the fragment's view still exists, before the activity
            // is re-themed and the fragment removed.
            hideKeyboard();
            prireRoActivity.themeViews();
            // commitNow removes the fragment synchronously, so it is already gone when the
            // callback runs.
            prireRoActivity.getSupportFragmentManager().beginTransaction().remove(this).commitNow();
            callback.onDismissed(prireRoActivity);
        }
    }

    @Override
    public void showError(@NonNull LockFieldType lockFieldType, @NonNull String message) {
        // Each call turns on one field's error slot; types other than PASSWORD and
        // CONFIRM_PASSWORD are ignored.
        switch (lockFieldType) {
            case PASSWORD:
                passwordTextInputLayout.setErrorEnabled(true);
                passwordTextInputLayout.setError(message);
                break;
            case CONFIRM_PASSWORD:
                passwordConfirmTextInputLayout.setErrorEnabled(true);
                passwordConfirmTextInputLayout.setError(message);
                break;
            default:
                break;
        }
    }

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

    /**
     * Opens the event list fragment on top of this screen through FragmentHelper, passing null as
     * its second argument, after hiding the keyboard.
     */
    private void showEventList() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        FragmentHelper.addEventListFragment(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
