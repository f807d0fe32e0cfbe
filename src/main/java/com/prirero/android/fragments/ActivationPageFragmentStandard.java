/*
 * Shows an activation code field on a login pager page; the page expands when the field gets focus
 * and collapses again on back. The legal requirement download starts in onCreate and ends in
 * onPoliciesReady, which places the policy view in the container and keeps it hidden until the
 * layout expands. sendCode checks the code first and then the policies, and hands the code to
 * activate, which a subclass can replace to send more data.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.utils.ScreenUtils;

/**
 * Login pager page with an activation code field. The brand's legal requirements must be
 * accepted before the code is sent; an empty code shows an error on the field. The code a failed
 * activation came back with is filled in again (extra activation bundle).
 */
public class ActivationPageFragmentStandard extends ActivationPageFragment implements
        ActivationPageFragment.ActivationLayoutAnimation, ActivationPageFragment.PrireRoPoliciesCallback {

    protected ConstraintLayout pageLayout;
    protected TextView titleTextView;
    protected TextView descriptionTextView;
    protected EditText codeEditText;
    protected Button button;
    protected RelativeLayout relativeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback can arrive before onCreateView has run, which is why onPoliciesReady checks
        // for the container first.
        downloadLegalRequirements(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered on every start, so onBackPressed can collapse an expanded
        // layout.
        registerBackPressedListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass can swap the layout through getLayoutId, but the new layout must still hold
        // the title, text, code, button and relativeContainer views.
        pageLayout = (ConstraintLayout) inflater.inflate(getLayoutId(), null);
        titleTextView = pageLayout.findViewById(R.id.title);
        descriptionTextView = pageLayout.findViewById(R.id.text);
        codeEditText = pageLayout.findViewById(R.id.code);
        button = pageLayout.findViewById(R.id.button);
        relativeContainer = pageLayout.findViewById(R.id.relativeContainer);

        titleTextView.setText(ActivationHelper.translateBranding(type.title));
        descriptionTextView.setText(ActivationHelper.translateBranding(type.text));
        // The button takes the form title when there is one, and otherwise the page title.
        button.setText(ActivationHelper.translateBranding(type.formTitle != null ? type.formTitle : type.title));

        // Arguments must be set here. The extra bundle is only there when a failed activation
        // brought the user back, and it refills the code.
        Bundle extraActivationBundle = getArguments().getBundle(EXTRA_ACTIVATION_BUNDLE_ARG);
        if (extraActivationBundle != null) {
            codeEditText.setText(extraActivationBundle.getString(SyncFragment.ACTCODE_ARG));
        }

        codeEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // Only the first focus while the page is collapsed expands it; the pager is locked so
            // a swipe cannot leave the page while the user types.
            if (hasFocus && !isLayoutExpanded) {
                disableViewPager();
                expandLayoutWithAnimation(pageLayout, this);
            }
        });
        codeEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                sendCode();
                return true;
            }
            return false;
        });
        button.setOnClickListener(v -> sendCode());

        expandLayoutIfNecessary();
        return pageLayout;
    }

    protected int getLayoutId() {
        return R.layout.fragment_activation_page_standard;
    }

    @Override
    public void onPoliciesReady() {
        // Does nothing until the view exists and there are policies to show; the check on the view
        // matters because the download starts in onCreate.
        if (relativeContainer == null || !hasPrireRoPolicies()) {
            return;
        }
        // The old policy view is removed first, because a view that already has a parent cannot be
        // added again.
        if (prireRoPolicyLayout != null) {
            relativeContainer.removeView(prireRoPolicyLayout);
        }
        createPrireRoPolicyViewIfNecessary();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtils.pxFromDp(mApp, PRIRERO_POLICY_LEFT_MARGIN_DP),
                ScreenUtils.pxFromDp(mApp, PRIRERO_POLICY_TOP_MARGIN_DP),
                ScreenUtils.pxFromDp(mApp, PRIRERO_POLICY_RIGHT_MARGIN_DP),
                ScreenUtils.pxFromDp(mApp, PRIRERO_POLICY_BOTTOM_MARGIN_DP));
        prireRoPolicyLayout.setLayoutParams(layoutParams);
        relativeContainer.addView(prireRoPolicyLayout);
        // The policy view is hidden right after it is placed; onLayoutExpanding shows it.
        hidePrireRoPolicies();
    }

    /**
     * Sends the typed code, once it is not empty and every legal requirement is accepted.
     */
    protected void sendCode() {
        String code = codeEditText.getText().toString().trim();
        if (Strings.isNullOrEmpty(code)) {
            codeEditText.setError(mTrHelper.findBundled("instantiation.empty_code"));
            return;
        }
        // Policies are checked only once the code is filled, so an empty code never opens the
        // policy list.
        if (!areAllPrireRoPolicesAccepted()) {
            showPrireRoPolicies();
            codeEditText.setError(mTrHelper.findBundled("login.legal_requirements.error"));
            return;
        }
        // Clears an error left by an earlier failed attempt before the code is sent.
        codeEditText.setError(null);
        DeviceHelper.forceHideKeyboard(getPrireRoActivity());
        activate(code);
    }

    protected void activate(String code) {
        SyncFragment.startSyncFragmentWithActCode(code, false);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while this page is expanded and visible; returning false leaves
        // back to the next handler.
        if (isLayoutExpanded && isCurrentFragmentVisible()) {
            codeEditText.clearFocus();
            DeviceHelper.forceHideKeyboard(getPrireRoActivity());
            // Collapsing leads to onLayoutCollapsing, which hides the policies and unlocks the
            // pager.
            collapseLayoutWithAnimation(pageLayout, this);
            return true;
        }
        return false;
    }

    @Override
    public void onLayoutExpanding() {
        showPrireRoPolicies();
    }

    @Override
    public void onLayoutCollapsing() {
        hidePrireRoPolicies();
        enableViewPager();
    }
}
