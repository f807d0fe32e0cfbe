// Stand-in for the PDF SDK's ResultObserver (not served): called members only.
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/** An observer of a single result that needs no subscription handling. */
public abstract class ResultObserver<T> implements SingleObserver<T> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }
}
