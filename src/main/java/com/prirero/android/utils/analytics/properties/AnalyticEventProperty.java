/*
 * Defines the event id, environment, participant id and brand accessors that each analytics
 * property exposes, plus an initialization check.
 */
package com.prirero.android.utils.analytics.properties;

public interface AnalyticEventProperty {
	String getEventId();

	void setEventId(String eventId);

	String getEnvironment();

	void setEnvironment(String environment);

	String getParticipantId();

	void setParticipantId(String participantId);

	String getBrand();

	void setBrand(String brand);

	boolean isFullyInitialized();
}
