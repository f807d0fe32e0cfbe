/*
 * Lock input modes, each keyed by a lowercase string that fromString maps back to a constant.
 */
package com.prirero.android.lock.data;

public enum LockType {

  PASSWORD("password"),
  PIN("pin"),
  UNKNOWN("unknown");

  private String type;

  LockType(String type) {
    this.type = type;
  }

  /**
   * The match is exact and case-sensitive, so "PIN" or a null mode both fall through to UNKNOWN.
   */
  public static LockType fromString(String mode) {
    LockType lockType = UNKNOWN;

    for (LockType pt: LockType.values()) {
      if (pt.type.equals(mode)) {
        lockType = pt;
        break;
      }
    }

    return lockType;
  }
}
