/*
 * Read contract for a cached value given to scripts: read it as a string or a parsed object, test
 * each form in advance, or check for no value. The stream, URI and file accessors are deprecated.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import android.support.annotation.Nullable;

import com.prirero.android.appscripts.core.context.JsObject;
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter;

import java.io.File;
import java.io.InputStream;

public interface AsCacheResult extends JsObject, JsObjectSelfAdapter {
    @Nullable String string() throws IllegalArgumentException;
    boolean isString();
    @Nullable Object object() throws IllegalArgumentException;
    boolean isObject();
    boolean isNull();
    @Deprecated @Nullable InputStream binary() throws IllegalArgumentException;
    @Deprecated @Nullable String uri();
    @Deprecated @Nullable File file();
}
