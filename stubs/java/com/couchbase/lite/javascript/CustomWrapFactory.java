// Stand-in for Couchbase Lite 1.x (not served): called members only. A Rhino WrapFactory that hands
// Java maps and lists to scripts as native JavaScript objects and arrays, and strings and numbers as
// JavaScript primitives.
package com.couchbase.lite.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

import java.util.List;
import java.util.Map;

public class CustomWrapFactory extends WrapFactory {

    private final Scriptable scope;

    public CustomWrapFactory(Scriptable scope) {
        this.scope = scope;
        setJavaPrimitiveWrap(false);
    }

    @Override
    public Object wrap(Context cx, Scriptable scope, Object obj, Class<?> staticType) {
        if (obj instanceof Map || obj instanceof List) {
            return toScriptable(cx, obj);
        }
        return super.wrap(cx, scope, obj, staticType);
    }

    @Override
    public Scriptable wrapNewObject(Context cx, Scriptable scope, Object obj) {
        if (obj instanceof Map || obj instanceof List) {
            return (Scriptable) toScriptable(cx, obj);
        }
        return super.wrapNewObject(cx, scope, obj);
    }

    private Object toScriptable(Context cx, Object obj) {
        if (obj instanceof Map) {
            NativeObject o = new NativeObject();
            ScriptRuntime.setBuiltinProtoAndParent(o, scope, org.mozilla.javascript.TopLevel.Builtins.Object);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
                o.put(String.valueOf(e.getKey()), o, toScriptable(cx, e.getValue()));
            }
            return o;
        }
        if (obj instanceof List) {
            List<?> list = (List<?>) obj;
            Object[] items = new Object[list.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toScriptable(cx, list.get(i));
            }
            NativeArray a = new NativeArray(items);
            ScriptRuntime.setBuiltinProtoAndParent(a, scope, org.mozilla.javascript.TopLevel.Builtins.Array);
            return a;
        }
        if (obj instanceof Number && !(obj instanceof Double)) {
            return ((Number) obj).doubleValue();
        }
        if (obj instanceof Character) {
            return String.valueOf(obj);
        }
        return obj;
    }
}
