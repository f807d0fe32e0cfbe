/*
 * Jackson-mapped holder for the JSON "code" field, empty when absent.
 */
package com.prirero.android.publicapp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PublicActivationCode {

  @JsonProperty("code")
  private String code = "";

  public String getCode() {
    return code;
  }
}
