/*
 * Screen for setting a new password from a recovery token. newInstance stores the token in the
 * arguments and adds the fragment to the sync container on the back stack, and onCreate reads the
 * token back. Each edit of the first field stores the text and reruns the strength check. The
 * confirm field's editor action checks that the two fields match and that the password is strong
 * enough before posting the token and new password to the directory service. A reply with ok true
 * clears the back stack and shows the login fragment; any other reply shows a dialog that only
 * dismisses.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.PasswordCheckerHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.utils.ObjectMapperFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ActivationFragmentAccountLoginPasswordRecovery extends CoreFragment {

    /**
     * Parameter names and path for the POST; TOKEN is also the argument key used by newInstance
     * and onCreate.
     */
    private static final String NEW_PASSWORD = "newPassword";
    private static final String ACCOUNT_PASSWORD_CHANGE_URL = "account/password/change";
    private static final String TOKEN = "token";

    /**
     * Static, so it is created on the first check and reused by later checks. It is created again
     * whenever a different TextInputLayout is checked.
     */
    private static PasswordCheckerHelper passwordCheckerHelper;
    /**
     * The layout the shared checker was built for, compared by reference in checkPassword to
     * decide whether to rebuild it.
     */
    private static TextInputLayout checkedPasswordLayout;

    private TrHelper trHelper = TrHelper.getInstance();

    private Toolbar toolbar;
    private View rootView;
    private TextInputLayout passwordTextInputLayout;
    private TextInputLayout passwordConfirmTextInputLayout;
    /**
     * Read from the arguments in onCreate and sent along with the new password.
     */
    private String token;
    /**
     * Holds the latest text of the first field, set by the text watcher and compared with the
     * confirm field.
     */
    private String password;

    /**
     * Returns nothing; the fragment is added and committed only once the app is visible, under the
     * back-stack name "public_login_recovery".
     */
    public static void newInstance(String token) {
        Fragment fragment = new ActivationFragmentAccountLoginPasswordRecovery();
        Bundle args = new Bundle();
        args.putString(TOKEN, token);
        fragment.setArguments(args);
        AppHelper.INSTANCE.onActivityVisible(currentFragmentManager ->
                        currentFragmentManager.beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .add(R.id.sync_container, fragment)
                                .addToBackStack("public_login_recovery")
                                .commit()
        );
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode keeps the form above the keyboard; onDestroy switches the window back to pan
        // mode.
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOwnToolbar(false);
        token = getArguments().getString(TOKEN);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // When this is the activity's only fragment, leaving would show nothing, so the event list
        // is displayed instead of the default back handling.
        if (hasOnlyOneFragment()) {
            FragmentHelper.displayEventListFragment(getActivityFragmentManager());
            return false;
        }
        return super.onBackPressed();
    }

    @VisibleForTesting public boolean hasOnlyOneFragment() {
        // Counts every fragment in the activity's fragment manager, not only back-stack entries.
        return getActivityFragmentManager().getFragments().size() == 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater
    ) {
        super.onCreateOptionsMenu(menu, inflater);
        hideActionBar();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_account_login_recovery, container, false);
        toolbar = rootView.findViewById(R.id.prirero_account_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        // The navigation button hides the keyboard and pops the back stack, then also runs
        // onBackPressed so the only-fragment case still falls back to the event list.
        toolbar.setNavigationOnClickListener(v -> {
            DeviceHelper.hideKeyboard(getActivity(), v);
            getFragmentManager().popBackStack();
            onBackPressed();
        });
        toolbar.setTitle(trHelper.findBundled("account.account_reset_password.title"));
        TextView subtitle = rootView.findViewById(R.id.subtitle);
        passwordTextInputLayout = rootView.findViewById(R.id.password);
        passwordConfirmTextInputLayout =
                rootView.findViewById(R.id.password_confirm);
        subtitle.setText(trHelper.findBundled("account.account_reset_password.subtitle"));
        passwordTextInputLayout
                .setHint(trHelper.findBundled("account.account_reset_password.password"));
        passwordConfirmTextInputLayout.setHint(
                trHelper.findBundled("account.account_reset_password.confirm_password")
        );

        passwordTextInputLayout.requestFocus();

        passwordTextInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    final CharSequence s, final int start, final int count, final int after
            ) {

            }

            @Override
            public void onTextChanged(
                    final CharSequence s, final int start, final int before, final int count
            ) {
                // Stored on every change so the confirm check always compares against the current
                // text.
                password = s.toString();
                checkPassword(passwordTextInputLayout, password);
            }

            @Override
            public void afterTextChanged(final Editable editable) {

            }
        });

        passwordConfirmTextInputLayout.getEditText().setOnEditorActionListener((view, actionId,
                                                                                event) -> {
            // Checks run in order (mismatch, then weakness, then the send key), so either error
            // blocks submission; returning true consumes every editor action. Example: "abc"
            // against "abd" shows the match error whatever key was pressed.
            if (arePasswordsDifferent()) {
                passwordConfirmTextInputLayout
                        .setError(trHelper.findBundled("account.password_match"));
            } else if (isPasswordWeak()) {
                passwordConfirmTextInputLayout
                        .setError(trHelper.findBundled("account.password_stronger"));
            } else if (actionId == EditorInfo.IME_ACTION_SEND || (actionId == EditorInfo.IME_NULL
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Reached only for the keyboard's send action or the key-down of an Enter that
                // arrives as IME_NULL; the confirm text equals the stored password here because
                // the match check passed.
                recoverPassword(passwordConfirmTextInputLayout.getEditText().getText().toString());
            }
            return true;
        });
        themeBranding();
        return rootView;
    }

    private boolean arePasswordsDifferent() {
        String passwordConfirm = passwordConfirmTextInputLayout.getEditText().getText().toString();
        // password stays null until the first field has been edited
        return !passwordConfirm.equals(password);
    }

    private boolean isPasswordWeak() {
        // Strength comes from the tag stored under R.id.password_strength on the first field; a
        // value of 0, which is also the fallback passed to toInt, counts as weak.
        return 0 ==  CouchTyper.toInt(passwordTextInputLayout.getTag(R.id.password_strength), 0);
    }

    /**
     * JSON body returned by the password-change call; only ok is read, and it decides between
     * login and the failure dialog.
     */
    public static class DsAccountLoginRecoveryResponse {

        @JsonProperty("ok")
        public boolean ok;

        @JsonProperty("error")
        public String error;

    }

    private void recoverPassword(final String password) {
        // A null or empty password sends nothing and shows no feedback.
        if (!Strings.isNullOrEmpty(password)) {
            final RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(
                    DirectoryService.getDirectoryServiceUrl() + ACCOUNT_PASSWORD_CHANGE_URL
            );
            // The POST and parsing run in doInBackground; onSuccess reads the parsed field that
            // doInBackground filled in.
            new SimpleTask() {
                private DsAccountLoginRecoveryResponse dsAccountLoginRecoveryResponse;

                @Override
                protected void doInBackground() throws Exception {
                    Map<String, String> params = new HashMap<>();
                    params.put(TOKEN, token);
                    params.put(NEW_PASSWORD, password);
                    Response response = remoteUrlLoader.post(params);
                    // The whole response body is read as bytes and mapped onto
                    // DsAccountLoginRecoveryResponse.
                    dsAccountLoginRecoveryResponse = ObjectMapperFactory.getObjectMapper()
                            .readValue(response.body().bytes(),
                                    DsAccountLoginRecoveryResponse.class
                            );
                }

                @Override
                protected void onSuccess() {
                    // Any reply with ok false, whatever its error text, shows the same failure
                    // dialog.
                    if (dsAccountLoginRecoveryResponse.ok) {
                        AppHelper.INSTANCE.onActivityVisible(
                                currentFragmentManager -> {
                                    DeviceHelper.forceHideKeyboard(getActivity());
                                    // Clearing the back stack before showing login stops back
                                    // navigation from returning to the recovery screens.
                                    FragmentHelper.clearFragmentsBackStack(currentFragmentManager);
                                    FragmentHelper.displayLoginFragment(currentFragmentManager);
                                });

                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(trHelper.findBundled("account.recover_failed.title"))
                                .setMessage(trHelper.findBundled("account.recover_failed.text"))
                                .setPositiveButton(
                                        trHelper.findBundled("account.recover_failed.button"),
                                        (dialog, which) -> {
                                            // nothing, just dismiss
                                        })
                                .show();
                    }
                }
            }.execute();

        }

    }

    private void checkPassword(
            TextInputLayout passwordTextInputLayout,
            String input
    ) {
        // Example: the first call builds a checker for the password layout; later calls with that
        // same layout reuse it, and a different layout object causes a new checker to be built.
        if (passwordCheckerHelper == null || checkedPasswordLayout != passwordTextInputLayout) {
            passwordCheckerHelper = new PasswordCheckerHelper(passwordTextInputLayout);
            checkedPasswordLayout = passwordTextInputLayout;
        }

        passwordCheckerHelper.checkPassword(input);

    }

    private void themeBranding() {
        // Styling is applied on the main thread each time the container theme emits, using the
        // "eventslist_nav" directives for the activity views and the "navigation_bar" style for
        // the toolbar.
        mThemeHelper.getContainerTheme().observeOn(AndroidSchedulers.mainThread()).subscribe(
                theme -> {
                    JsonNode directives = theme.getNav("eventslist_nav");
                    getPrireRoActivity().themeViews(directives);
                    Themer.themeToolbar("navigation_bar", toolbar, directives);
                }
        );
    }

}
