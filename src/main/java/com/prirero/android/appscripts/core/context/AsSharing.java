package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.google.common.base.Strings;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

/**
 * device.sharing: hands text or a file to the system's share sheet.
 */
public class AsSharing extends JsAwareObject {

    private static final long serialVersionUID = -4431163962283470829L;

    private static final String TAG = AsSharing.class.getSimpleName();

    /**
     * Params: "text" or "uri" (a file or a remote URL), with the share options of event.ui
     * ("subject", "to", "title", "mimeType"). The callback gets (error).
     */
    public void systemExport(Map params, @NonNull AsFunction callbackFunction) {
        String error = null;
        try {
            AsUi ui = new AsUi();
            // A non-empty uri wins over text when both are given.
            String uri = params != null ? CouchTyper.toString(params.get("uri")) : "";
            if (!Strings.isNullOrEmpty(uri)) {
                ui.shareBinary(uri, params);
            } else if (params != null && params.get("text") != null) {
                ui.shareText(CouchTyper.toString(params.get("text")), params);
            } else {
                error = "Nothing to export: give text or uri";
            }
        } catch (Exception e) {
            PrireRoLog.w(TAG, "System export failed", e);
            // nullToEmpty keeps the error non-null, so the callback still sees a failure when the
            // exception has no message.
            error = Strings.nullToEmpty(e.getMessage());
        }
        // The callback runs with a null error right after the share is handed off.
        executeFunctionOnCurrentEventLoop(callbackFunction, error);
    }
}
