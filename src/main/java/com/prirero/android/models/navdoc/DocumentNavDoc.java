/*
 * Settings for showing a document. They extend the note settings with the document location, live
 * polling and slide session settings, and switches for sharing, reflow, links, the thumbnails bar,
 * text selection and search. They also hold the allowed annotation kinds and extra action bar
 * buttons. Several getters derive values: the location falls back to the url, and live features
 * count as enabled only when their settings are present and report so. Annotation checks read a
 * loosely typed JSON value through CouchTyper as a list of strings.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.navdocsections.ActionBarButtonData;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.models.navdocsections.LiveVotingSettings;
import com.prirero.android.models.pdf.AnnotationType;

import java.util.Collections;
import java.util.List;

public class DocumentNavDoc extends NoteNavDoc {

  private static final long serialVersionUID = -855468535331462845L;

  // If no docLocation, use the value of 'url'
  @JsonProperty( "doc_location" )
  private String docLocation;

  @JsonProperty( "live_polling" )
  private LiveVotingSettings liveVotingSettings;

  @JsonProperty( "slidesession" )
  private LiveSlidesSettings liveSlidesSettings;

  @JsonProperty( "file_sharing_enabled" )
  private boolean fileSharingEnabled = false;

  @JsonProperty( "text_reflow_enabled" )
  private boolean textReflowEnabled = false;

  @JsonProperty( "follow_link_enabled" )
  private boolean documentLinksEnabled = false;

  /**
   * The only switch in this class that defaults to true.
   */
  @JsonProperty( "thumbnails_bar_enabled" )
  private boolean pageBarEnabled = true;

  @JsonProperty( "text_select_and_copy_enabled" )
  private boolean selectAndCopyEnabled = false;

  @JsonProperty( "text_search_enabled" )
  private boolean textSearchEnabled = false;

  @JsonProperty( "annotations" )
  private Object annotations;

  @JsonProperty( "navbar_right_items" )
  private List<ActionBarButtonData> actionBarButtons;

  /**
   * A null or empty doc_location falls back to getUrl(). For example, doc_location "" with url
   * "a.pdf" gives "a.pdf".
   */
  public String getDocLocation() {
    return !Strings.isNullOrEmpty( docLocation ) ? docLocation : getUrl();
  }

  public LiveVotingSettings getLiveVotingSettings() {
    return liveVotingSettings;
  }

  /**
   * False when live_polling is absent; otherwise it defers to the settings' own isEnabled.
   */
  public boolean isLiveVotingEnabled() {
    return liveVotingSettings != null && liveVotingSettings.isEnabled();
  }

  public LiveSlidesSettings getLiveSlidesSettings() {
    return liveSlidesSettings;
  }

  /**
   * Uses isValid on the slide settings rather than an enabled flag.
   */
  public boolean isLiveSlidesEnabled() {
    return liveSlidesSettings != null && liveSlidesSettings.isValid();
  }

  public boolean isFileSharingEnabled() {
    return fileSharingEnabled;
  }

  public boolean isTextReflowEnabled() {
    return textReflowEnabled;
  }

  public boolean isSelectAndCopyEnabled() {
    return selectAndCopyEnabled;
  }

  public boolean isTextSearchEnabled() {
    return textSearchEnabled;
  }

  /**
   * True when getParentDocId, declared on a parent class, returns a non-null value.
   */
  public boolean hasParentDoc() {
    return getParentDocId() != null;
  }

  /**
   * Requires a parent doc as well as text or highlight in the allowed list. For example, highlight
   * allowed with no parent doc gives false. The single-type checks below ignore the parent doc.
   */
  public boolean isAnyAnnotationsAllowed() {
    List<String> allowedAnnotationTypes = getAllowedAnnotationTypes();
    return hasParentDoc()
        && ( allowedAnnotationTypes.contains( AnnotationType.TEXT.getStringValue() )
        || allowedAnnotationTypes.contains( AnnotationType.HIGHLIGHT.getStringValue() ) );
  }

  public boolean isTextAnnotationsAllowed() {
    List<String> allowedAnnotationTypes = getAllowedAnnotationTypes();
    return allowedAnnotationTypes.contains( AnnotationType.TEXT.getStringValue() );
  }

  public boolean isHighlightAnnotationsAllowed() {
    List<String> allowedAnnotationTypes = getAllowedAnnotationTypes();
    return allowedAnnotationTypes.contains( AnnotationType.HIGHLIGHT.getStringValue() );
  }

  /**
   * annotations is bound as a plain Object and converted to a string list by CouchTyper on each
   * call.
   */
  protected List<String> getAllowedAnnotationTypes() {
    return CouchTyper.toList( annotations );
  }

  /**
   * Never returns null: an absent navbar_right_items yields an empty immutable list.
   */
  public List<ActionBarButtonData> getActionBarButtons() {
    return actionBarButtons != null ? actionBarButtons : Collections.<ActionBarButtonData>emptyList();
  }

  public boolean isDocumentLinksEnabled() {
    return documentLinksEnabled;
  }

  public boolean isPageBarEnabled() {
    return pageBarEnabled;
  }

}
