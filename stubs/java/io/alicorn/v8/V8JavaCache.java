// Stand-in for the io.alicorn V8 adapter (not served): called members only. The Java objects
// injected into one V8 runtime, by id.
package io.alicorn.v8;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class V8JavaCache {

    final Map<String, Object> injectedObjects = new ConcurrentHashMap<>();
    final Map<Class<?>, V8JavaAdapter.JsTransformation<?>> transformations = new ConcurrentHashMap<>();
}
