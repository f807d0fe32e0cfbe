/*
 * Base page of the login activation pager. It reads its type and index from the arguments and
 * downloads the brand's legal requirements into a per-page list. It builds one row per
 * requirement, each with a checkbox and a label that holds a tappable link, and it resizes the
 * pager's container with animations. The list is shared state: the download or
 * setLegalRequirements replace it, checkbox listeners write isAccepted on its items, and the
 * accept check and reset read or clear them. Pager helpers reach the pager through the parent
 * fragment, so each one does nothing when the parent is not a LoginFragment.
 */
package com.prirero.android.fragments;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.constraint.ConstraintLayout;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dialogs.PolicyTextDialog;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Abstract, so each concrete page inflates its own view and uses the type and index read in
 * onCreate together with the policy and resizing helpers below.
 */
public abstract class ActivationPageFragment extends CoreFragment {

    private static final String PRIRERO_POLICY_TEXT_COLOR = "#ffffff";

    protected static final int PRIRERO_POLICY_TOP_MARGIN_DP = 16;
    protected static final int PRIRERO_POLICY_BOTTOM_MARGIN_DP = 16;

    protected static final int PRIRERO_POLICY_LEFT_MARGIN_DP = 16;
    protected static final int PRIRERO_POLICY_RIGHT_MARGIN_DP = 16;

    protected static final int PRIRERO_POLICY_ROW_TOP_MARGIN_DP = 8;
    protected static final int PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP = 8;

    /**
     * Color of the checkbox when it is checked.
     */
    private static final String PRIRERO_POLICY_CHECKBOX_COLOR = "#fb4f15";

    /**
     * This is the colour used for the link to the privacy policy.
     */
    private static final String PRIRERO_POLICY_LINK_COLOR = "#fb4f15";

    public static final String EXTRA_ACTIVATION_BUNDLE_ARG = "extra_activation_bundle";
    public static final String TYPE_ARG = "type";
    public static final String INDEX_ARG = "index";
    /**
     * Resolved once when the class loads and used as the Context for every view built here and for
     * launching Custom Tabs.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected ActivationInfo.ActivationType type;
    protected int index;

    /**
     * Each page's own list: its checkboxes keep their state on its items, and its check reads them.
     */
    protected ArrayList<LegalRequirement> legalRequirements = new ArrayList<>();

    protected LinearLayout prireRoPolicyLayout;

    /**
     * Set to true by expandLayoutWithAnimation and to false by collapseLayoutWithAnimation;
     * expandLayoutIfNecessary reads it to reapply the full height.
     */
    protected boolean isLayoutExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before the fragment is created, because a missing
        // bundle fails here; an absent INDEX_ARG reads as 0.
        type = (ActivationInfo.ActivationType) getArguments().getSerializable(TYPE_ARG);
        index = getArguments().getInt(INDEX_ARG);
    }

    protected boolean isCurrentFragmentVisible() {
        // True only when the parent is a LoginFragment whose current pager position equals this
        // page's index; any other parent gives false.
        return getParentFragment() != null && getParentFragment() instanceof LoginFragment ?
                ((LoginFragment) getParentFragment()).getCurrentViewPagerPagePosition() == index : false;
    }

    /**
     * Downloads current legal requirements for the app's brand.
     *
     * @param prireRoPoliciesCallback - Callback to know when the requirements have been downloaded.
     */
    protected void downloadLegalRequirements(@NonNull final PrireRoPoliciesCallback prireRoPoliciesCallback) {
        // onPoliciesReady runs only on success. When the download fails or nothing is found, the
        // callback is never called. A missing result empties the page's list, while a failure
        // leaves the previous list in place.
        final String brand = mApp.getAppBranding();
        final LegalRequirementsManager manager = LegalRequirementsManagerImpl.getInstance();
        manager.getLegalRequirementsForBrand(brand, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
            @Override
            public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirementArrayList) {
                // Replaces the reference rather than refilling the old list, so rows built earlier
                // still write to the old items until the view is rebuilt.
                legalRequirements = legalRequirementArrayList;
                prireRoPoliciesCallback.onPoliciesReady();
            }

            @Override
            public void onDownloadFailed(@NonNull final Throwable throwable) {
                Timber.e(throwable.toString());
            }

            @Override
            public void onDownloadMissing() {
                legalRequirements = new ArrayList<>();
            }
        });
    }

    /**
     * Creates the PrireRo Policy view if needed.
     * This view contains policy text and checkbox to select.
     */
    protected void createPrireRoPolicyViewIfNecessary() {
        // With a null or empty list nothing is built and prireRoPolicyLayout keeps its previous
        // value, which is null if it was never built.
        if (hasPrireRoPolicies()) {
            // Each call builds a fresh layout and overwrites the field; the caller has to add it
            // to its own hierarchy.
            prireRoPolicyLayout = createPolicyLayout();
            for (LegalRequirement legalRequirement : legalRequirements) {
                LinearLayout policyRow = createPolicyRowLayout();
                policyRow.addView(createPolicyCheckbox(legalRequirement));
                policyRow.addView(createPolicyText(legalRequirement));
                prireRoPolicyLayout.addView(policyRow);
            }
        }
    }

    @VisibleForTesting()
    public boolean hasPrireRoPolicies() {
        // The null check matters because setLegalRequirements can store null.
        return legalRequirements != null && legalRequirements.size() > 0;
    }

    /**
     * Marks all legal requirements as not accepted.
     */
    @VisibleForTesting
    public void invalidatePrireRoPolicies() {
        if (hasPrireRoPolicies()) {
            for (LegalRequirement requirement : legalRequirements) {
                // Only the data is reset; checkboxes already on screen keep their checked look.
                requirement.isAccepted = false;
            }
        }
    }

    private LinearLayout createPolicyLayout() {
        LinearLayout prireRoPolicyLayout = new LinearLayout(mApp);
        prireRoPolicyLayout.setOrientation(LinearLayout.VERTICAL);
        prireRoPolicyLayout.setId(R.id.spp_main_layout);
        LinearLayout.LayoutParams prireRoPolicyLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prireRoPolicyLayout.setLayoutParams(prireRoPolicyLayoutParams);
        return prireRoPolicyLayout;
    }

    private LinearLayout createPolicyRowLayout() {
        LinearLayout rowLayout = new LinearLayout(mApp);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Row margins are given in dp and converted to pixels, 8dp above and below each row.
        linearLayoutParams.setMargins(0,  ScreenUtils.pxFromDp(mApp, PRIRERO_POLICY_ROW_TOP_MARGIN_DP),
                0, ScreenUtils.pxFromDp(mApp, PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP));
        rowLayout.setLayoutParams(linearLayoutParams);
        return rowLayout;
    }

    /**
     * Color of checkbox. White when disabled or unchecked and orange ({@link #PRIRERO_POLICY_CHECKBOX_COLOR}) when checked.
     *
     * @return Current color state list to present checkbox.
     */
    private ColorStateList privacyCheckboxColor() {
        // ColorStateList takes the first entry whose states match, so the disabled entry comes
        // first. An enabled, checked box fails the first entry (it needs disabled) and the second
        // (it needs unchecked), then matches the third and turns orange.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled }, // disabled
                new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked }, // unchecked
                new int[] {android.R.attr.state_enabled, android.R.attr.state_checked } // checked
        };

        int[] colors = new int[] {
                Color.WHITE,
                Color.WHITE,
                Color.parseColor(PRIRERO_POLICY_CHECKBOX_COLOR)
        };

        return new ColorStateList(states, colors);
    }

    private CheckBox createPolicyCheckbox(LegalRequirement legalRequirement) {
        final CheckBox checkBox = new CheckBox(mApp);
        checkBox.setId(R.id.spp_checkbox);
        checkBox.setButtonTintList(privacyCheckboxColor());
        RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        checkBox.setLayoutParams(checkBoxLayoutParams);
        // check is centered
        checkBox.setGravity(Gravity.CENTER_VERTICAL);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checked state lives on the requirement item, not in the view, which is why
                // areAllPrireRoPolicesAccepted can read it without touching any views.
                legalRequirement.isAccepted = isChecked;
            }
        });
        return checkBox;
    }

    private TextView createPolicyText(LegalRequirement legalRequirement) {
        TextView privacyText = new TextView(mApp);
        privacyText.setPadding(ScreenUtils.pxFromDp(mApp, 5), ScreenUtils.pxFromDp(mApp, 0),
                ScreenUtils.pxFromDp(mApp, 5), ScreenUtils.pxFromDp(mApp, 0));
        privacyText.setTextColor(Color.parseColor(PRIRERO_POLICY_TEXT_COLOR));
        privacyText.setLinkTextColor(Color.parseColor(PRIRERO_POLICY_LINK_COLOR));
        // The label is treated as a template in which the key link maps to linkLabel, so the link
        // words appear inside the sentence wherever the template places that key.
        String formattedResult = fillTemplateWithLinkValue(legalRequirement.label, legalRequirement.linkLabel);
        privacyText.setText(formattedResult);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.FILL;
        privacyText.setLayoutParams(textLayoutParams);
        // Must run after setText, because makeLink searches the text already set for the link
        // words.
        makeTextClickable(privacyText, legalRequirement);
        return privacyText;
    }

    /**
     * Format policy text.
     *
     * @param template - String to be formatted.
     * @param value    - Value to be put in template.
     * @return Formatted string.
     */
    private String fillTemplateWithLinkValue(String template, String value) {
        HashMap<String, String> formattingMap = new HashMap<>();
        formattingMap.put("link", value);
        RenderValues renderValues = new RenderValues(formattingMap);
        return MustacheHelper.execute(template, renderValues);
    }

    private void makeTextClickable(TextView textView, final LegalRequirement legalRequirement) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPolicyLink(legalRequirement);
            }
        };
        makeLink(textView, legalRequirement.linkLabel, clickableSpan);
    }

    private void makeLink(TextView textView, String link, ClickableSpan clickableSpan) {
        SpannableString spannableString = new SpannableString(textView.getText());
        // indexOf finds the first occurrence, so if the link words also appear earlier in the
        // label, the span lands there.
        int startIndexOfLink = textView.getText().toString().indexOf(link);
        if (startIndexOfLink == -1) {
            String temp = textView.getText().toString() + " " + link;
            startIndexOfLink = temp.indexOf(link);
            spannableString = new SpannableString(temp);
        }
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    private void openPolicyLink(LegalRequirement legalRequirement) {
        // The text dialog opens only when there is no URL and there is text; otherwise the URL
        // path runs, which does nothing for an empty URL, so a requirement with neither opens
        // nothing.
        if (legalRequirement.link.isEmpty() && !legalRequirement.text.isEmpty()) {
            openTextWithPolicyDialog(legalRequirement.linkLabel, legalRequirement.text);
        } else {
            openUrlWithChromeEngine(legalRequirement.link);
        }
    }

    private void openUrlWithChromeEngine(String url) {
        try {
            if (!url.isEmpty()) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                builder.setToolbarColor(Color.parseColor(PRIRERO_POLICY_LINK_COLOR));
                customTabsIntent.launchUrl(mApp, Uri.parse(url));
            }
        } catch (AndroidRuntimeException exception) {
            openUrlWithDefaultBrowser(url);
        }
    }

    private void openUrlWithDefaultBrowser(String url) {
        if (!url.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    private void openTextWithPolicyDialog(String title, String text) {
        final PolicyTextDialog policyTextDialog = new PolicyTextDialog();
        Bundle args = new Bundle();
        args.putString(PolicyTextDialog.TITLE_POLICY_ARG, title);
        args.putString(PolicyTextDialog.TEXT_POLICY_ARG, text);
        policyTextDialog.setArguments(args);
        FragmentManager fragmentManager = getPrireRoActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The dialog slides in from the bottom on enter and slides out on pop; the zeros leave the
        // exit and pop-enter steps unanimated.
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
        // Added over the whole content area and put on the back stack, so Back removes the dialog.
        transaction.add(android.R.id.content, policyTextDialog).addToBackStack(null).commit();
    }

    /**
     * Tells if all PrireRo policies are accepted by user
     *
     * @return True or false depending if all checkboxes of prirero policies are checked or not.
     */
    public boolean areAllPrireRoPolicesAccepted() {
        boolean areAllAccepted = true;
        for (LegalRequirement legalRequirement : legalRequirements) {
            // The loop visits every item without stopping early, and an empty list returns true,
            // so a page with no requirements counts as accepted.
            areAllAccepted = legalRequirement.isAccepted && areAllAccepted;
        }
        return areAllAccepted;
    }

    protected void showPrireRoPolicies() {
        // Both show and hide act only after createPrireRoPolicyViewIfNecessary has built the
        // layout and while the list is non-empty.
        if (hasPrireRoPolicies() && prireRoPolicyLayout != null) {
            prireRoPolicyLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePrireRoPolicies() {
        if (hasPrireRoPolicies() && prireRoPolicyLayout != null) {
            prireRoPolicyLayout.setVisibility(View.GONE);
        }
    }

    protected LoginFragment getLoginFragment() {
        if (getParentFragment() != null && getParentFragment() instanceof LoginFragment) {
            return (LoginFragment) getParentFragment();
        }
        return null;
    }

    protected ViewGroup getLoginViewPager() {
        // Returns the pager's parent view, which is the container the animations resize, not the
        // pager itself; null when there is no LoginFragment.
        return getLoginFragment() != null ? ((ViewGroup) getLoginFragment().getLoginViewPager().getParent()) : null;
    }

    protected void disableViewPager() {
        if (getLoginFragment() != null) {
            getLoginFragment().disableViewPager();
        }
    }

    protected void enableViewPager() {
        if (getLoginFragment() != null) {
            getLoginFragment().enableViewPager();
        }
    }

    protected void expandLayoutIfNecessary() {
        // Reapplies the expanded state without animation, setting the container to MATCH_PARENT
        // when the flag is still true.
        if (isLayoutExpanded && getLoginViewPager() != null) {
            ViewGroup.LayoutParams layoutParams = getLoginViewPager().getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getLoginViewPager().setLayoutParams(layoutParams);
        }
    }

    /**
     * Activate expand animation
     * @param pageLayout - fragment layout displayed inside ViewPager
     * @param activationLayoutAnimation - Callback notified of the animation state.
     */
    protected void expandLayoutWithAnimation(final ConstraintLayout pageLayout,
                                             final ActivationLayoutAnimation activationLayoutAnimation) {
        if (getLoginViewPager() != null) {
            // The container animates from its current measured height up to the height of its own
            // parent.
            int parentHeight = ((ViewGroup) getLoginViewPager().getParent()).getHeight();
            final ValueAnimator anim = ValueAnimator.ofInt(getLoginViewPager().getMeasuredHeight(), parentHeight);
            anim.addUpdateListener(valueAnimator -> {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // The container is fetched again on each frame, because the fragment may lose its
                // LoginFragment parent during the 300 ms; such frames are skipped.
                ViewGroup loginViewPager = getLoginViewPager();
                if (loginViewPager == null) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = loginViewPager.getLayoutParams();
                layoutParams.height = val;
                loginViewPager.setLayoutParams(layoutParams);
            });
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);
            // While expanded, the page animates changes to its children; collapsing removes the
            // transition again.
            pageLayout.setLayoutTransition(new LayoutTransition());
            // The flag shows the target state from the start of the animation, not from its end.
            isLayoutExpanded = true;
            anim.start();
            // The callback fires right after the animation starts, not when it finishes.
            activationLayoutAnimation.onLayoutExpanding();
        }
    }

    /**
     * Activate collapse animation
     * @param pageLayout - fragment layout displayed inside ViewPager
     * @param activationLayoutAnimation - Callback notified of the animation state.
     */
    protected void collapseLayoutWithAnimation(final ConstraintLayout pageLayout,
                                               final ActivationLayoutAnimation activationLayoutAnimation) {
        if (getLoginViewPager() != null) {
            // Collapsing returns to the fixed height from resources rather than to any height
            // stored earlier.
            final ValueAnimator anim = ValueAnimator.ofInt(getLoginViewPager().getMeasuredHeight(), getDefaultLoginPagerHeight());
            anim.addUpdateListener(valueAnimator -> {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup loginViewPager = getLoginViewPager();
                if (loginViewPager == null) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = loginViewPager.getLayoutParams();
                layoutParams.height = val;
                loginViewPager.setLayoutParams(layoutParams);
            });
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);
            pageLayout.setLayoutTransition(null);
            isLayoutExpanded = false;
            anim.start();
            activationLayoutAnimation.onLayoutCollapsing();
        }
    }

    protected int getDefaultLoginPagerHeight() {
        // getDimension returns pixels as a float and the cast truncates, so 120.75 becomes 120.
        return (int) getResources().getDimension(R.dimen.login_bottom_layout_height);
    }

    @VisibleForTesting
    public void setLegalRequirements(ArrayList<LegalRequirement> legalRequirements) {
        this.legalRequirements = legalRequirements;
    }

    @VisibleForTesting
    public ArrayList<LegalRequirement> getLegalRequirements() {
        return legalRequirements;
    }

    public interface PrireRoPoliciesCallback {
        void onPoliciesReady();
    }

    public interface ActivationLayoutAnimation {
        void onLayoutExpanding();
        void onLayoutCollapsing();
    }

}
