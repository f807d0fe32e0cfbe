package com.pspdfkit.events;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * This class provides a mechanism for emitting and receiving {@link Events} and {@link Commands}.
 *
 * Internally it uses simple {@link PublishProcessor}.
 *
 */
public class EventBus {
    
    /**
     * Serialized, so post() may be called from several threads at once without overlapping onNext
     * calls. A PublishProcessor keeps nothing, so events posted before a subscription are not
     * replayed to it.
     */
    @NonNull
    private final FlowableProcessor<Events.Event> eventSubject = PublishProcessor.<Events.Event>create().toSerialized();

    /**
     * Emits an event (or a command).
     */
    public void post(@NonNull Events.Event event) {
        // Leftover of a stripped debug log call.
        (new Object[1])[0] = event.toString();
        eventSubject.onNext(event);
    }

    /**
     * Returns a Flowable that emits {@link Events.Event}.
     */
    @NonNull
    public Flowable<Events.Event> events() {
        // This is the raw processor with no backpressure buffer. A subscriber that requests fewer
        // items than are posted gets a MissingBackpressureException.
        return eventSubject;
    }

    /**
     * Returns a Flowable that emits {@link Events.Event} on main thread.
     */
    @NonNull
    public Flowable<Events.Event> eventsMainThread() {
        // Buffering before observeOn lets a busy main thread fall behind posters without failing
        // the stream.
        return eventSubject.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a Flowable that emits {@link Events.Event} with given type.
     */
    @NonNull
    public <T extends Events.Event> Flowable<T> eventsWithType(@NonNull final Class<T> eventType) {
        // Filtering before cast means cast only ever sees instances of eventType.
        return eventSubject
                .filter(new Predicate<Events.Event>() {
                    @Override
                    public boolean test(@NonNull Events.Event ev) throws Exception {
                        return eventType.isInstance(ev);
                    }
                })
                .cast(eventType)
                .onBackpressureBuffer();
    }

    /**
     * Returns a Flowable that emits {@link Events.Event} with given type on main thread.
     */
    @NonNull
    public <T extends Events.Event> Flowable<T> eventsWithTypeMainThread(@NonNull final Class<T> eventType) {
        return eventSubject
                .filter(new Predicate<Events.Event>() {
                    @Override
                    public boolean test(Events.Event ev) {
                        return eventType.isInstance(ev);
                    }
                })
                .cast(eventType)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Clear all eventbus subscriptions.
     */
    public void clearSubscriptions() {
        // Terminates the processor for good. Current subscribers complete, later subscribers
        // complete at once, and later post() calls deliver nothing.
        eventSubject.onComplete();
    }
}
