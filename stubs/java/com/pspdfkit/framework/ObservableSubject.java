// Stand-in for the PDF SDK's ObservableSubject (not served): called members only.

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** A subject that hands out only its observable side. */
public class ObservableSubject<T> {
    @NonNull public final PublishSubject<T> subject = PublishSubject.create();

    @NonNull
    public Observable<T> asObservable() {
        return subject.hide();
    }
}
