/*
 * Sends app-side errors to Sentry through the Raven client set up by SentryReporter.
 * Script-related exceptions go at INFO level, handled exceptions go at WARNING with caller tags
 * and extras, and crashes go straight through Raven. Each method does nothing while
 * isReportingEnabled is false.
 */
package com.prirero.android.reporting.reporter;

import android.util.Log;

import com.getsentry.raven.event.Event;
import com.getsentry.raven.event.EventBuilder;
import com.getsentry.raven.event.interfaces.ExceptionInterface;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.reporting.reporter.SentryDataSchema.Extra;

import java.util.Map;

public class SentryAndroidReporter extends SentryReporter {

	public SentryAndroidReporter(String appDsn) {
		super(appDsn);
	}

	public void reportJsRelatedException(Throwable t, Exception wrappingException) {
		if (isReportingEnabled()) {
			EventBuilder eventBuilder = new EventBuilder()
				.withSentryInterface(new ExceptionInterface(t))
				.withExtra(Extra.WRAPPING_EXCEPTION, Log.getStackTraceString(wrappingException))
				.withLevel(Event.Level.INFO);

			// This reporter's Raven does not have the JS thread helper registered, so it is
			// applied by hand before the registered helpers run.
			jsThreadInfoBuilderHelper.helpBuildingEvent(eventBuilder);
			raven.runBuilderHelpers(eventBuilder);
			raven.sendEvent(eventBuilder.build());
		}
	}

	/**
	 * Use this method in place of try/catch block or to process non-fatal events you can recover from.
	 *
	 * Tag names should follow the naming set in {@link SentryDataSchema.Tag}
	 */
	public void reportHandledException(Throwable t, Map<String, Object> tags, String logMessage) {
		// A log message becomes a single LOG_MESSAGE extra; without one, no extras are added.
		reportHandledException(t, tags, logMessage != null ? ImmutableMap.of(Extra.LOG_MESSAGE, logMessage) : null);
	}

	public void reportHandledException(Throwable t, Map<String, Object> tags, Map<String, String> extras) {
		if (isReportingEnabled()) {
			EventBuilder eventBuilder = new EventBuilder()
				.withSentryInterface(new ExceptionInterface(t))
				.withLevel(Event.Level.WARNING);

			if (tags != null) {
				for (Map.Entry<String, Object> tagEntry : tags.entrySet()) {
					// Each tag value must be non-null, since toString is called on it.
					eventBuilder.withTag(tagEntry.getKey(), tagEntry.getValue().toString());
				}
			}
			if (extras != null) {
				for (Map.Entry<String, String> extraEntry : extras.entrySet()) {
					eventBuilder.withExtra(extraEntry.getKey(), extraEntry.getValue());
				}
			}

			raven.runBuilderHelpers(eventBuilder);
			raven.sendEvent(eventBuilder.build());
		}
	}

	public void reportAppCrash(Throwable t) {
		if (isReportingEnabled()) {
			// Hands the throwable to Raven directly rather than building the event here, so this
			// class sets no level or extras.
			raven.sendException(t);
		}
	}
}
