// Stand-in for the PDF viewer SDK's observer helper (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import io.reactivex.observers.DisposableSingleObserver;

/** A disposable single observer whose errors are only logged; subclasses handle the value. */
public abstract class SimpleSingleObserver<T> extends DisposableSingleObserver<T> {
    @Override
    public void onError(@NonNull Throwable e) {
        Log.w("PSPDFKit", "Single failed", e);
    }
}
