// Stand-in for the PDF viewer SDK's public API (not served): called members only.
package com.pspdfkit.analytics;

/** Receives the SDK's analytics events. */
public interface AnalyticsClient {
}
