/*
 * Alert dialog driven by scripts. A script passes a map of title, message and buttons, then calls
 * show. show converts each button's action into a pending callback and hands fragment setup to the
 * app-scripts workers. The fragment is shown only once an activity is visible, through the app
 * helper. The helper and the fragment are both created lazily and can be replaced in tests.
 */
package com.prirero.android.appscripts.core.context.ui;

import android.support.annotation.VisibleForTesting;

import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.fragments.AlertDialogFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsAlertDialog extends JsAwareObject {

    private static final long serialVersionUID = 6308487099722446879L;

    private AppHelper appHelper;
    private Map dialogData;
    private AlertDialogFragment adaptedAlertDialogFragment;


    public AppHelper getAppHelper() {
        // Falls back to the shared singleton unless a test has injected a helper.
        if (appHelper == null) {
            appHelper = AppHelper.INSTANCE;
        }
        return appHelper;
    }

    @VisibleForTesting
    public void setAppHelper(AppHelper appHelper) {
        this.appHelper = appHelper;
    }

    /**
     * Configure the alert dialog
     * @param dialogData map with "title", "message" and "buttons" (each button with "title" and "action")
     */
    public void initializeDialog(Map dialogData) {
        this.dialogData = dialogData;
    }

    public void show() {
        // Requires initializeDialog first; without it dialogData is null and this line throws.
        String title = CouchTyper.toString(dialogData.get("title"));
        String message = CouchTyper.toString(dialogData.get("message"));
        List<Map<String, Object>> buttons = new ArrayList<>();

        // Each entry must be a map, or the cast below fails.
        for (Object buttonData : CouchTyper.toList(dialogData.get("buttons"))) {
            Map<String, Object> button = new HashMap<>();
            button.put("title", CouchTyper.toString(((Map) buttonData).get("title")));
            Object jsFunction = ((Map) buttonData).get("action");
            // The action is converted through the script engine on the calling thread and stored
            // under appscript_action for the fragment.
            AsFunction asFunction = getJsEngine().toAsFunction(jsFunction);
            AsPendingFunction callBackFunction = toPendingFunction(asFunction);
            button.put("appscript_action", callBackFunction);
            buttons.add(button);
        }

        // Captures the values computed above, so later changes to the dialog map do not alter a
        // dialog that has already been requested.
        VoidCallable dialogCreator = () -> {
            getAdaptedAlertDialogFragment().setButtons(buttons);
            getAdaptedAlertDialogFragment().setTitle(title);
            getAdaptedAlertDialogFragment().setMessage(message);
            // Defers showing until an activity is visible, then uses that activity's fragment
            // manager with the tag alert_dialog.
            getAppHelper().onActivityVisible(currentFragmentManager -> getAdaptedAlertDialogFragment().show(currentFragmentManager, "alert_dialog"));
        };
        executeAppScriptsWorkers(dialogCreator);
    }

    public void dismiss() {
        getAdaptedAlertDialogFragment().dismiss();
    }


    /**
     * Created once and reused, so dismiss acts on the same fragment that show configured.
     */
    private AlertDialogFragment getAdaptedAlertDialogFragment() {
        if (adaptedAlertDialogFragment == null) {

            adaptedAlertDialogFragment = new AlertDialogFragment();

        }
        return adaptedAlertDialogFragment;
    }

    @VisibleForTesting
    public void setAdaptedAlertDialogFragment(AlertDialogFragment adaptedAlertDialogFragment) {
        this.adaptedAlertDialogFragment = adaptedAlertDialogFragment;
    }
}
