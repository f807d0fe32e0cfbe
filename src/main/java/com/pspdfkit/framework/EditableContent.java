package com.pspdfkit.framework;

/**
 * Content that can be recycled.
 **/
public interface EditableContent {

    /**
     * Reset the object so it can be reused.
     **/
    void recycle();
}
