// Stand-in for the io.alicorn V8 adapter (not served): called members only.
package io.alicorn.v8;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

public final class V8JavaObjectUtils {

    private V8JavaObjectUtils() {
    }

    /** Forgets what was injected into the runtime. */
    public static void releaseV8Resources(V8 v8) {
        V8JavaAdapter.removeCacheForRuntime(v8);
    }

    /**
     * A V8 array becomes a List, a V8 object a Map,
     * any other value stays as it is; the result must be of the given class.
     */
    public static Object translateJavascriptArgumentToJava(Class<?> javaClass, Object argument, V8 v8, V8JavaCache cache) {
        Object javaValue;
        if (argument instanceof V8Array) {
            javaValue = V8ObjectUtils.toList((V8Array) argument);
        } else if (argument instanceof V8Object) {
            javaValue = V8ObjectUtils.toMap((V8Object) argument);
        } else {
            javaValue = argument;
        }
        if (javaValue != null && !javaClass.isInstance(javaValue)) {
            throw new IllegalArgumentException("Cannot translate " + argument + " to " + javaClass.getName());
        }
        return javaValue;
    }
}
