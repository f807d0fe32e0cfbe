/*
 * Reports errors from app scripts to the Sentry target named by its own DSN. Its Raven gets the JS
 * thread helper on top of the four shared helpers, so every event it sends records the thread name
 * and whether a JavaScript context was active. JsErrorInfo carries the script exception, message,
 * script stack trace, script name and parameters into reportAppScriptError, which turns them into
 * an ERROR event.
 */
package com.prirero.android.reporting.reporter;

import com.getsentry.raven.event.Event;
import com.getsentry.raven.event.EventBuilder;
import com.getsentry.raven.event.interfaces.ExceptionInterface;
import com.prirero.android.reporting.reporter.SentryDataSchema.Extra;
import com.prirero.android.reporting.reporter.SentryDataSchema.Tag;

import java.util.Map;

public class SentryAppScriptsReporter extends SentryReporter {

	/**
	 * Runtime exception that keeps the script name and call parameters alongside the message and
	 * cause, so the code that catches it can read which script call failed.
	 */
	public static class TopLevelAppScriptCallException extends RuntimeException {

		private static final long serialVersionUID = -6894146783095150822L;

		private final String jsScriptName;
		private final Map<String, Object> scriptParams;

		public TopLevelAppScriptCallException(String message, Throwable cause, String jsScriptName, Map<String, Object> scriptParams) {
			super(message, cause);
			this.jsScriptName = jsScriptName;
			this.scriptParams = scriptParams;
		}

		public String getJsScriptName() {
			return jsScriptName;
		}

		public Map<String, Object> getScriptParams() {
			return scriptParams;
		}
	}

	public SentryAppScriptsReporter(String appScriptsDsn) {
		super(appScriptsDsn);
		raven.addBuilderHelper(jsThreadInfoBuilderHelper);
	}

	public void reportAppScriptError(JsErrorInfo jsErrorInfo) {
		EventBuilder eventBuilder = new EventBuilder()
			.withSentryInterface(new ExceptionInterface(jsErrorInfo.jsException))
			.withLevel(Event.Level.ERROR);

		// The script name and parameters are optional; a null value just leaves that tag or extra
		// out.
		if (jsErrorInfo.jsScriptName != null) {
			eventBuilder.withTag(Tag.AppScripts.JS_SOURCE_NAME, jsErrorInfo.jsScriptName);
		}
		if (jsErrorInfo.scriptParamsString != null) {
			eventBuilder.withExtra(Extra.AppScripts.JS_SCRIPT_PARAMS, jsErrorInfo.scriptParamsString);
		}
		// The event message is the JS error text, a line break, then the script stack trace.
		// String concatenation renders a null part as the text null.
		String jsErrorWithStackTrace = jsErrorInfo.message
			+ System.lineSeparator() + jsErrorInfo.scriptStackTrace;

		eventBuilder.withMessage(jsErrorWithStackTrace);

		raven.runBuilderHelpers(eventBuilder);
		raven.sendEvent(eventBuilder.build());
	}

	public static class JsErrorInfo {

		private final Exception jsException;
		private final String message;
		private final String scriptStackTrace;
		private final String jsScriptName;
		private final String scriptParamsString;

		public JsErrorInfo(Exception jsException, String message, String scriptStackTrace, String jsScriptName, String scriptParamsString) {
			this.jsException = jsException;
			this.message = message;
			this.scriptStackTrace = scriptStackTrace;
			this.jsScriptName = jsScriptName;
			this.scriptParamsString = scriptParamsString;
		}
	}
}
