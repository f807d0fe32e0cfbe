// Stand-in for the io.alicorn V8 adapter (not served): called members only. V8 runs only with
// Android's natives, so this keeps the objects and transformations per runtime and binds nothing
// into JavaScript.
package io.alicorn.v8;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Value;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class V8JavaAdapter {

    /** Turns a Java value of one class into a V8 value. */
    public interface JsTransformation<T> {
        V8Value transform(V8 v8, T javaObject);
    }

    private static final Map<V8, V8JavaCache> caches = new WeakHashMap<>();

    private V8JavaAdapter() {
    }

    public static synchronized V8JavaCache getCacheForRuntime(V8 v8) {
        V8JavaCache cache = caches.get(v8);
        if (cache == null) {
            cache = new V8JavaCache();
            caches.put(v8, cache);
        }
        return cache;
    }

    static synchronized void removeCacheForRuntime(V8 v8) {
        caches.remove(v8);
    }

    /**
     * Keeps the object for the runtime under the name (a generated id when the name is null) and
     * returns that name.
     */
    public static String injectObject(String name, Object object, V8 v8) {
        String id = name != null ? name : "java_object_" + UUID.randomUUID().toString().replace('-', '_');
        getCacheForRuntime(v8).injectedObjects.put(id, object);
        return id;
    }

    public static <T> void setJsTransformation(V8 v8, Class<T> javaClass, JsTransformation<T> transformation) {
        getCacheForRuntime(v8).transformations.put(javaClass, transformation);
    }
}
