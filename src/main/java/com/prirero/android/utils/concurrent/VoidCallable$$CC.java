package com.prirero.android.utils.concurrent;

public abstract class VoidCallable$$CC {
    // Default implementation of VoidCallable.call.
    public static Void call(VoidCallable callable) throws Exception {
        callable.voidCall();
        return null;
    }
}
