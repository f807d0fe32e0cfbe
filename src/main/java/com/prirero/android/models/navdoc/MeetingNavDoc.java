/*
 * Settings for a meeting screen with on-demand search. They hold a topic switch and invited
 * participants as raw maps. Nested NavDocs describe the participants list, start time, durations
 * and locations, and a separate object holds availability.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Map;

public class MeetingNavDoc extends SearchOnDemandNavDoc {

  private static final long serialVersionUID = 8853620265682439211L;

  @JsonProperty( "topic_enabled" )
  private boolean meetingTopicEnabled;

  @JsonProperty( "invited_participants" )
  private List<Map<String, Object>> invitedParticipants;

  @JsonProperty( "participants_list" )
  private NavDoc participants;

  @JsonProperty( "start_time" )
  private NavDoc startTime;

  @JsonProperty( "durations_list" )
  private NavDoc durationsList;

  @JsonProperty( "locations_list" )
  private NavDoc locations;

  @JsonProperty( "availability" )
  private AvailabilityNavDoc availability;

  public boolean isMeetingTopicEnabled() {
    return meetingTopicEnabled;
  }

  public List<Map<String, Object>> getInvitedParticipants() {
    return invitedParticipants;
  }

  public NavDoc getParticipants() {
    return participants;
  }

  public NavDoc getStartTime() {
    return startTime;
  }

  public NavDoc getDurationsList() {
    return durationsList;
  }

  public NavDoc getLocations() {
    return locations;
  }

  public AvailabilityNavDoc getAvailability() {
    return availability;
  }

  /**
   * JsonTypeInfo NONE turns off type handling for this class, so the availability object is read
   * directly as this class without a type id.
   */
  @JsonTypeInfo( use = JsonTypeInfo.Id.NONE )
  public static class AvailabilityNavDoc extends NavDoc {

    @JsonProperty( "edit_startdate_enabled" )
    private Boolean editStartDateEnabled;

    /**
     * Treats a missing or null edit_startdate_enabled as false.
     */
    public boolean isStartDateEnabled() {
      return editStartDateEnabled == null ? false : editStartDateEnabled;
    }

  }

}
