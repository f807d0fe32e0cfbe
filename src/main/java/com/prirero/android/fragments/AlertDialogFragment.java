/*
 * Shows an alert with up to three buttons, whose settings come from setters called before it is
 * shown and are kept only in fields. The fragment is retained so those fields survive rotation. A
 * click runs the button's script callback or parses its prirero action and executes it on the
 * parent nav fragment. If the alert is a before-start nav, every dismissal sends the
 * "before_start_executed" broadcast.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Alert shown by the "alert" function and by app scripts (event.ui.alert). Each button has a
 * "title" and runs either a prirero function ("action": url or method map) or a script callback
 * ("appscript_action"). As a before-start nav it reports "before_start_executed" when it closes,
 * so the activation flow goes on.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String TAG = AlertDialogFragment.class.getSimpleName();
    /**
     * Matches the three button slots an alert offers.
     */
    private static final int MAX_BUTTONS = 3;

    /**
     * Each map describes one button; onCreateDialog reads its title and runButtonAction reads its
     * actions.
     */
    private List<Map<String, Object>> buttons = new ArrayList<>();
    private String title;
    private String message;
    private boolean beforeStart;
    private Fragment parentNavFragment;

    /**
     * Null becomes an empty list, so the alert then shows no buttons.
     */
    public void setButtons(List<Map<String, Object>> buttons) {
        this.buttons = buttons != null ? buttons : new ArrayList<>();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Decides both how a string action is parsed and whether closing sends the broadcast.
     */
    public void setBeforeStart(boolean beforeStart) {
        this.beforeStart = beforeStart;
    }

    /**
     * The fragment that button functions run on; when it is not set, the dialog itself is used.
     */
    public void setParentNavFragment(Fragment parentNavFragment) {
        this.parentNavFragment = parentNavFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings live only in fields, so retaining the instance is what keeps them across
        // rotation.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // An alert button bar holds at most a positive, a negative and a neutral button.
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // Buttons after the third are dropped; index 0, 1 and 2 become positive, negative and
        // neutral.
        for (int i = 0; i < buttons.size() && i < MAX_BUTTONS; i++) {
            final Map<String, Object> button = buttons.get(i);
            String buttonTitle = CouchTyper.toString(button.get("title"));
            // Each listener captures its own button map.
            DialogInterface.OnClickListener listener = (dialog, w) -> runButtonAction(button);
            if (which[i] == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(buttonTitle, listener);
            } else if (which[i] == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(buttonTitle, listener);
            } else {
                builder.setNeutralButton(buttonTitle, listener);
            }
        }
        return builder.create();
    }

    private void runButtonAction(Map<String, Object> button) {
        try {
            Object appScriptAction = button.get("appscript_action");
            // A script callback takes precedence, so "action" is ignored when both keys are set.
            if (appScriptAction instanceof AsPendingFunction) {
                ((AsPendingFunction) appScriptAction).trigger();
                return;
            }
            Object action = button.get("action");
            PrireRoUri uri = null;
            if (action instanceof String) {
                uri = PrireRoUri.parse((String) action, beforeStart);
            } else if (action instanceof Map) {
                uri = PrireRoUri.parse((Map) action);
            }
            // An action that is neither a string nor a map runs nothing, but the alert still
            // closes.
            if (uri != null) {
                uri.getFunction().execute(parentNavFragment != null ? parentNavFragment : this);
            }
        } catch (Exception e) {
            // Any failure while parsing or running is logged, so a bad action cannot crash the
            // click.
            PrireRoLog.e(TAG, "Unable to run the alert button action", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires on every dismissal, including back or a tap outside, not only after a button.
        if (beforeStart) {
            LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                    .sendBroadcast(new Intent("before_start_executed"));
        }
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise be dismissed on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
