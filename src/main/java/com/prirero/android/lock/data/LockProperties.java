/*
 * Lock-screen settings that Jackson builds from a raw key/value map through the @JsonCreator
 * constructor and that are then read through getters. A null map leaves every field at its
 * default: disabled, zero lengths and counts, null strings.
 */
package com.prirero.android.lock.data;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

public class LockProperties {

  @JsonProperty("enabled")
  private boolean lockEnabled;

  @JsonProperty("lock_type")
  private String lockType;

  @JsonProperty("title")
  private String lockTitle;

  @JsonProperty("subtitle")
  private String lockSubtitle;

  @JsonProperty("min_length")
  private int minLength;

  @JsonProperty("max_failed_attempts")
  private int maxFailedAttempts;

  @JsonProperty("expiration_time")
  private int expirationTime;

  @JsonProperty("fingerprint")
  private boolean isFingerprintAllowed;

  @JsonCreator
  public LockProperties(@Nullable Map<String, Object> props) {
    if (props != null) {
      // Casting to boolean or int unboxes the map value, so a missing key for one of those fields
      // throws NullPointerException. A missing string key just yields null, and a value of another
      // type throws ClassCastException, which is not caught here.
      try {
        lockEnabled = (boolean) props.get("enabled");
        lockType = (String) props.get("lock_type");
        lockTitle = (String) props.get("title");
        lockSubtitle = (String) props.get("subtitle");
        minLength = (int) props.get("min_length");
        maxFailedAttempts = (int) props.get("max_failed_attempts");
        expirationTime = (int) props.get("expiration_time");
        isFingerprintAllowed = (boolean) props.get("fingerprint");
      } catch (NullPointerException npe) {
        PrireRoLog.e(LockProperties.class.getSimpleName(), npe.toString());
        lockEnabled = false;
      }
    }
  }

  public boolean isLockEnabled() { return lockEnabled; }

  public String getLockType() { return lockType; }

  public String getLockTitle() { return lockTitle; }

  public String getLockSubtitle() { return lockSubtitle; }

  public int getMinLength() { return minLength; }

  public int getMaxFailedAttempts() {
    return maxFailedAttempts;
  }

  public int getExpirationTime() {
    return expirationTime;
  }

  public boolean isFingerprintAllowed() { return isFingerprintAllowed; }
}
