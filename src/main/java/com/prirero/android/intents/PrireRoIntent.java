/*
 * Base wrapper for the app's deep links: it parses the incoming intent's data URI, accepts it only
 * for the app's activation scheme or the prirero scheme, and maps the URI authority to a link
 * type. Subclasses run this constructor first and then read their own query parameters from
 * intentUrl. A missing intent or data URI leaves intentUrl null, isValid false and the type null.
 */
package com.prirero.android.intents;

import android.content.Intent;
import android.net.Uri;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

public class PrireRoIntent extends Intent {

    private final static String TAG = PrireRoIntent.class.getSimpleName();

    protected Uri intentUrl;
    private boolean isValid;
    private PrireRoIntent.PrireRoIntentType prireRoIntentType;

    public PrireRoIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }

        try {
            intentUrl = Uri.parse(intent.getData().toString());

            // Only the app's activation scheme or "prirero" count as valid; other schemes keep
            // isValid false and the type null.
            if (PrireRoApplication.getInstance().getAppActivationScheme().equals(intentUrl.getScheme())
                    || "prirero".equals(intentUrl.getScheme())) {

                isValid = true;
                // Runs inside the try, so an exception from it is logged by the catch below while
                // isValid stays true.
                setPrireRoIntentType();
            }
        } catch (Exception e) {
            PrireRoLog.d(TAG, "Unable to parse activation code from intent data", e);
        }
    }

    private void setPrireRoIntentType() {
        switch (intentUrl.getAuthority()) {
            case ActivationIntent.ACTIVATION_INTENT:
                prireRoIntentType = PrireRoIntent.PrireRoIntentType.ACTIVATION;
                break;
            case AccountLoginPasswordRecoveryIntent.PASSWORD_RECOVERY_INTENT:
                prireRoIntentType = PrireRoIntent.PrireRoIntentType.PASSWORD_RECOVERY;
                break;
            case ResetEventLockIntent.RESET_EVENT_LOCK_INTENT:
                prireRoIntentType = PrireRoIntent.PrireRoIntentType.RESET_EVENT_LOCK;
                break;
            case ResetAppLockIntent.RESET_APP_LOCK_INTENT:
                prireRoIntentType = PrireRoIntent.PrireRoIntentType.RESET_APP_LOCK;
                break;
            case InvitationIntent.INVITATION_INTENT:
                prireRoIntentType = PrireRoIntent.PrireRoIntentType.INVITATION;
                break;
            default:
                // Any unlisted authority maps to UNKNOW, so a null type means the scheme was
                // rejected or parsing threw.
                prireRoIntentType = PrireRoIntent.PrireRoIntentType.UNKNOW;
        }
    }

    public boolean isValid() {
        return isValid;
    }

    public PrireRoIntentType getPrireRoIntentType() {
        return prireRoIntentType;
    }

    public enum PrireRoIntentType {
        ACTIVATION,
        INVITATION,
        RESET_APP_LOCK,
        RESET_EVENT_LOCK,
        PASSWORD_RECOVERY,
        UNKNOW
    }
}
