/*
 * Exposes a single permission name as a string constant for reference.
 */
package com.prirero.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.prirero.tta.permission.C2D_MESSAGE";
  }
}
