/*
 * Maps stored vertical-position strings to RelativeLayout alignment rules: LEFT is "top", CENTER
 * "center", RIGHT "bottom". Matching is exact and case-sensitive, and any other value, null
 * included, gives UNDEFINED, which uses the same bottom rule as RIGHT.
 */
package com.prirero.android.models.enums;

import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

public enum VerticalGravity {

  LEFT  ("top",   RelativeLayout.ALIGN_PARENT_TOP),
  CENTER("center",RelativeLayout.CENTER_VERTICAL),
  RIGHT ("bottom",RelativeLayout.ALIGN_PARENT_BOTTOM),

  UNDEFINED("",RelativeLayout.ALIGN_PARENT_BOTTOM)
  ;

  @NonNull
  final String dbString;
  final int alignmentRule;

  VerticalGravity(@NonNull String dbString, int alignmentRule) {
    this.dbString = dbString;
    this.alignmentRule = alignmentRule;
  }

  public String getDbString() {
    return dbString;
  }

  public int getAlignmentRule() {
    return alignmentRule;
  }

  public static VerticalGravity fromDbStrig(String value){
    for (VerticalGravity gravity : VerticalGravity.values()) {
      if (gravity.getDbString().equals(value)) return gravity;
    }
    return UNDEFINED;
  }


}
