package com.prirero.android.reporting;

/**
 * Reports uncaught exceptions to Sentry, then hands them on to the
 * default handler that was registered when this handler was created.
 * Any JS-initiated crashes reported this way won't have
 * extra info (like which script failed).
 */
public class CrashReportingExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultUEH;

	public CrashReportingExceptionHandler() {
		// Captures whichever handler was the default at construction time, so this must be created
		// before it is installed as the default, or it would forward to itself.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Reports first so the crash is sent before the previous handler, which typically
		// terminates the process, runs.
		ReportingUtils.reportAppCrash(ex);
		this.defaultUEH.uncaughtException(thread, ex);
	}
}
