package com.talvatia.raven.connection;

import com.getsentry.raven.event.Event;

import java.io.Closeable;

/**
 * Connection to a Sentry server.
 */
public interface Connection extends Closeable {
    /**
     * Transmits the {@link Event} to the previously given Sentry server.
     *
     * @param event the {@link Event} to be sent.
     */
    void send(Event event);
}
