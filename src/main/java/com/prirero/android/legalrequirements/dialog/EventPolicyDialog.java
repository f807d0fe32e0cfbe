/*
 * Shows a non-cancelable dialog with one checkbox row per legal requirement and tells a
 * PolicyDialogListener when the user has accepted all of them. onCreate reads the serializable
 * requirement list from the arguments, and onCreateView builds the rows and the bottom bar in code
 * before wiring the OK and Cancel buttons. Each checkbox writes its requirement's isAccepted flag
 * and re-evaluates whether OK is enabled. Each row's text carries a clickable span that opens the
 * requirement's URL in a Custom Tab, falling back to a browser, or shows its text in a
 * PolicyTextDialog. OK calls the listener and dismisses only when every flag is set; otherwise it
 * shows a toast.
 */
package com.prirero.android.legalrequirements.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.dialogs.PolicyTextDialog;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class EventPolicyDialog extends DialogFragment {

    /**
     * Bundle key under which the ArrayList of LegalRequirement is stored; onCreate reads it with
     * getSerializable.
     */
    public static final String LEGAL_REQUIREMENTS_ARG = "legal_requirements";

    /**
     * Vertical margins in dp around each requirement row, converted to pixels with
     * ScreenUtils.pxFromDp.
     */
    protected static final int PRIRERO_POLICY_ROW_TOP_MARGIN_DP = 8;
    protected static final int PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP = 8;
    /**
     * The value String.indexOf returns when the link label does not occur in the row text.
     */
    private static final int LINK_TEXT_NOT_FOUND = -1;
    private static final String PRIRERO_POLICY_TEXT_COLOR = "#000000";
    private static final String PRIRERO_POLICY_LINK_COLOR = "#fb4f15";
    private static final String PRIRERO_POLICY_CHECKBOX_COLOR = "#fb4f15";

    /**
     * Vertical container holding every requirement row followed by the bottom bar; it is added to
     * the scroll view in onCreateView.
     */
    private LinearLayout prireRoPolicyLayout;
    /**
     * The requirement objects shown in the rows; the checkboxes write their isAccepted flags
     * directly.
     */
    private ArrayList<LegalRequirement> legalRequirements = new ArrayList<>();
    /**
     * Set through newInstance and called from the OK click.
     */
    private PolicyDialogListener policyDialogListener;
    private TrHelper trHelper = TrHelper.getInstance();
    /**
     * Both buttons are assigned in initBottomBar, which has to run before initListeners uses them.
     */
    private Button okButton;
    private Button cancelButton;


    /**
     * Sets no arguments; the requirement list comes from arguments placed on the returned fragment
     * under LEGAL_REQUIREMENTS_ARG.
     */
    public static EventPolicyDialog newInstance(PolicyDialogListener policyDialogListener) {
        EventPolicyDialog eventPolicyDialog = new EventPolicyDialog();
        eventPolicyDialog.setPolicyDialogListener(policyDialogListener);
        return eventPolicyDialog;
    }

    private void setPolicyDialogListener(PolicyDialogListener policyDialogListener) {
        this.policyDialogListener = policyDialogListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);
        if (getArguments() != null) {
            // Raw cast of the bundled list; if the key is absent, getSerializable yields null and
            // hasPrireRoPolicies reports no requirements.
            legalRequirements = (ArrayList) getArguments().getSerializable(LEGAL_REQUIREMENTS_ARG);
        }
        // Not cancelable, so touches outside the dialog do not close it and default Back handling
        // does not cancel it.
        setCancelable(false);
        // Retained so the listener, which is not saved in arguments, survives recreation;
        // onDestroyView keeps the dialog from being dismissed then.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Overriding onBackPressed makes Back dismiss the fragment directly, bypassing the
        // non-cancelable setting made in onCreate.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                    EventPolicyDialog.this.dismiss();
            }

        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_policy_dialog, container, false);

        // Must run before initListeners, because building the bottom bar is what assigns okButton
        // and cancelButton.
        createPrireRoPolicyViewIfNecessary();

        ScrollView policyContainer = view.findViewById(R.id.policy_container);
        // A new layout is built on every onCreateView, so a retained instance never re-adds a view
        // that still belongs to a destroyed hierarchy; a ScrollView accepts only one direct child.
        policyContainer.addView(prireRoPolicyLayout);

        initListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the dialog's teardown during recreation from reaching
        // the fragment as a dismissal.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    private void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without calling the listener; the isAccepted flags keep whatever
                // values the checkboxes gave them.
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the flags instead of relying on the enabled state, because OK starts
                // enabled and is only disabled after a checkbox first changes.
                if (areAllPrireRoPolicesAccepted()) {
                    policyDialogListener.onAllPoliciesAccepted();
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), trHelper.findBundled("login.legal_requirements.error"),
                                   Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void createPrireRoPolicyViewIfNecessary() {
        // With a null or empty list nothing is built, so prireRoPolicyLayout and both buttons stay
        // unassigned.
        if (hasPrireRoPolicies()) {
            prireRoPolicyLayout = createPolicyLayout();
            // Rows follow list order, each holding the checkbox first and then its text.
            for (LegalRequirement legalRequirement : legalRequirements) {
                LinearLayout policyRow = createPolicyRowLayout();
                policyRow.addView(createPolicyCheckbox(legalRequirement));
                policyRow.addView(createPolicyText(legalRequirement));

                prireRoPolicyLayout.addView(policyRow);
            }
            // The bottom bar is the last child of the same container, so it scrolls with the rows.
            prireRoPolicyLayout.addView(initBottomBar());
        }

    }

    private View initBottomBar() {
        // With a null root, the layout_ attributes of the XML root are not applied; the
        // container's default params are used when it is added.
        View bottomBar = getLayoutInflater().inflate(R.layout.event_policy_dialog_bottom_bar, null);
        cancelButton = bottomBar.findViewById(R.id.cancel_button);
        okButton = bottomBar.findViewById(R.id.ok_button);
        return bottomBar;
    }

    private boolean hasPrireRoPolicies() {
        return (legalRequirements != null && legalRequirements.size() > 0);
    }

    private LinearLayout createPolicyLayout() {
        LinearLayout prireRoPolicyLayout = new LinearLayout(getActivity());
        prireRoPolicyLayout.setOrientation(LinearLayout.VERTICAL);
        prireRoPolicyLayout.setId(R.id.spp_main_layout);
        LinearLayout.LayoutParams prireRoPolicyLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                           ViewGroup.LayoutParams.WRAP_CONTENT);
        prireRoPolicyLayout.setLayoutParams(prireRoPolicyLayoutParams);
        return prireRoPolicyLayout;
    }

    private LinearLayout createPolicyRowLayout() {
        LinearLayout rowLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                     ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, ScreenUtils.pxFromDp(getActivity(), PRIRERO_POLICY_ROW_TOP_MARGIN_DP), 0,
                                      ScreenUtils.pxFromDp(getActivity(), PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP));
        rowLayout.setLayoutParams(linearLayoutParams);
        return rowLayout;
    }

    private CheckBox createPolicyCheckbox(final LegalRequirement legalRequirement) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(R.id.spp_checkbox);
        checkBox.setButtonTintList(privacyCheckboxColor());
        // The row is a LinearLayout, which converts these params to its own type while keeping
        // width, height and margins.
        RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        checkBox.setLayoutParams(checkBoxLayoutParams);
        checkBox.setGravity(Gravity.CENTER_VERTICAL);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes into the shared requirement object, so areAllPrireRoPolicesAccepted sees
                // the change at once.
                legalRequirement.isAccepted = isChecked;
                // For example, with three requirements and two checked, OK is disabled; checking
                // the third enables it, and unchecking any one disables it again.
                enableOkButtonWhenAllRequirementsAreChecked();
            }
        });

        return checkBox;
    }

    private void enableOkButtonWhenAllRequirementsAreChecked() {
        if (areAllPrireRoPolicesAccepted()) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private ColorStateList privacyCheckboxColor() {
        // A ColorStateList uses the first state set that matches, so the disabled entry is tested
        // before the two enabled ones.
        int[][] states = new int[][]{
                new int[]{ -android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked} // checked
        };

        int[] colors = new int[]{
                Color.BLACK, // disabled
                Color.BLACK, // unchecked
                Color.parseColor(PRIRERO_POLICY_CHECKBOX_COLOR) // checked
        };

        return new ColorStateList(states, colors);
    }

    private TextView createPolicyText(final LegalRequirement legalRequirement) {
        TextView privacyText = new TextView(getActivity());
        privacyText.setTextColor(Color.parseColor(PRIRERO_POLICY_TEXT_COLOR));
        privacyText.setLinkTextColor(Color.parseColor(PRIRERO_POLICY_LINK_COLOR));
        String formattedResult = fillTemplateWithLinkValue(legalRequirement.label, legalRequirement.linkLabel);
        privacyText.setText(formattedResult);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);

        textLayoutParams.gravity = Gravity.FILL;
        privacyText.setLayoutParams(textLayoutParams);

        // Must come after setText, because makeLink builds its span from the text already on the
        // view.
        makeTextClickable(privacyText, legalRequirement);
        return privacyText;
    }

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

        // The span covers the first occurrence of linkLabel in the rendered text, and tapping it
        // opens the requirement's URL or text.
        makeLink(textView, legalRequirement.linkLabel, clickableSpan);
    }

    private void makeLink(TextView textView, String link, ClickableSpan clickableSpan) {
        SpannableString spannableString = new SpannableString(textView.getText());

        int startIndexOfLink = textView.getText().toString().indexOf(link);
        if (startIndexOfLink == LINK_TEXT_NOT_FOUND) {
            Timber.w("Text to create a link on for legal requirement was not found, append the link at the end of the sentence");
            String refactoredText = textView.getText().toString();
            textView.setText(refactoredText + " " + link);
            makeLink(textView, link, clickableSpan);
        } else {
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what routes taps on the text to the ClickableSpan's onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

    private void openPolicyLink(LegalRequirement legalRequirement) {

        // A URL is opened when link is non-empty, and also when link and text are both empty, in
        // which case the empty URL opens nothing. The text dialog is used only for an empty link
        // with a non-empty text.
        if (!legalRequirement.link.isEmpty() || (legalRequirement.link.isEmpty() && legalRequirement.text.isEmpty())) {
            openUrlWithChromeEngine(legalRequirement.link);
        } else {
            openTextWithPolicyDialog(legalRequirement.linkLabel, legalRequirement.text);
        }
    }

    private void openUrlWithChromeEngine(String url) {
        try {
            // An empty URL opens nothing and raises no error.
            if (!url.isEmpty()) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor(PRIRERO_POLICY_LINK_COLOR));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
            }
        } catch (AndroidRuntimeException ex) {
            // If the Custom Tabs launch throws AndroidRuntimeException, a plain ACTION_VIEW intent
            // is tried instead.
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

    /**
     * linkLabel becomes the title. The text shows in its own full-screen window over this dialog
     * and is added to the back stack, so Back removes it before this dialog.
     */
    private void openTextWithPolicyDialog(String title, String text) {
        PolicyTextDialog policyTextDialog = new PolicyTextDialog();

        Bundle bundle = new Bundle();
        bundle.putString(PolicyTextDialog.TITLE_POLICY_ARG, title);
        bundle.putString(PolicyTextDialog.TEXT_POLICY_ARG, text);

        policyTextDialog.setArguments(bundle);
        policyTextDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The text dialog slides in from the bottom when shown and slides out to the bottom when
        // the back stack pops it.
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
        // The activity content lies under this dialog's window, so the text gets a window of its
        // own; the back-stack entry is popped when it is dismissed.
        policyTextDialog.show(transaction.addToBackStack(null), null);
    }

    private boolean areAllPrireRoPolicesAccepted() {
        // Starts true, so an empty list counts as all accepted; once a false flag is met, the
        // result stays false. For example, flags true, false, true give true, false, false.
        boolean areAllAccepted = true;
        for (LegalRequirement legalRequirement : legalRequirements) {
            if (legalRequirement.isAccepted && areAllAccepted) {
                areAllAccepted = true;
            } else {
                areAllAccepted = false;
            }

        }
        return areAllAccepted;
    }

    /**
     * Resets only the isAccepted flags; the checked state of checkboxes already built is left as
     * it is.
     */
    private void invalidatePrireRoPolicies() {
        if (hasPrireRoPolicies()) {
            for (LegalRequirement legalRequirement : legalRequirements) {
                legalRequirement.isAccepted = false;
            }
        }
    }


    /**
     * Called from the OK click once every requirement is accepted, just before the dialog
     * dismisses itself.
     */
    public interface PolicyDialogListener {
        void onAllPoliciesAccepted();

    }
}
