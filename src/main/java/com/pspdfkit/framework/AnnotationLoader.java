/*
 * Keeps an annotation's object number and page index so the annotation can be parceled and found
 * again later. getAnnotation returns the held instance at once, or fetches it asynchronously
 * through the document's annotation provider and keeps the result for later calls. Parceling
 * writes only the two ints, so a restored loader has no instance and fetches on first use.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;

/**
 * This class allows lazy loading of the annotations internally.
 */
public class AnnotationLoader implements Parcelable {

    /**
     * Null after restoring from a parcel; filled in once an asynchronous load succeeds.
     */
    private Annotation annotation;
    public int objectNumber;
    public int pageIndex;

    public AnnotationLoader(Annotation annotation) {
        this.annotation = annotation;
        objectNumber = annotation.getObjectNumber();
        pageIndex = annotation.getPageIndex();
    }

    /**
     * Reads the ints in the same order writeToParcel writes them: object number first, then page
     * index.
     */
    protected AnnotationLoader(Parcel in) {
        objectNumber = in.readInt();
        pageIndex = in.readInt();
    }

    /** Returns the Annotation if it was directly specified in the constructor.
     * Otherwise fetches the annotation from the document and caches it.
     *
     * @return a Maybe emitting the annotation
     */
    public final Maybe<Annotation> getAnnotation(DocumentProvider documentProvider) {
        if (annotation != null) {
            return Maybe.just(annotation);
        } else {
            // The result is kept only if this Maybe is subscribed and emits; on empty completion
            // or error the field stays null, so the next call fetches again.
            return documentProvider.getAnnotationProvider().getAnnotationAsync(pageIndex, objectNumber)
                    .doOnSuccess(new Consumer<Annotation>() {
                        @Override
                        public void accept(@NonNull Annotation loaded) throws Exception {
                            annotation = loaded;
                        }
                    });
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the reading order in the parcel constructor.
        out.writeInt(objectNumber);
        out.writeInt(pageIndex);
    }

    public static final Parcelable.Creator<AnnotationLoader> CREATOR = new Parcelable.Creator<AnnotationLoader>() {
        public AnnotationLoader createFromParcel(Parcel in) {
            return new AnnotationLoader(in);
        }

        public AnnotationLoader[] newArray(int size) {
            return new AnnotationLoader[size];
        }
    };
}
