/*
 * Builds a login form at run time from the field map in the arguments and posts the entered values
 * through a task that each subclass makes. onCreate reads the endpoint, title and form from the
 * arguments. onCreateView lays the fields out in sorted order and records each field's view in
 * fieldViews. sendForm reads the values back from those same views, checks the required ones and
 * starts the task only when all of them are filled, so a field without a view is never sent.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.tasks.ActivationFormTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A login form described by an activation page ("form": name to field, in "order"), posted to the
 * page's "endpoint". Subclasses say what the post means (public login, third-party login) through
 * the task they make.
 */
public abstract class ActivationFormFragment extends CoreFragment {

    protected final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    protected String endpoint;
    protected String title;
    protected HashMap<String, ActivationInfo.Field> form;

    /**
     * Field name to the view that holds its value (EditText or Spinner of values).
     */
    protected final Map<String, View> fieldViews = new LinkedHashMap<>();

    /**
     * Called only by sendForm, with the collected values keyed by field name; the returned task is
     * executed right away.
     */
    protected abstract ActivationFormTask newActivationFormTask(Map<String, String> params);

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give an empty bundle, so endpoint and title become null and the form
        // becomes empty instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        endpoint = args.getString("endpoint");
        title = args.getString("title");
        form = (HashMap<String, ActivationInfo.Field>) args.getSerializable("form");
        // A null form becomes an empty map, so the page still shows its title and button, and
        // sendForm then starts the task with no parameters.
        if (form == null) {
            form = new HashMap<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_form, container, false);
        TextView titleTextView = view.findViewById(R.id.form_title);
        LinearLayout formContainer = view.findViewById(R.id.form_container);
        Button sendButton = view.findViewById(R.id.send_button);

        titleTextView.setText(title);
        // Cleared before rebuilding because the view can be created again for the same fragment,
        // and old entries would point at views that are no longer shown.
        fieldViews.clear();
        for (Map.Entry<String, ActivationInfo.Field> entry : sortedFields()) {
            addField(inflater, formContainer, entry.getKey(), entry.getValue());
        }

        sendButton.setText(mTrHelper.findBundled("general.ok"));
        sendButton.setOnClickListener(v -> sendForm());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideActionBar();
    }

    private List<Map.Entry<String, ActivationInfo.Field>> sortedFields() {
        List<Map.Entry<String, ActivationInfo.Field>> fields = new ArrayList<>(form.entrySet());
        // The order comes from the fields' own compareTo, since a HashMap has no stable order of
        // its own.
        Collections.sort(fields, (a, b) -> a.getValue().compareTo(b.getValue()));
        return fields;
    }

    private void addField(LayoutInflater inflater, LinearLayout formContainer, String name, ActivationInfo.Field field) {
        TextView label = new TextView(getActivity());
        label.setText(ActivationHelper.translateBranding(field.title));
        formContainer.addView(label);

        View fieldView;
        // A Select field becomes a spinner of its value texts; every other type becomes a text
        // field whose keyboard is chosen by inputTypeOf.
        if (field.getType() == ActivationInfo.Field.FieldType.Select) {
            List<String> texts = new ArrayList<>();
            // Null values give an empty spinner, which valueOf then reads as an empty value.
            if (field.values != null) {
                for (ActivationInfo.Value value : field.values) {
                    texts.add(ActivationHelper.translateBranding(value.text));
                }
            }
            Spinner spinner = new Spinner(getActivity());
            spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, texts));
            fieldView = spinner;
        } else {
            EditText editText = new EditText(getActivity());
            editText.setHint(ActivationHelper.translateBranding(field.placeholder));
            editText.setInputType(inputTypeOf(field.getType()));
            fieldView = editText;
        }
        // The field name is both the view's tag and its key in fieldViews, and sendForm uses that
        // key to find the field again.
        fieldView.setTag(name);
        formContainer.addView(fieldView);
        fieldViews.put(name, fieldView);
    }

    /**
     * Number, Password and Email get their own keyboard; any other type falls back to plain text.
     */
    private static int inputTypeOf(ActivationInfo.Field.FieldType fieldType) {
        switch (fieldType) {
            case Number:
                return InputType.TYPE_CLASS_NUMBER;
            case Password:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case Email:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Collects the values and starts the task, unless a field that is not optional is empty.
     *
     * @return true when the form was sent
     */
    protected boolean sendForm() {
        Map<String, String> params = new HashMap<>();
        boolean valid = true;
        // The loop goes on after a failure, so every empty required field is marked at once; each
        // key here came from form, so the lookup always finds its field.
        for (Map.Entry<String, View> entry : fieldViews.entrySet()) {
            ActivationInfo.Field field = form.get(entry.getKey());
            String value = valueOf(field, entry.getValue());
            if (value.isEmpty() && !field.optional) {
                // Only a text field can show an error, so an empty required spinner blocks sending
                // without a visible mark.
                if (entry.getValue() instanceof EditText) {
                    ((EditText) entry.getValue()).setError(mTrHelper.findBundled("general.required_field"));
                }
                valid = false;
            } else {
                params.put(entry.getKey(), value);
            }
        }
        if (!valid) {
            return false;
        }
        // The activity can be null once the fragment is detached; then the keyboard is left alone,
        // but the task still starts.
        if (getActivity() != null) {
            DeviceHelper.forceHideKeyboard(getActivity());
        }
        newActivationFormTask(params).execute();
        return true;
    }

    /**
     * For a spinner this returns the identifier of the chosen value, not its shown text, and an
     * empty string when nothing is chosen, the position falls outside values or the identifier is
     * null. For example, position 1 of values [a, b] gives b's identifier. A text field gives its
     * trimmed text, so a value of only spaces counts as empty.
     */
    private static String valueOf(ActivationInfo.Field field, View view) {
        if (view instanceof Spinner) {
            int position = ((Spinner) view).getSelectedItemPosition();
            if (field.values != null && position >= 0 && position < field.values.size()) {
                String identifier = field.values.get(position).identifier;
                return identifier != null ? identifier : "";
            }
            return "";
        }
        return ((EditText) view).getText().toString().trim();
    }
}
