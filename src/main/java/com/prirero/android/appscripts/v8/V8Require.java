/*
 * Supplies CommonJS-style require to a V8 runtime. install registers this object as the global
 * _require and defines a JS require that caches each path's exports in a closure. _require checks
 * that its first argument is a string, loads that module's source from AppScripts, runs it inside
 * a function given module and exports, and returns module.exports.
 */
package com.prirero.android.appscripts.v8;

import android.support.annotation.NonNull;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.eclipsesource.v8.utils.V8ObjectUtils;
import com.prirero.android.models.AppScripts;

import java.io.IOException;
import java.util.List;

public class V8Require implements JavaCallback {

    private static final String EXPORTS = "exports";
    private static final String MODULE = "module";
    private final AppScripts sourceProvider;

    public V8Require(AppScripts sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    public Object invoke(V8Object receiver, V8Array jsParameters) {

        List<Object> params = V8ObjectUtils.toList(jsParameters);
        // require() with no argument or with a non-string first argument, e.g. require(5), throws.
        if (params.size() == 0) {
            throw new IllegalArgumentException("Non-empty argument is mandatory for .require(...) !");
        }

        Object firstParam = params.get(0);
        if (!(firstParam instanceof String)) {
            throw new IllegalArgumentException(".require(...) argument must be String !");
        }

        String moduleName = (String) firstParam;

        V8 v8 = receiver.getRuntime();

        V8Value exportsJsObj = getExports(moduleName, v8);

        return exportsJsObj;
    }

    @NonNull
    private V8Value getExports(String moduleName, V8 v8) {
        try {

            String jsSourceCode = sourceProvider.getJsSourceForRequire(moduleName);

            // For source "exports.a = 1" this builds "(function (module) {var exports =
            // module.exports;\nexports.a = 1;\nreturn module.exports;})({exports: {}});". The
            // newline after the source keeps a trailing line comment from swallowing the return.
            // Returning module.exports means a module that reassigns module.exports is honoured.
            String returnExportsJsScript = "(function (module) {var "
                    + EXPORTS
                    + " = module."
                    + EXPORTS
                    + ";\n" // support "// coments" in code of module
                    + jsSourceCode
                    + ";\n"
                    + "return module." + EXPORTS + ";"
                    + "})({" + EXPORTS + ": {}});";

            V8Object jsObjectToExport = v8.executeObjectScript(returnExportsJsScript);

            return jsObjectToExport;

        } catch (IOException e) {
            // A failed source read is rethrown unchecked, since invoke cannot declare IOException.
            throw new RuntimeException(e);
        }
    }

    // public part

    public void install(V8 v8) {

        // let's create '_require(...)' method in global scope
        v8.registerJavaMethod(this, "_require");

        // and made regular 'require(...)' function based on '_require(...)':
        v8.executeVoidScript(
                "var require = (function () {\n" +
                        "  var cachedExports = {};\n" +
                        "\n" +
                        "  return function requireCachingNativeImpl(path) {\n" +
                        "    if (cachedExports[path]) {\n" +
                        "      return cachedExports[path];\n" +
                        "    } else {\n" +
                        "      return cachedExports[path] = _require(path);\n" +
                        "    }\n" +
                        "  }\n" +
                        "})();"
        );
    }


    // internal helpers

    public static V8Require createRequire(AppScripts sourceProvider) {
        // Same as calling the constructor; used by V8AsExecutor once per runtime.
        return new V8Require(sourceProvider);
    }
}
