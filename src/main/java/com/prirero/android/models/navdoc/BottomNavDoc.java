/*
 * NavDoc with a single enabled flag, kept as a Boolean so that an absent key stays null rather
 * than becoming false.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BottomNavDoc extends NavDoc {

  private static final long serialVersionUID = 8621216056010468947L;

  @JsonProperty( "enabled" )
  private Boolean enabled;

  public Boolean isEnabled() {
    return enabled;
  }

}
