/*
 * Offers a list of duration suggestions in a retained dialog and reports the tapped one to a
 * listener. The caller must supply the adapter through setDurationsAdapter before the dialog is
 * created, because the builder binds it at that moment. A tap reads the item's value map, converts
 * its "duration" and "title" entries with CouchTyper and passes them to onDurationSelected.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.prirero.android.fragments.NewMeetingNavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;

import java.util.Map;

public class DurationSelectDialog extends DialogFragment {

    private static final String TAG = DurationSelectDialog.class.getSimpleName();
    /**
     * Shared by all instances and used here only for the dialog title.
     */
    private static final TrHelper trHelper = TrHelper.getInstance();

    private DurationSelectDialogListener durationSelectDialogListener;

    private ArrayAdapter<NewMeetingNavFragment.SuggestionItem> durationsAdapter;

    public void setDurationSelectDialogListener(DurationSelectDialogListener durationSelectDialogListener) {
        this.durationSelectDialogListener = durationSelectDialogListener;
    }

    public interface DurationSelectDialogListener {
        void onDurationSelected(int duration, String title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        setRetainInstance(true);
        builder.setTitle(trHelper.find("newmeeting_nav.select_duration"))
                .setCancelable(true)
                .setAdapter(durationsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewMeetingNavFragment.SuggestionItem tmpItem = durationsAdapter.getItem(which);
                        // An adapter entry may be null; then the listener is skipped, but the
                        // dialog is still dismissed below.
                        if (tmpItem != null) {
                            Map<String, Object> itemMap = tmpItem.getValues();
                            durationSelectDialogListener.onDurationSelected(CouchTyper.toInt(itemMap.get("duration")), CouchTyper.toString(itemMap.get("title")));
                        }
                        // Closes the dialog after every tap, whether or not a value was reported.
                        DurationSelectDialog.this.dismiss();
                    }
                });

        return builder.create();
    }

    public void setDurationsAdapter(ArrayAdapter<NewMeetingNavFragment.SuggestionItem> durationsAdapter) {
        this.durationsAdapter = durationsAdapter;
    }
}
