/*
 * Kinds of lock input field, each with an integer code that fromInt maps back to a constant.
 */
package com.prirero.android.lock.data;

public enum LockFieldType {

  PASSWORD(0),
  CONFIRM_PASSWORD(1),
  OLD_PASSWORD(2),
  UNKNOWN(-1);

  private int type;

  LockFieldType(int type) {
    this.type = type;
  }

  /**
   * Linear scan over the constants: fromInt(2) gives OLD_PASSWORD, while an unmatched code such as
   * 5 gives UNKNOWN.
   */
  public static LockFieldType fromInt(int type) {

    LockFieldType fieldType = UNKNOWN;

    for(LockFieldType pt : LockFieldType.values()) {
      if(pt.type == type) {
        fieldType = pt;
        break;
      }
    }

    return fieldType;
  }

}
