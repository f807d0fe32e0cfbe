package com.prirero.android.appscripts.core.context

import com.prirero.android.appscripts.core.JsObjectAdapter

/**
 * A JS object that is its own adapter: engines without a dedicated adapter class expose it as it
 * is. Its adaptee is itself until an implementing class keeps another one.
 */
interface JsObjectSelfAdapter : JsObject, JsObjectAdapter<JsObjectSelfAdapter> {

    /**
     * Always yields this object itself, so adapter code can treat the object and its adaptee as
     * the same.
     */
    override var adaptee: JsObjectSelfAdapter
        get() = this
        set(value) {
            // a self adapter adapts only itself; classes that hold another adaptee override this
        }
}
