/*
 * Runs an app script named by the "path" parameter, passing the "params" map as script arguments.
 * The source is loaded through `AppScripts` and executed by the shared `AsExecutor`. A successful
 * result is discarded and errors are only logged, both when loading the source fails and when the
 * script itself reports an error.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Map;

public class RunScriptFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        final Map<String, Object> queryParams = getParameters();
        // The script path doubles as the name reported to the executor and in error logs.
        final String pathToJs = CouchTyper.toString(queryParams.get("path"));
        final Map<String, Object> params = CouchTyper.toNullableMap(queryParams.get("params"));

        try {
            String scriptSource = AppScripts.INSTANCE.getJsSourceCode(pathToJs);
            // Asynchronous: this method returns before the script finishes, and outcomes arrive
            // only through the callback.
            AsExecutor.getInstance().runScript(scriptSource, params, pathToJs, new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object result) {
                }

                @Override
                public void onErrorResult(Throwable error) {
                    PrireRoLog.e(PrireRoFunction.TAG, "Error at running prirero://runscript (" + pathToJs + ")", error);
                }
            });
        } catch (IOException e) {
            // Only a failure to read the script source lands here; execution errors arrive in
            // `onErrorResult`.
            PrireRoLog.e(TAG, "Unable to execute prirero://runscript (" + pathToJs + ")", e);
        }
    }
}
