/*
 * Process-wide store of the context attached to Sentry events: the current user, a rolling window
 * of breadcrumbs and a rolling window of handled exceptions. It also holds four EventBuilderHelper
 * objects that each reporter registers on its Raven client. Record methods append under a lock on
 * the singleton, and the helpers read the state back each time an event is built, so changes show
 * up in every later report. Breadcrumbs and handled exceptions draw from one counter, so their
 * numbers interleave and show the order of events across both lists.
 */
package com.prirero.android.reporting;

import android.os.Build;
import android.util.Log;

import com.getsentry.raven.event.EventBuilder;
import com.getsentry.raven.event.helper.EventBuilderHelper;
import com.getsentry.raven.event.interfaces.UserInterface;
import com.google.common.collect.EvictingQueue;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.reporting.reporter.SentryDataSchema.Extra;
import com.prirero.android.reporting.reporter.SentryDataSchema.Tag;
import com.prirero.android.utils.AndroidUDID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SentryDataProvider {
	private static SentryDataProvider instance;
	/**
	 * Prints only day, month, hour and minute; the year and seconds are dropped.
	 */
	private static DateTimeFormatter shortFormatter = DateTimeFormat.forPattern("dd.MM HH:mm");

	static {
		instance = new SentryDataProvider();
	}

	private ReportingUtils.UserName userName;
	private String userNameDescription;

	private int maxBreadcrumbsCount;
	private int maxHandledExceptionCount;
	private EvictingQueue<BreadCrumbInfo> breadcrumbs;
	private EvictingQueue<HandledExceptionInfo> handledExceptions;
	/**
	 * Shared sequence for both queues. It keeps rising after old entries are evicted, so a number
	 * shows how many items had been recorded in all when that entry was added.
	 */
	private int breadcrumbsCounter;

	private EventBuilderHelper userInfoBuilderHelper;
	private BreadCrumbsBuilderHelper breadCrumbsBuilderHelper;
	private AppInfoBuilderHelper appInfoBuilderHelper;
	private DeviceInfoBuilderHelper deviceInfoBuilderHelper;

	private SentryDataProvider() {
		breadcrumbsCounter = 0;

		// EvictingQueue drops its oldest element when full, so only the last 100 breadcrumbs and
		// the last 7 handled exceptions are kept.
		maxBreadcrumbsCount = 100;
		maxHandledExceptionCount = 7;

		breadcrumbs = EvictingQueue.create(maxBreadcrumbsCount);
		handledExceptions = EvictingQueue.create(maxHandledExceptionCount);

		// Starts with the shared none() instance, so isNone holds until a user is set.
		userName = ReportingUtils.UserName.none();
		userNameDescription = "no user name yet";

		userInfoBuilderHelper = new UserInfoBuilderHelper(this);
		breadCrumbsBuilderHelper = new BreadCrumbsBuilderHelper(this);
		appInfoBuilderHelper = new AppInfoBuilderHelper();
		deviceInfoBuilderHelper = new DeviceInfoBuilderHelper();
	}

	public static SentryDataProvider getInstance() {
		return instance;
	}

	public void recordSentryBreadcrumb(String breadCrumbMessage) {
		synchronized (this) {
			// The pre-increment runs inside the lock, so concurrent callers never get the same
			// number; the first entry recorded gets 1.
			breadcrumbs.add(new BreadCrumbInfo(breadCrumbMessage, ++breadcrumbsCounter, DateTime.now()));
		}
	}

	public void recordSentryHandledException(Throwable t) {
		synchronized (this) {
			handledExceptions.add(new HandledExceptionInfo(t, ++breadcrumbsCounter, DateTime.now()));
		}
	}

	public ReportingUtils.UserName getUsername() {
		return userName;
	}

	public void setUsername(ReportingUtils.UserName username) {
		this.userName = username;
	}

	public String getUserNameDescription() {
		return userNameDescription;
	}

	public void setUserNameDescription(String userNameDescription) {
		this.userNameDescription = userNameDescription;
	}

	public EventBuilderHelper getUserInfoBuilderHelper() {
		return userInfoBuilderHelper;
	}

	public BreadCrumbsBuilderHelper getBreadCrumbsBuilderHelper() {
		return breadCrumbsBuilderHelper;
	}

	public DeviceInfoBuilderHelper getDeviceInfoBuilderHelper() {
		return deviceInfoBuilderHelper;
	}

	public AppInfoBuilderHelper getAppInfoBuilderHelper() {
		return appInfoBuilderHelper;
	}

	protected String getBreadCrumbsAsStringTag() {
		// Builds one line per breadcrumb, oldest first, in the form "12. (day.month hour:minute)
		// showing login screen". The lock stops the record methods from changing the queue while
		// it is being iterated.
		StringBuilder breadCrumbsStringBuilder = new StringBuilder();
		synchronized (this) {
			for (BreadCrumbInfo breadcrumbInfo : breadcrumbs) {
				breadCrumbsStringBuilder
					.append(breadcrumbInfo.sequentialNumber)
					.append(". ")
					.append("(")
					.append(shortFormatter.print(breadcrumbInfo.dateTime))
					.append(")  ")
					.append(breadcrumbInfo.message)
					.append(System.lineSeparator());
			}
		}
		return breadCrumbsStringBuilder.toString();
	}

	/**
	 * Same layout as the breadcrumb text, but each entry carries the full stack trace from
	 * Log.getStackTraceString and is followed by a blank line.
	 */
	protected String getHandledExceptionsAsStringTag() {
		StringBuilder handledExceptionsStringBuilder = new StringBuilder();
		synchronized (this) {
			for (HandledExceptionInfo exceptionInfo : handledExceptions) {
				handledExceptionsStringBuilder
					.append(exceptionInfo.sequentialNumber)
					.append(". ")
					.append("(")
					.append(shortFormatter.print(exceptionInfo.dateTime))
					.append(")  ")
					.append(Log.getStackTraceString(exceptionInfo.error))
					.append(System.lineSeparator())
					.append(System.lineSeparator());
			}
		}
		return handledExceptionsStringBuilder.toString();
	}

	public static class BreadCrumbInfo {
		public final int sequentialNumber;
		public final String message;
		public final DateTime dateTime;

		public BreadCrumbInfo(String message, int sequentialNumber, DateTime dateTime) {
			this.sequentialNumber = sequentialNumber;
			this.message = message;
			this.dateTime = dateTime;
		}
	}

	public static class HandledExceptionInfo {
		public final int sequentialNumber;
		public final Throwable error;
		public final DateTime dateTime;

		public HandledExceptionInfo(Throwable error, int sequentialNumber, DateTime dateTime) {
			this.sequentialNumber = sequentialNumber;
			this.error = error;
			this.dateTime = dateTime;
		}
	}

	/**
	 * This event builder is placed into Raven object collection
	 * to participate in creating new events.
	 */
	private static class UserInfoBuilderHelper implements EventBuilderHelper {
		SentryDataProvider sentryDataProvider;

		private UserInfoBuilderHelper(SentryDataProvider sentryDataProvider) {
			this.sentryDataProvider = sentryDataProvider;
		}

		@Override
		public void helpBuildingEvent(EventBuilder eventBuilder) {
			// Reads the state each time an event is built, so a user set after the helper was
			// registered is still used.
			String userNameDescription = sentryDataProvider.getUserNameDescription();
			ReportingUtils.UserName username = sentryDataProvider.getUsername();

			// The person id becomes the Sentry user id and the description becomes the user name;
			// the IP address comes from NetworkHelper.
			UserInterface userInterface = new UserInterface(
				username.getPersonId(),
				userNameDescription,
				NetworkHelper.getIpAddress(),
				""
			);

			eventBuilder
				.withSentryInterface(userInterface)
				.withTag(Tag.EVENT, username.getEventId())
				.withTag(Tag.ACTIVATION_ID, username.getActivationUuid());
		}
	}

	/**
	 * This event builder is placed into Raven object collection
	 * to participate in creating new events.
	 */
	public static class BreadCrumbsBuilderHelper implements EventBuilderHelper {
		final SentryDataProvider sentryDataProvider;

		private BreadCrumbsBuilderHelper(SentryDataProvider sentryDataProvider) {
			this.sentryDataProvider = sentryDataProvider;
		}

		@Override
		public void helpBuildingEvent(EventBuilder eventBuilder) {
			// Both extras are rebuilt for each event, so they hold the queue contents at the
			// moment of sending; an empty queue yields an empty string.
			eventBuilder
				.withExtra(Extra.BREADCRUMBS, sentryDataProvider.getBreadCrumbsAsStringTag())
				.withExtra(Extra.HANDLED_EXCEPTIONS, sentryDataProvider.getHandledExceptionsAsStringTag());
		}
	}

	/**
	 * This event builder is placed into Raven object collection
	 * to participate in creating new events.
	 */
	public static class DeviceInfoBuilderHelper implements EventBuilderHelper {
		private DeviceInfoBuilderHelper() {
		}

		@Override
		public void helpBuildingEvent(EventBuilder eventBuilder) {
			// Values are read each time an event is built, so locale and orientation reflect the
			// device at report time. The platform version is the numeric API level as text.
			eventBuilder
				.withTag(Tag.LOCALE, DeviceHelper.getSystemDefaultLocaleString())
				.withTag(Tag.DEVICE_MODEL, DeviceHelper.getDeviceModelName())
				.withTag(Tag.DEVICE_MANUFACTURER, DeviceHelper.getDeviceManufacturer())
				.withTag(Tag.DEVICE_PLATFORM, "android")
				.withTag(Tag.PLATFORM_VERSION, String.valueOf(Build.VERSION.SDK_INT))
				.withTag(Tag.DEVICE_FORM_FACTOR, DeviceHelper.getDeviceFormFactor().toString())
				.withTag(Tag.DEVICE_ID, AndroidUDID.getUdid())
				.withExtra(Extra.DEVICE_RESOLUTION, DeviceHelper.getDeviceResolution())
				.withExtra(Extra.DEVICE_ORIENTATION, DeviceHelper.getDeviceOrientationString())
				.withExtra(Extra.DEVICE_DENSITY, DeviceHelper.getReadableDensity());
		}
	}

	static public class AppInfoBuilderHelper implements EventBuilderHelper {
		private AppInfoBuilderHelper() {
		}

		@Override
		public void helpBuildingEvent(EventBuilder eventBuilder) {
			// These are fixed literals, so every event from any reporter carries the same release
			// and app identity.
			eventBuilder
				.withRelease("1.34.9")
				.withTag(Tag.APP_ID, "com.prirero.tta")
				.withTag(Tag.BRANDING_ID, "tta")
				.withTag(Tag.BRANDING_BUILD_VERSION, "1.34.9+1");
		}
	}
}
