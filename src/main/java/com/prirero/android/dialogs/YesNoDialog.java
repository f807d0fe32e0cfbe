/*
 * Adds a positive and a negative button to the base dialog, labelled with the bundled OK and
 * Cancel strings, and lets showSelf attach a click listener to each.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

/*
Overrides the SimpleDialog to include buttons for yes & no.
*/
public class YesNoDialog extends SimpleDialog {


    /**
     * Both start as the inherited emptyListener. A null argument to showSelf keeps whatever
     * listener is already stored, including one from an earlier call.
     */
    private DialogInterface.OnClickListener onYesListener = emptyListener;
    private DialogInterface.OnClickListener onNoListener = emptyListener;


    @Override
    protected void onBuilderConstructed(AlertDialog.Builder dialogBuilder) {
        // The builder keeps the listener references passed here, so they must be assigned before
        // this hook runs.
        dialogBuilder.setPositiveButton(trHelper.findBundled("general.ok"), onYesListener);
        dialogBuilder.setNegativeButton(trHelper.findBundled("general.cancel"), onNoListener);
    }

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYesListener){
        showSelf(title, message, onYesListener, null);
    }

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYesListener,
                         DialogInterface.OnClickListener onNoListener){
        if (onYesListener != null) {
            this.onYesListener = onYesListener;
        }
        if (onNoListener != null) {
            this.onNoListener = onNoListener;
        }
        super.showSelf(title, message);
    }

    @Override
    @NonNull
    protected String getDialogPrefixName() {
        return "yes_no_dialog";
    }
}
