/*
 * Settings for a message screen with on-demand search. They hold the message text, recipients as
 * raw maps, and app script hooks for the send button, marking a message as read and the person
 * icon.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MessageNavDoc extends SearchOnDemandNavDoc {

  private static final long serialVersionUID = -524866782034644788L;

  @JsonProperty( "message" )
  private String message;

  @JsonProperty( "recipients" )
  private List<Map<String, Object>> recipients;

  @JsonProperty( "actions" )
  private MessageActions actions;

  public List<Map<String, Object>> getRecipients() {
    return recipients;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Never returns null. When actions is absent, each call returns a fresh MessageActions whose
   * hooks are all null, and that instance is not stored.
   */
  public MessageActions getActions() {
    return actions != null ? actions : new MessageActions();
  }

  public static class MessageActions implements Serializable {

    @JsonProperty( "send_button" )
    AppScriptInfo sendButton;

    @JsonProperty( "mark_message_as_read" )
    AppScriptInfo markMessageAsRead;

    @JsonProperty( "person_icon" )
    AppScriptInfo personIcon;

    public AppScriptInfo getSendButton() {
      return sendButton;
    }

    public AppScriptInfo getMarkMessageAsRead() {
      return markMessageAsRead;
    }

    public AppScriptInfo getPersonIcon() {
      return personIcon;
    }
  }

}
