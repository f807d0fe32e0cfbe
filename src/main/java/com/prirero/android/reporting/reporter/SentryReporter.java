/*
 * Base reporter that creates a Raven client from a DSN and registers the four shared helpers from
 * the SentryDataProvider singleton. As a result, each subclass's events carry the same user,
 * breadcrumb, app and device data. SentryAndroidReporter checks isReportingEnabled before sending;
 * here it always returns true.
 */
package com.prirero.android.reporting.reporter;

import com.getsentry.raven.Raven;
import com.getsentry.raven.RavenFactory;
import com.getsentry.raven.event.EventBuilder;
import com.getsentry.raven.event.helper.EventBuilderHelper;
import com.prirero.android.reporting.SentryDataProvider;
import com.prirero.android.reporting.reporter.SentryDataSchema.Extra;

import org.mozilla.javascript.Context;

public class SentryReporter {

	protected final JsThreadInfoBuilderHelper jsThreadInfoBuilderHelper = new JsThreadInfoBuilderHelper();
	protected final Raven raven;

	public SentryReporter(String dsn) {
		raven = RavenFactory.ravenInstance(dsn);

		SentryDataProvider sentryDataProvider = SentryDataProvider.getInstance();
		raven.addBuilderHelper(sentryDataProvider.getUserInfoBuilderHelper());
		raven.addBuilderHelper(sentryDataProvider.getBreadCrumbsBuilderHelper());
		raven.addBuilderHelper(sentryDataProvider.getAppInfoBuilderHelper());
		raven.addBuilderHelper(sentryDataProvider.getDeviceInfoBuilderHelper());
	}

	public boolean isReportingEnabled() {
		return true;
	}

	protected static class JsThreadInfoBuilderHelper implements EventBuilderHelper {

		@Override
		public void helpBuildingEvent(EventBuilder eventBuilder) {
			// Describes the thread that calls the report method. Rhino's getCurrentContext is
			// non-null only when a context has been entered on that thread.
			eventBuilder
				.withExtra(Extra.AppScripts.THREAD_NAME, Thread.currentThread().getName())
				.withExtra(Extra.AppScripts.THREAD_HAS_JS_CONTEXT, Context.getCurrentContext() != null);
		}
	}
}
