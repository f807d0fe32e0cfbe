/*
 * Static facade over the reporting pieces. Calls go to a single SentryAndroidReporter held in a
 * static field and to the SentryDataProvider singleton. The provider keeps the user, breadcrumbs
 * and recent handled exceptions, and the reporter's builder helpers attach these to every later
 * event. UserName bundles the event, person and activation identifiers that end up as Sentry user
 * data and tags. Logging a handled exception sends it at once and also queues it, so later events
 * list it as history.
 */
package com.prirero.android.reporting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.reporting.reporter.SentryAndroidReporter;

import java.util.Map;

/**
 * For better ideas of individual reports, see {@link SentryAndroidReporter} public API.
 */
public class ReportingUtils {

	/**
	 * Evaluated once when the class is first loaded, so the reporter the application returns at
	 * that moment serves every later call.
	 */
	protected static SentryAndroidReporter sentryAndroidReporter = PrireRoApplication.getInstance().getAndroidReporter();
	protected static final String TAG = ReportingUtils.class.getSimpleName();

	public static class UserName {
		private static final String noActivationIdSet = "none_yet";
		private static final String noEventSet = "none_yet";
		private static final String noPersonSet = "none_yet";
		/**
		 * Lazily created shared instance; isNone compares against it by identity.
		 */
		private static UserName none;

		final String eventId;
		final String personId;
		final String activationUuid;

		public static UserName none() {
			if (none == null) {
				none = new UserName(noEventSet, noPersonSet, noActivationIdSet);
			}
			return none;
		}

		public static UserName fromActivationCode(String activationCode) {
			return new UserName(noEventSet, activationCode, noActivationIdSet);
		}

		public static UserName fromEventAndActivationCode(String eventId, String activationCode) {
			return new UserName(eventId, activationCode, noActivationIdSet);
		}

		public UserName(String eventId, String personId, String activationUuid) {
			this.eventId = eventId;
			this.personId = personId;
			this.activationUuid = activationUuid;
		}

		public String getEventId() {
			return eventId;
		}

		public String getPersonId() {
			return personId;
		}

		public String getActivationUuid() {
			return activationUuid;
		}

		/**
		 * True only for the object returned by none(); a new UserName built from the same
		 * placeholder strings is not none.
		 */
		public boolean isNone() {
			return this == none;
		}

		@Override
		public String toString() {
			// For example, fromActivationCode("A1") prints as none_yet-A1-none_yet.
			return eventId + "-" + personId + "-" + activationUuid;
		}
	}

	/**
	 * Records a breadcrumb that is attached to subsequent reports.
	 */
	public static void leaveBreadcrumb(String breadCrumbText) {
		getSentryDataProvider().recordSentryBreadcrumb(breadCrumbText);
	}

	/**
	 * Use to report an exception you were able to handle gracefully.
	 */
	public static void logHandledException(Throwable t) {
		logHandledException(t, null, null);
	}

	public static void logHandledException(Throwable t, String logMessage) {
		logHandledException(t, null, logMessage);
	}

	public static void logHandledException(Throwable t, Map<String, Object> tags) {
		logHandledException(t, tags, null);
	}

	/**
	 * The event is sent before the exception is queued locally, so its own handled-exceptions
	 * extra lists only earlier ones. The local record is kept even when reporting is disabled.
	 */
	public static void logHandledException(Throwable t, Map<String, Object> tags, String logMessage) {
		getSentryAndroidReporter().reportHandledException(t, tags, logMessage);
		getSentryDataProvider().recordSentryHandledException(t);
	}

	public static void reportAppCrash(Throwable t) {
		getSentryAndroidReporter().reportAppCrash(t);
	}

	public static void setUsername(UserName newUserName) {
		leaveBreadcrumb("logging-in as a new user: " + newUserName);

		SentryDataProvider sentryDataProvider = getSentryDataProvider();
		sentryDataProvider.setUsername(newUserName);
		// Clears the description so the previous user's full name is not attached to events for
		// the new user.
		sentryDataProvider.setUserNameDescription("");

		leaveBreadcrumb("logged-in as a new user: " + newUserName);
	}

	public static void setUserNameDescription(String userFullName) {
		SentryDataProvider sentryDataProvider = getSentryDataProvider();
		sentryDataProvider.setUserNameDescription(userFullName);
		// Reads the username back from the provider, so the breadcrumb names whichever user was
		// last set.
		leaveBreadcrumb("Set user meta-data for " + sentryDataProvider.getUsername());
	}

	public static SentryDataProvider getSentryDataProvider() {
		return SentryDataProvider.getInstance();
	}

	private static SentryAndroidReporter getSentryAndroidReporter() {
		return sentryAndroidReporter;
	}

	public static void leaveOpenScreenBreadcrumb(String screenBreadCrumbName) {
		leaveBreadcrumb("showing " + screenBreadCrumbName + " screen");
	}

	public static void leaveCloseScreenBreadcrumb(String screenBreadCrumbName) {
		leaveBreadcrumb("leaving " + screenBreadCrumbName + " screen");
	}
}
