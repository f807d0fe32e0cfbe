/*
 * Event-level document holding the event description, time zone, allowed languages, parent event
 * and category id. Field auto-detection is off, so the JSON properties come from the annotated
 * accessors. The time zone is stored in JSON as its zone ID and rebuilt into a Joda DateTimeZone
 * when read.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDocument;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;

/**
 * Event document
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class EventDocument extends PrireRoDocument {

	private static final long serialVersionUID = -1796786884472390971L;

	/* Meta data for the event */
	protected PrireRoEvent.EventDescriptionMap description;

	protected DateTimeZone eventTimeZone;

	/* The allowed languages for the event */
	protected LinkedList<String> allowedLanguages;

	/* The allowed locales for the event */
	private List<Locale> allowedLocales = null;

	private String parentEvent;

	private String categoryId;

	/**
	 * Constructor
	 */
	public EventDocument() {
		eventTimeZone = null;
	}

	/**
	 * @return returns description object
	 */
	@JsonProperty("description")
	public PrireRoEvent.EventDescriptionMap getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            event description object
	 */
	public void setDescription(PrireRoEvent.EventDescriptionMap description) {
		this.description = description;
	}

	/**
	 * @return the timeZone
	 */
	@JsonIgnore
	public DateTimeZone getEventTimeZone() {
		return eventTimeZone;
	}

	@JsonProperty("languages")
	public List<String> getAllowedLanguages() {
		// Returns an immutable empty list instead of null when no languages were set.
		return allowedLanguages != null ? allowedLanguages : Collections.<String> emptyList();
	}

	public void setAllowedLanguages(LinkedList<String> allowedLanguages) {
		this.allowedLanguages = allowedLanguages;
	}

	@JsonProperty("timezone")
	String getEventTimeZonePersistent() {
		// Writes only the zone ID, or null when no zone is set.
		return eventTimeZone != null ? eventTimeZone.getID() : null;
	}

	void setEventTimeZonePersistent(String eventTimeZone) {
		// A null or empty ID leaves the current zone untouched. DateTimeZone.forID throws
		// IllegalArgumentException for an ID that Joda does not know.
		if (!Strings.isNullOrEmpty(eventTimeZone)) {
			this.eventTimeZone = DateTimeZone.forID(eventTimeZone);
		}
	}

	@JsonProperty("parent_event")
	public String getParentEvent() {
		return parentEvent;
	}
	
	@JsonProperty("category_id")
	public String getCategoryId() {
		return categoryId;
	}

	@Override
	public String toString() {
		// Prints only the time zone and the description.
		return MoreObjects.toStringHelper(this).add("eventTimeZone", eventTimeZone).add("description", description).toString();
	}



}
