/*
 * Builds or parses a reset code made of four ";"-separated fields: a random UUID token, a branding
 * id, an event id and a person id. The no-argument constructor takes the last three from the
 * application's active event, and toString produces the string that the parsing constructor reads
 * back.
 */
package com.prirero.android.lock.data;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;

import java.util.UUID;

public class ResetCodeInfo {

  private static String SEPARATOR = ";";

  private String resetToken;
  private String brandId;
  private String eventId;
  private String paxId;

  public ResetCodeInfo() {

    // Throws VerifyException before any field is set when there is no active event.
    Verify.verifyNotNull(PrireRoApplication.getInstance().getActiveEvent(),
        "PrireRo event is NULL!");

    resetToken = generateResetToken();
    paxId = PrireRoApplication.getInstance().getActiveEvent().getPersonId();
    brandId = PrireRoApplication.getInstance().getAppBranding();
    eventId = PrireRoApplication.getInstance().getActiveEvent().getEventId();
  }

  public ResetCodeInfo(String resetCodeInfo) {

    Verify.verifyNotNull(resetCodeInfo, "String is NULL!");

    // split takes a regex and drops trailing empty strings, so an empty person id leaves only
    // three parts and infos[3] throws. Any field that itself contains ";" shifts all later fields.
    String[] infos = resetCodeInfo.split(SEPARATOR);

    resetToken = infos[0];
    brandId = infos[1];
    eventId = infos[2];
    paxId = infos[3];
  }

  private String generateResetToken() {
    return UUID.randomUUID().toString();
  }

  public String getEventId() {
    return eventId;
  }

  public String getBrandId() {
    return brandId;
  }

  public String getPaxId() {
    return paxId;
  }

  public String getResetToken() {
    return resetToken;
  }

  @Override
  public String toString() {
    return resetToken + SEPARATOR + brandId + SEPARATOR + eventId + SEPARATOR + paxId;
  }
}
