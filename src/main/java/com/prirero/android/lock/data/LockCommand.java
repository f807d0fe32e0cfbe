/*
 * Three lock-screen commands, each tagged with a fixed integer code.
 */
package com.prirero.android.lock.data;

public enum LockCommand {

  SHOW_SET_LOCK(0),
  SHOW_LOCK(1),
  SHOW_RESET_LOCK(2);

  private int type;

  LockCommand(int type) {
    this.type = type;
  }

}
