/*
 * Holds a lock password and a fingerprint flag, mapped by Jackson to the JSON keys "code" and
 * "fingerprint" and also Java-serializable. Constructors and setters reject a null password
 * through Preconditions, and getStringRepresentation joins both values into one string.
 */
package com.prirero.android.lock.data;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.io.Serializable;

public class LockData implements Serializable {

  @JsonProperty("code")
  private String lockPassword;

  @JsonProperty("fingerprint")
  private boolean useFingerprint;

  /**
   * No-argument constructor for Jackson, which fills the fields from JSON afterwards.
   */
  public LockData() {
  }

  public LockData(@NonNull String lockPassword, @NonNull boolean useFingerprint) {
    this.lockPassword = Preconditions.checkNotNull(lockPassword,
        "lockPassword cannot be NULL!");

    this.useFingerprint = Preconditions.checkNotNull(useFingerprint,
        "useFingerprint cannot be NULL!");
  }

  /**
   * The fingerprint flag stays at its default of false.
   */
  public LockData(@NonNull String lockPassword) {
    this.lockPassword = Preconditions.checkNotNull(lockPassword,
        "lockPassword cannot be NULL!");
  }

  @NonNull
  public String getLockPassword() {
    return lockPassword;
  }

  public void setLockPassword(@NonNull String password) {
    lockPassword = Preconditions.checkNotNull(password,
        "lockPassword cannot be NULL!");
  }

  @NonNull
  public boolean useFingerprint() {
    return useFingerprint;
  }

  public void setUseFingerprint(@NonNull boolean useFingerprint) {
    this.useFingerprint = Preconditions.checkNotNull(useFingerprint,
        "UseFingerprint cannot be NULL!");
  }

  /**
   * Joins password and flag with ";", e.g. password "1234" with fingerprint on gives "1234;true".
   */
  public String getStringRepresentation() {
    return lockPassword + ";" + useFingerprint;
  }
}
