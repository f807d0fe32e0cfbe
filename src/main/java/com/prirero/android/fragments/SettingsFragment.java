package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.TypedValue;
import android.view.View;

import com.prirero.android.R;
import com.prirero.android.lock.event.edit.EditLockCodePreference;

/**
 * The app settings opened by the "openappsettings" function. Its one entry changes the code of
 * the event lock (EditLockCodePreference, which brings its own dialog).
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * The same tag both shows the dialog and finds one already shown, so both uses must stay
     * equal.
     */
    private static final String DIALOG_FRAGMENT_TAG = "edit_lock_code_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preference screens read "preferenceTheme" from the activity theme; the overlay adds it
        // without touching the rest of the app theme.
        getActivity().getTheme().applyStyle(R.style.SettingsThemeOverlay, false);
        // Runs after the overlay, because super.onCreate resolves the preference theme and fails
        // when it is missing.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added over the home screen as the navs are, so it draws the window's background.
        TypedValue background = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        view.setBackgroundResource(background.resourceId);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_settings, rootKey);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof EditLockCodePreference) {
            // A dialog already under this tag, from a double tap or restored after recreation, is
            // not added a second time.
            if (getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
                return;
            }
            DialogFragment dialog = ((EditLockCodePreference) preference).getDialog();
            // The dialog gets this fragment as its target, with request code 0.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            // Every other preference type keeps the library's own dialog.
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
