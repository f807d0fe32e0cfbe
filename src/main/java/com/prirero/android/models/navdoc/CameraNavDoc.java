/*
 * NavDoc for a camera screen. It holds whether to warn before cancelling, plus editing options
 * passed through as an untyped map.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class CameraNavDoc extends NavDoc {

  private static final long serialVersionUID = 2756896921035162390L;

  @JsonProperty( "shows_cancel_warning" )
  private boolean mShowsCancelWarning;

  @JsonProperty( "editing" )
  private Map<String, Object> editing;

  public Map<String, Object> getEditing() {
    return editing;
  }

  public boolean isShowsCancelWarning() {
    return mShowsCancelWarning;
  }

}
