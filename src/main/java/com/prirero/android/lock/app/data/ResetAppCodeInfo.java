/*
 * Pairs a reset token with the app's brand id and converts to and from the form "token;brandId".
 * The no-argument constructor makes a random UUID token and takes the brand from the running
 * application. The string constructor splits on ';' and keeps the first two fields, so toString
 * output round-trips while the brand id contains no ';'.
 */
package com.prirero.android.lock.app.data;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;

import java.util.UUID;

/**
 * Class which holds information about application reset.
 *
 */
public class ResetAppCodeInfo {

    private static String SEPARATOR = ";";

    private String resetToken;
    private String brandId;

    /**
     * Default constructor.
     */
    public ResetAppCodeInfo() {
        this.resetToken = generateResetToken();
        this.brandId = PrireRoApplication.getInstance().getAppBranding();
    }

    /**
     * Constructor which initialize it's state from string.
     *
     * @param resetCodeInfo text representation of an object.
     */
    public ResetAppCodeInfo(final String resetCodeInfo) {
        Verify.verifyNotNull(resetCodeInfo, "String is NULL!");

        // split reads its argument as a regex, and ';' has no special meaning there. Input without
        // a ';' throws ArrayIndexOutOfBoundsException at infos[1].
        String[] infos = resetCodeInfo.split(SEPARATOR);

        this.resetToken = infos[0];
        this.brandId = infos[1];
    }

    private String generateResetToken() {
        return UUID.randomUUID().toString();
    }

    public String getBrandId() {
        return brandId;
    }

    public String getResetToken() {
        return resetToken;
    }

    @Override
    public String toString() {
        return resetToken + SEPARATOR + brandId;
    }
}
