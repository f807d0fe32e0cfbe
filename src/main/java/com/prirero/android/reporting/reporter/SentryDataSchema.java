/*
 * Keys for data attached to Sentry events: Tag names are set with withTag and Extra names with
 * withExtra. The nested AppScripts groups hold the keys for script-related data. Interface fields
 * are implicitly public static final constants.
 */
package com.prirero.android.reporting.reporter;

public interface SentryDataSchema {

	interface Tag {

		interface AppScripts {

			String JS_SOURCE_NAME = "script";
		}

		String APP_ID = "app_id";
		String BRANDING_ID = "branding_id";
		String BRANDING_BUILD_VERSION = "branding_build_version";

		/**
		 * Receives the UserName event id; ACTIVATION_ID receives its activation uuid.
		 */
		String EVENT = "eid";
		String ACTIVATION_ID = "activation_uuid";
		String LOCALE = "locale";

		String DEVICE_ID = "device_id";
		String DEVICE_MODEL = "device_model";
		String DEVICE_MANUFACTURER = "device_manufacturer";
		String DEVICE_PLATFORM = "platform";
		String PLATFORM_VERSION = "platform_version";
		String DEVICE_FORM_FACTOR = "form_factor";
	}

	interface Extra {

		interface AppScripts {

			String JS_SCRIPT_PARAMS = "params";
			/**
			 * The JS thread helper fills this with a boolean rather than a string.
			 */
			String THREAD_HAS_JS_CONTEXT = "thread_has_js_context";
			String THREAD_NAME = "thread_name";
		}

		String BREADCRUMBS = "bread_crumbs";
		String DEVICE_RESOLUTION = "resolution";
		String DEVICE_ORIENTATION = "orientation";
		String DEVICE_DENSITY = "display_density";
		String HANDLED_EXCEPTIONS = "handled_exceptions";

		String LOG_MESSAGE = "log_message";
		String WRAPPING_EXCEPTION = "wrapping_exception";
	}
}
