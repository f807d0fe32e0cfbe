package com.prirero.android.api;

import android.support.annotation.NonNull;

import com.google.common.base.Strings;
import com.prirero.android.models.PrireRoEvent;

public class DirectoryService {

    public static final String DEFAULT_DS = "https://ds.service.example/api/v1/";
    public static final String DEFAULT_IDS = "https://ids.service.example/api/v1/";

    // Build-time directory service override; empty means the defaults are used.
    private static final String CONFIG_DS_SERVER = "";

    /**
     * When set, overrides both the directory and the identity service base urls.
     */
    public static String customDsUrl;

    @NonNull
    private static String getAppDirectoryServiceUrl() {
        return CONFIG_DS_SERVER.isEmpty() ? DEFAULT_DS : CONFIG_DS_SERVER;
    }

    @NonNull
    private static String getAppIdentityDirectoryServiceUrl() {
        return CONFIG_DS_SERVER.isEmpty() ? DEFAULT_IDS : CONFIG_DS_SERVER;
    }

    public static String getDirectoryServiceUrl() {
        return customDsUrl == null ? getAppDirectoryServiceUrl() : customDsUrl;
    }

    public static String getIdentityDirectoryServiceUrl() {
        return customDsUrl == null ? getAppIdentityDirectoryServiceUrl() : customDsUrl;
    }

    public static void setCustomDsUrl(String customDsUrl) {
        // An empty string is turned into null so it clears the override instead of producing empty
        // urls.
        customDsUrl = Strings.emptyToNull(customDsUrl);

        DirectoryService.customDsUrl = customDsUrl;
    }


    /**
     * Gets the url for fetching the node host file for a short code.
     *
     * @param shortCode the event short code.
     * @return the DS url for getting the node host file.
     */
    public static String getActivateByShortCodeUrl(final String shortCode) {
        return getDirectoryServiceUrl() + "eid/shortcode/" + shortCode;
    }

    /**
     * @param event the event for which the nodehostfile is needed
     * @return the DS url for the event's nearest node.
     */
    public static String getNearestNodeUrl(final PrireRoEvent event) {
        return getDirectoryServiceUrl() + "eid/" + event.getEventId();
    }

    /**
     * Gets the Identity url used for requesting user activation for an event.
     *
     * @return the endpoint for requesting user activation.
     */
    public static String getRequestActivationByEmailUrl() {
        return getIdentityDirectoryServiceUrl() + "requestactivation";
    }

    public static String requestInvitations() {
        return getDirectoryServiceUrl() + "request-invitations";
    }

    public static String fetchInvitations(String invitationToken, String branding, String parentEvent, Boolean all) {
        // Optional parameters are appended only when non-null; values are not url-encoded here, so
        // callers pass already-safe values.
        String parentEventPart = parentEvent != null ? "&parent_event=" + parentEvent : "";
        String allPart = all != null ? "&all=" + all : "";
        return getDirectoryServiceUrl() + "invitations" + "?invitationToken=" + invitationToken + "&branding=" + branding + parentEventPart + allPart;
    }

}
