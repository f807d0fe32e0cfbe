/*
 * Maps stored text-alignment strings to Android Gravity flags; lookup is exact and case-sensitive,
 * so "Left", null or any unknown string gives UNDEFINED, whose gravity is 0.
 */
package com.prirero.android.models.enums;

import android.support.annotation.NonNull;
import android.view.Gravity;

public enum TextGravity {

  LEFT  ("left",  Gravity.LEFT),
  CENTER("center",Gravity.CENTER),
  RIGHT ("right", Gravity.RIGHT),

  UNDEFINED("",0)
  ;

  @NonNull
  final String dbString;
  final int gravity;

  TextGravity(@NonNull String dbString, int gravity) {
    this.dbString = dbString;
    this.gravity = gravity;
  }

  public String getDbString() {
    return dbString;
  }

  public int getGravity() {
    return gravity;
  }

  public static TextGravity fromDbStrig(String value){
    for (TextGravity gravity : TextGravity.values()) {
      if (gravity.getDbString().equals(value)) return gravity;
    }
    return UNDEFINED;
  }


}
