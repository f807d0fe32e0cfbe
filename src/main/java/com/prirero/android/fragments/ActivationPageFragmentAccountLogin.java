/*
 * Runs the account step of the activation flow, where one field accepts either an email address or
 * an activation code. Focusing that field expands the page through the layout-animation callbacks,
 * which attach the policy view and the next button. Once all policies are accepted, a valid email
 * goes to the directory service's account/exists endpoint. The answer reveals a password field
 * plus either forgot-password and resend links for signing in, or a confirmation field for signing
 * up. Input that is not an email is matched against events stored in MeDoc and then handed to
 * SyncFragment. Field text is kept in static strings so it survives view recreation.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.PasswordCheckerHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.ResendEmailActivationTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

/**
 * Fields such as type, mApp, mThemeHelper, prireRoPolicyLayout and isLayoutExpanded are not
 * declared here and so come from ActivationPageFragment, as do the policy and expand/collapse
 * helpers used below.
 */
public class ActivationPageFragmentAccountLogin extends ActivationPageFragment implements ActivationPageFragment.ActivationLayoutAnimation,
                                                                                          ActivationPageFragment.PrireRoPoliciesCallback {
  /**
   * Margins are in dp and are converted with ScreenUtils.pxFromDp at each use; the 32 dp top
   * margin applies only to the next button, while the policy view uses a literal 16 dp top.
   */
  protected static final int NEXT_BUTTON_TOP_MARGIN_DP = 32;
  protected static final int NEXT_BUTTON_RIGHT_MARGIN_DP = 16;
  protected static final int NEXT_BUTTON_BOTTOM_MARGIN_DP = 16;
  protected static final int NEXT_BUTTON_LEFT_MARGIN_DP = 16;

  /**
   * Static so the typed text outlives the view and the fragment instance: onDestroyView writes
   * these and onCreateView puts them back into the fields.
   */
  private static String loginString;
  private static String passwordString;
  private static String confirmPasswordString;
  private TrHelper trHelper = TrHelper.getInstance();
  private ConstraintLayout pageLayout;
  private ImageView accountLogoImageView;
  private TextView descriptionTextView;
  private TextInputLayout loginTextInputLayout;
  private TextView forgotPasswordTextView;
  private TextView resendActivationEmailTextView;
  private TextInputLayout password;
  private TextInputLayout passwordConfirm;
  /**
   * Set only by validateLoginConditions once the input matches the email pattern; the exists,
   * sign-in, sign-up, reset and resend requests all send this value.
   */
  private String email;
  /**
   * Kept so cancelPendingTasks can stop a running account check when the user backs out.
   */
  private SimpleTask checkAccountTask;
  /**
   * Written by the account-check background work and read in its onSuccess, the password watcher
   * and validatePasswordConditions; it stays false until a check completes, which selects the
   * sign-up path.
   */
  private boolean accountExists;
  private TextView loginTitleTextView;
  private Button nextButton;
  private RelativeLayout relativeContainer;
  /**
   * Blocks a second sign-in request while one is in flight; it is reset on an error response or a
   * failed task, but stays set after a successful sign-in.
   */
  private boolean signInRequestSend;

  /**
   * Built lazily by checkPassword and reset in onDestroyView, so the next view builds a checker
   * for its own password layout.
   */
  private static PasswordCheckerHelper passwordCheckerHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Passes this fragment, which implements PrireRoPoliciesCallback, so onPoliciesReady can
    // attach the policy view when the requirements arrive.
    downloadLegalRequirements(this);
  }

  @Override
  public void onStart() {
    super.onStart();
    registerBackPressedListener();
  }

  /**
   * Returns true when the press was consumed. An expanded, visible page is reset to its collapsed
   * email-only state and consumes the press; otherwise false leaves the press to the caller.
   */
  @Override
  public boolean onBackPressed() {
    boolean backPressHandled = true;
    // Cancelling comes first because the account-check onSuccess checks isCancelled; without it, a
    // late result could reveal the password fields after the page collapses.
    cancelPendingTasks();
    if (isLayoutExpanded && isCurrentFragmentVisible()) {
      // The login field is disabled once an account check succeeds, so it must be re-enabled
      // before the user can type a new address.
      loginTextInputLayout.setEnabled(true);
      clearFields();
      clearFieldsFocus();
      hideFields();
      collapseLayoutWithAnimation(pageLayout, this);
    } else {
      backPressHandled = false;
    }
    return backPressHandled;
  }

  private void cancelPendingTasks() {
    if (checkAccountTask != null) {
      checkAccountTask.cancel(true);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    pageLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_activation_page_account_login, null);
    accountLogoImageView = pageLayout.findViewById(R.id.accountLogo);
    descriptionTextView = pageLayout.findViewById(R.id.description);
    loginTextInputLayout = pageLayout.findViewById(R.id.login);
    // Hints and labels come from the activation type's texts passed through
    // ActivationHelper.translateBranding, not from layout resources.
    loginTextInputLayout.setHint(ActivationHelper.translateBranding(type.emailLabel));
    password = (TextInputLayout) pageLayout.findViewById(R.id.password);
    password.setHint(ActivationHelper.translateBranding(type.passwordLabel));
    passwordConfirm = pageLayout.findViewById(R.id.passwordConfirm);
    passwordConfirm.setHint(ActivationHelper.translateBranding(type.confirmPasswordLabel));
    forgotPasswordTextView = pageLayout.findViewById(R.id.forgot_password);
    forgotPasswordTextView.setText(ActivationHelper.translateBranding(type.forgottenPasswordLabel));
    resendActivationEmailTextView = pageLayout.findViewById(R.id.resendMail);
    resendActivationEmailTextView.setText(ActivationHelper.translateBranding(type.resendActivationLabel));
    loginTitleTextView = pageLayout.findViewById(R.id.title);
    loginTitleTextView.setText(ActivationHelper.translateBranding(type.title));
    TextView loginDescriptionTextView = pageLayout.findViewById(R.id.text);
    loginDescriptionTextView.setText(ActivationHelper.translateBranding(type.emailDescription));
    nextButton = pageLayout.findViewById(R.id.nextButton);
    nextButton.setText(trHelper.findBundled("login.legal_requirements.next"));
    relativeContainer = pageLayout.findViewById(R.id.relativeContainer);

    mThemeHelper.setBackgroundImage("account_logo.png", accountLogoImageView);

    // Saved text is restored before initListeners runs, so filling the password field here does
    // not trigger the strength check.
    loadLoginFieldsData();
    // Clearing focus before the focus listener exists keeps the page from starting in the expanded
    // state.
    clearFieldsFocus();
    initListeners();
    return pageLayout;
  }

  private void loadLoginFieldsData() {
    loginTextInputLayout.getEditText().setText(loginString);
    password.getEditText().setText(passwordString);
    passwordConfirm.getEditText().setText(confirmPasswordString);
  }

  /**
   * Places the policy view below the password field with 16 dp margins on every side.
   * prireRoPolicyLayout must already exist, so both callers run createPrireRoPolicyViewIfNecessary
   * first.
   */
  private void addPrireRoPolicyView() {
    if (hasPrireRoPolicies()) {
      RelativeLayout.LayoutParams relativeLayoutParams =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.password);
      relativeLayoutParams.setMargins(ScreenUtils.pxFromDp(mApp, NEXT_BUTTON_LEFT_MARGIN_DP),
          ScreenUtils.pxFromDp(mApp, 16),
          ScreenUtils.pxFromDp(mApp, NEXT_BUTTON_RIGHT_MARGIN_DP),
          ScreenUtils.pxFromDp(mApp, NEXT_BUTTON_BOTTOM_MARGIN_DP));

      prireRoPolicyLayout.setLayoutParams(relativeLayoutParams);
      relativeContainer.addView(prireRoPolicyLayout);
    }
  }

  private void hideAndRemovePrireRoPolicyView() {
    if (prireRoPolicyLayout != null) {
      prireRoPolicyLayout.setVisibility(View.GONE);
    }
    relativeContainer.removeView(prireRoPolicyLayout);
  }

  private void initListeners() {
    // Only gaining focus reacts, by locking the view pager and expanding; losing focus leaves the
    // page as it is.
    loginTextInputLayout.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
      if (hasFocus) {
        disableViewPager();
        expandLayoutWithAnimation(pageLayout, this);
      }
    });

    loginTextInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        // Emptying the field removes any policy or connectivity error shown on it.
        if (s.length() == 0) {
          clearEmailFieldError();
        }
      }
    });

    // The returned value decides whether the IME action is consumed; validateLoginConditions
    // returns false for a valid email, which lets the default action run.
    loginTextInputLayout.getEditText().setOnEditorActionListener(
        (v, actionId, event) -> validateLoginConditions(actionId, event));

    password.getEditText().setOnEditorActionListener((v, actionId, event) -> validatePasswordConditions(actionId, event));

    password.getEditText().addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Strength is checked only on the sign-up path; validatePasswordConfirmConditions later
        // reads the strength from the password layout's R.id.password_strength tag.
        if (!accountExists) {
          checkPassword(password, s.toString());
        }
      }

      @Override public void afterTextChanged(Editable editable) {

      }
    });


    passwordConfirm.getEditText()
        .setOnEditorActionListener((v, actionId, event) -> validatePasswordConfirmConditions(actionId, event));

    forgotPasswordTextView.setOnClickListener(view -> forgotPassword());
    resendActivationEmailTextView.setOnClickListener(view -> resendEmail());
    // The click is routed by which visible field has focus. When neither password field has focus,
    // it falls back to the login step with IME_ACTION_NEXT so the account check runs.
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (password.getVisibility() == View.VISIBLE && password.hasFocus()) {
          validatePasswordConditions(EditorInfo.IME_ACTION_SEND, null);
        } else if (passwordConfirm.getVisibility() == View.VISIBLE && passwordConfirm.hasFocus()) {
          validatePasswordConfirmConditions(EditorInfo.IME_ACTION_SEND, null);
        } else {
          validateLoginConditions(EditorInfo.IME_ACTION_NEXT, null);
        }
      }
    });
  }

  private boolean validateLoginConditions(int actionId, KeyEvent event) {
    boolean dontConsumeEvent = true;
    String input = loginTextInputLayout.getEditText().getText().toString();

    if (!areAllPrireRoPolicesAccepted()) {
      showPrireRoPolicies();
      showPrireRoPolesError();
    } else {
      hidePrireRoPolicies();
      if (!isEmailValid(input)) {
        activateByCode(input);
      } else {
        clearEmailFieldError();
        email = input;
        // IME_NULL with a KeyEvent comes from a hardware Enter key; requiring ACTION_DOWN stops
        // the matching key-up from starting a second account check.
        if (actionId == EditorInfo.IME_ACTION_NEXT || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
          checkAccountExist();
        }
        nextButton.setVisibility(View.GONE);
        dontConsumeEvent = false;
      }
    }
    return dontConsumeEvent;
  }

  /**
   * Send, or a hardware Enter press, signs in when the account exists and otherwise moves focus to
   * the confirmation field; the event is always consumed.
   */
  private boolean validatePasswordConditions(int actionId, KeyEvent event) {
    String input = password.getEditText().getText().toString();
    if (actionId == EditorInfo.IME_ACTION_SEND || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
      if (accountExists) {
        signIn(input);
      } else {
        passwordConfirm.requestFocus();
      }
    }
    return true;
  }

  /**
   * The old error is cleared first so each attempt shows at most one error. A mismatch ("abc"
   * against "abd") is reported before strength, and a strength of 0 also blocks. Both errors
   * appear whatever the action was; only a matching, non-zero-strength password with Send or Enter
   * reaches signUp.
   */
  private boolean validatePasswordConfirmConditions(int actionId, KeyEvent event) {
    String input = passwordConfirm.getEditText().getText().toString();
    passwordConfirm.setErrorEnabled(false);
    passwordConfirm.setError("");
    if (!input.equals(password.getEditText().getText().toString())) {
      passwordConfirm.setError(getTrHelper().findBundled("account.password_match"));
    } else if (CouchTyper.toInt(password.getTag(R.id.password_strength), 0) == 0) {
      passwordConfirm.setError(getTrHelper().findBundled("account.password_stronger"));
    } else if (actionId == EditorInfo.IME_ACTION_SEND || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
      signUp(input);
    }
    return true;
  }

  /**
   * The code is upper-cased with Locale.ENGLISH only for the comparison with stored actcodes, so
   * "abc" is looked up as "ABC" regardless of device locale. The code as typed goes to
   * SyncFragment. Errors from the MeDoc lookup are only logged through Timber.
   */
  private void activateByCode(String activationCode) {
    hasEvent(activationCode.toUpperCase(Locale.ENGLISH))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(alreadyActive -> {
          DeviceHelper.forceHideKeyboard(getPrireRoActivity());
          clearFields();
          if (!alreadyActive) {
            SyncFragment.startSyncFragmentWithActCode(activationCode, false);
          } else {
            String eventActivated = trHelper.findBundled("instantiation.already_activated");
            String reOpenEvent = trHelper.findBundled("instantiation.reopen_activated_event");
            DialogInterface.OnClickListener onYesListener =
                (dialog, which) -> SyncFragment.startSyncFragmentWithActCode(activationCode, false);
            // Only the yes listener starts the sync for an event that is already active.
            new YesNoDialog().showSelf(eventActivated, reOpenEvent, onYesListener);
          }
        }, Timber::w);
  }

  /**
   * Emits true if any stored event's actcode equals the code exactly (case-sensitive); an empty
   * event map gives false.
   */
  private Single<Boolean> hasEvent(String activationCode) {
    return MeDoc.get()
        .flatMapObservable(meDoc -> Observable.fromIterable(meDoc.getEvents().values()))
        .map(PrireRoEvent::getActcode)
        .any(activationCode::equals);
  }

  private void clearFields() {
    loginTextInputLayout.getEditText().setText("");
    password.getEditText().setText("");
    passwordConfirm.getEditText().setText("");
  }

  /**
   * Only the login field is cleared, since it is the one whose focus listener expands the page.
   */
  private void clearFieldsFocus() {
    loginTextInputLayout.clearFocus();
  }

  /**
   * Returns the page to the email-only state; the login field itself stays visible.
   */
  private void hideFields() {
    forgotPasswordTextView.setVisibility(View.GONE);
    resendActivationEmailTextView.setVisibility(View.GONE);
    password.setVisibility(View.GONE);
    passwordConfirm.setVisibility(View.GONE);
    descriptionTextView.setVisibility(View.GONE);
  }

  /**
   * Uses Android's Patterns.EMAIL_ADDRESS and requires the whole input to match, not just part of
   * it.
   */
  private boolean isEmailValid(CharSequence email) {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  private void showPrireRoPolesError() {
    loginTextInputLayout.setErrorEnabled(true);
    loginTextInputLayout.setError(getTrHelper().findBundled("login.legal_requirements.error"));
  }

  private void clearEmailFieldError() {
    loginTextInputLayout.setErrorEnabled(false);
    loginTextInputLayout.setError("");
  }

  /**
   * Sends a GET with email, branding and scheme, then parses the JSON body into
   * DsPrireRoAccountExistsResponse. On success it locks the login field, shows and focuses the
   * password field with the keyboard, and shows the sign-in links or the confirmation field
   * depending on accountExists. Any exception, including a parse failure, ends in onError, which
   * shows the no-connectivity text on the login field.
   */
  private void checkAccountExist() {
    final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "account/exists");
    checkAccountTask = new SimpleTask() {
      @Override protected void doInBackground() throws Exception {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("email", email);
        queryParams.put("branding", PrireRoApplication.getInstance().getAppBranding());
        queryParams.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
        Response response = remoteUrlLoader.get(queryParams);
        DsPrireRoAccountExistsResponse
            dsPrireRoAccountExistsResponse =
            ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsPrireRoAccountExistsResponse.class);
        // Set in the background step and read back in onSuccess, which also controls whether the
        // password watcher checks strength.
        accountExists = dsPrireRoAccountExistsResponse.exists;
      }

      @Override protected void onSuccess() {
        if (!isCancelled()) {
          // Locking the email keeps the address that was checked the one later used by sign-in or
          // sign-up.
          loginTextInputLayout.setEnabled(false);
          password.setVisibility(View.VISIBLE);
          password.requestFocus();
          DeviceHelper.showKeyboard(password.getContext(), password);
          if (accountExists) {
            descriptionTextView.setText(ActivationHelper.translateBranding(type.signInDescription));
            forgotPasswordTextView.setVisibility(View.VISIBLE);
            resendActivationEmailTextView.setVisibility(View.VISIBLE);
          } else {
            descriptionTextView.setText(ActivationHelper.translateBranding(type.signUpDescription));
            passwordConfirm.setVisibility(View.VISIBLE);
          }
          descriptionTextView.setVisibility(View.VISIBLE);
          // Re-anchors the next button below the lowest field that just became visible.
          showNextButtonAndUpdatePosition();
        }
      }

      @Override protected void onError(Throwable t) {
        loginTextInputLayout.setError(getTrHelper().findBundled("account.no_connectivity"));
      }

      @Override protected void onCancelled() {
        super.onCancelled();
      }
    };
    checkAccountTask.execute();
  }

  /**
   * Posts email, password, branding and scheme to account/signin. A response with error set counts
   * as a failure: it clears the guard, records a failed login and shows the auth-failed dialog.
   * Otherwise the token is stored in MeDoc with the email, and then, on the main thread, the page
   * is reset and the event list replaces the login fragment.
   */
  private void signIn(String password) {
    if (!signInRequestSend) {
      signInRequestSend = true;
      final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "account/signin");
      new SimpleTask() {
        private DsAccountLoginSignInResponse dsAccountLoginSignInResponse;

        @Override protected void doInBackground() throws Exception {
          Map<String, String> params = new HashMap<>();
          params.put("email", email);
          params.put("password", password);
          params.put("branding", PrireRoApplication.getInstance().getAppBranding());
          params.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
          Response response = remoteUrlLoader.post(params);
          dsAccountLoginSignInResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsAccountLoginSignInResponse.class);
        }

        @Override protected void onSuccess() {
          // Success is decided by error being null; token is read only in that case.
          if (dsAccountLoginSignInResponse.error != null) {
            signInRequestSend = false;
            trackAnalyticLoginEventFailed();
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> new AlertDialog.Builder(getActivity())
                .setTitle(getTrHelper().findBundled("account.auth_failed.title"))
                .setMessage(getTrHelper().findBundled("account.auth_failed.text"))
                .setPositiveButton(getTrHelper().findBundled("account.auth_failed.button"), (dialog, which) -> {
                })
                .show());
          } else {
            MeDoc.get()
                .flatMapCompletable(meDoc -> meDoc.storeEmailAccount(email, dsAccountLoginSignInResponse.token))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
              trackAnalyticLoginEventSuccess();
              AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                loginTextInputLayout.setEnabled(true);
                clearFields();
                clearFieldsFocus();
                hideFields();

                DeviceHelper.forceHideKeyboard(getActivity());

                // The back stack is cleared before the event list is added, so Back does not
                // return into the activation pages.
                FragmentHelper.clearFragmentsBackStack(currentFragmentManager);

                Fragment eventsInvitationsPagerFragment = new EventListFragment();
                Bundle args = new Bundle();
                // The new account's email is passed to EventListFragment under the "new_account"
                // key.
                args.putString("new_account", email);
                eventsInvitationsPagerFragment.setArguments(args);

                FragmentTransaction transaction = currentFragmentManager.beginTransaction();
                // getLoginFragment may be null, so it is removed only when present; the event list
                // is added in the same transaction either way.
                if (getLoginFragment() != null) {
                  transaction.remove(getLoginFragment());
                }
                transaction.add(R.id.fullscreen_container, eventsInvitationsPagerFragment, "events");
                transaction.commit();
              });
            }, Timber::w);
          }
        }

        @Override protected void onError(Throwable t) {
          // Clearing the guard after a network or parse failure lets the user try again.
          signInRequestSend = false;
        }
      }.execute();
    }
  }

  /**
   * Only runs when both email and password are non-empty. It posts them with branding and scheme
   * to account/signup, where ok=true shows the branded sign-up confirmation and ok=false shows the
   * auth-failed dialog. Each outcome is also recorded as a login event.
   */
  private void signUp(String password) {
    if (!Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(password)) {
      final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "account/signup");
      new SimpleTask() {
        boolean accountCreated;

        @Override protected void doInBackground() throws Exception {
          Map<String, String> params = new HashMap<>();
          params.put("email", email);
          params.put("password", password);
          params.put("branding", PrireRoApplication.getInstance().getAppBranding());
          params.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
          Response response = remoteUrlLoader.post(params);

          DsAccountLoginSignUpResponse
              dsAccountLoginSignUpResponse =
              ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsAccountLoginSignUpResponse.class);
          accountCreated = dsAccountLoginSignUpResponse.ok;
        }

        @Override protected void onSuccess() {
          if (accountCreated) {
            trackAnalyticLoginEventSuccess();
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> new AlertDialog.Builder(getActivity())
                .setMessage(ActivationHelper.translateBranding(type.signupConfirmationLabel))
                .setPositiveButton(getTrHelper().findBundled("account.refresh.button"), (dialog, which) -> {
                })
                .show());
          } else {
            trackAnalyticLoginEventFailed();
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> new AlertDialog.Builder(getActivity())
                .setTitle(getTrHelper().findBundled("account.auth_failed.title"))
                .setMessage(getTrHelper().findBundled("account.auth_failed.text"))
                .setPositiveButton(getTrHelper().findBundled("account.auth_failed.button"), (dialog, which) -> {
                })
                .show());
          }
        }
      }.execute();
    }
  }

  /**
   * Saves the typed text to the static fields and drops the static checker, since it belongs to
   * the view being destroyed.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    saveLoginFieldsData();
    passwordCheckerHelper = null;
  }

  private void saveLoginFieldsData() {
    loginString = loginTextInputLayout.getEditText().getText().toString();
    passwordString = password.getEditText().getText().toString();
    confirmPasswordString = passwordConfirm.getEditText().getText().toString();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-applies the expanded layout after a configuration change such as rotation.
    expandLayoutIfNecessary();
  }

  /**
   * Asks for confirmation, then on OK posts the captured email with branding and scheme to
   * account/password/reset. The link is shown only after an account check found the account, so
   * email is set by then.
   */
  private void forgotPassword() {
    new AlertDialog.Builder(getActivity()).setTitle(ActivationHelper.translateBranding(type.forgottenPasswordLabel))
        .setMessage(ActivationHelper.translateBranding(type.forgottenPasswordDescription))
        .setNegativeButton(getTrHelper().findBundled("general.cancel"), (dialog, which) -> dialog.dismiss())
        .setPositiveButton(getTrHelper().findBundled("general.ok"), (dialog, which) -> {
          final RemoteUrlLoader remoteUrlLoader =
              new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "account/password/reset");
          new SimpleTask() {
            private DsAccountLoginPasswordRecoveryResponse
                dsAccountLoginPasswordRecoveryResponse;

            @Override protected void doInBackground() throws Exception {
              Map params = new HashMap<String, String>();
              params.put("email", email);
              params.put("branding", PrireRoApplication.getInstance().getAppBranding());
              params.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
              Response response = remoteUrlLoader.post(params);

              dsAccountLoginPasswordRecoveryResponse =
                  ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsAccountLoginPasswordRecoveryResponse.class);
            }

            @Override protected void onSuccess() {
            }
          }.execute();
        })
        .show();
  }

  /**
   * Confirms, then runs ResendEmailActivationTask with the captured email and false. Success
   * records a login event and shows the branded confirmation toast; failure records a failed login
   * and then defers to the task's own error handling.
   */
  private void resendEmail() {
    new AlertDialog.Builder(getActivity()).setTitle(ActivationHelper.translateBranding(type.resendActivationLabel))
        .setMessage(ActivationHelper.translateBranding(type.resendActivationDescription))
        .setNegativeButton(getTrHelper().findBundled("general.cancel"), (dialog, which) -> dialog.dismiss())
        .setPositiveButton(getTrHelper().findBundled("general.ok"), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            new ResendEmailActivationTask() {
              @Override protected void onSuccess(Void nothing) {
                trackAnalyticLoginEventSuccess();
                Toast.makeText(mApp, ActivationHelper.translateBranding(type.resendActivationConfirmationDescription),
                    Toast.LENGTH_SHORT).show();
              }

              @Override protected void onError(Throwable t) {
                trackAnalyticLoginEventFailed();
                super.onError(t);
              }
            }.execute(email, false);
          }
        })
        .show();
  }

  /**
   * An empty password clears the error instead of being rated. Otherwise, the static checker is
   * reused across calls once built.
   */
  private void checkPassword(TextInputLayout textInputLayout, String password) {
    if (Strings.isNullOrEmpty(password)) {
      textInputLayout.setError(null);
    } else {
      // The checker is static and is built from the first layout passed in since the view was
      // created. Later calls reuse it rather than creating a new one.
      if (passwordCheckerHelper == null) {
        passwordCheckerHelper = new PasswordCheckerHelper(textInputLayout);
      }
      passwordCheckerHelper.checkPassword(password);
    }
  }

  /**
   * Records an AccountLogin event with the app branding and state Ko; sign-in, sign-up and resend
   * failures all report through here.
   */
  private void trackAnalyticLoginEventFailed() {
    AnalyticManager.getInstance()
        .add(new LoginEvent(ActivationInfo.Type.AccountLogin, PrireRoApplication.getInstance().getAppBranding(),
            LoginProperty.State.Ko));
  }

  private void trackAnalyticLoginEventSuccess() {
    AnalyticManager.getInstance()
        .add(new LoginEvent(ActivationInfo.Type.AccountLogin, PrireRoApplication.getInstance().getAppBranding(),
            LoginProperty.State.Ok));
  }

  /**
   * Shows the logo, then refreshes the policies before creating and attaching their view. The next
   * button is positioned last so it can anchor below the policy view if it is visible.
   */
  @Override public void onLayoutExpanding() {
    accountLogoImageView.setVisibility(View.VISIBLE);
    invalidatePrireRoPolicies();
    createPrireRoPolicyViewIfNecessary();
    addPrireRoPolicyView();
    showNextButtonAndUpdatePosition();
  }

  /**
   * Undoes onLayoutExpanding and frees the view pager, which was locked when the login field
   * gained focus.
   */
  @Override public void onLayoutCollapsing() {
    accountLogoImageView.setVisibility(View.GONE);
    nextButton.setVisibility(View.GONE);
    hideAndRemovePrireRoPolicyView();
    enableViewPager();
  }

  /**
   * Works only while the page is expanded; when collapsed, the next onLayoutExpanding attaches the
   * policies instead.
   */
  @Override
  public void onPoliciesReady() {
    if (isLayoutExpanded) {
      invalidatePrireRoPolicies();
      createPrireRoPolicyViewIfNecessary();
      addPrireRoPolicyView();
      showNextButtonAndUpdatePosition();
    }
  }

  /**
   * Anchors the button below the lowest visible element, checking in this order: policy view
   * (spp_main_layout), confirmation, password, login. For example, after a check for a new account
   * with no visible policy view, the button goes below passwordConfirm. Margins are 16/32/16/16 dp
   * for left, top, right and bottom.
   */
  private void showNextButtonAndUpdatePosition() {
    RelativeLayout.LayoutParams buttonLayoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    if (prireRoPolicyLayout != null && prireRoPolicyLayout.getVisibility() == View.VISIBLE) {
      buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.spp_main_layout);
    } else if (passwordConfirm.getVisibility() == View.VISIBLE) {
      buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.passwordConfirm);
    } else if (password.getVisibility() == View.VISIBLE) {
      buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.password);
    } else {
      buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.login);
    }
    buttonLayoutParams.setMargins(ScreenUtils.pxFromDp(mApp, NEXT_BUTTON_LEFT_MARGIN_DP),
        ScreenUtils.pxFromDp(mApp, NEXT_BUTTON_TOP_MARGIN_DP),
        ScreenUtils.pxFromDp(mApp, NEXT_BUTTON_RIGHT_MARGIN_DP),
        ScreenUtils.pxFromDp(mApp, NEXT_BUTTON_BOTTOM_MARGIN_DP));

    nextButton.setLayoutParams(buttonLayoutParams);
    nextButton.setVisibility(View.VISIBLE);
  }

  /**
   * Jackson targets for the directory service replies, each mapping a JSON key onto a public
   * field.
   */
  public static class DsPrireRoAccountExistsResponse {
    @JsonProperty("exists")
    public boolean exists;
  }

  public static class DsAccountLoginPasswordRecoveryResponse {
    @JsonProperty("ok")
    public boolean ok;
  }

  public static class DsAccountLoginSignUpResponse {
    @JsonProperty("ok")
    public boolean ok;
  }

  /**
   * A non-null error marks a failed sign-in; token is used only when error is null.
   */
  public static class DsAccountLoginSignInResponse {
    @JsonProperty("token")
    public String token;
    @JsonProperty("error")
    public String error;
  }
}
