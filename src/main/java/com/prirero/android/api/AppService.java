/*
 * Builds app-service endpoint URLs, using the directory service's custom URL in place of the
 * default base when one has been set.
 */
package com.prirero.android.api;

public class AppService {
    public static final String DEFAULT_APP_SERVICE = "https://appservice.service.example/api/v1/";

    public static String getAppServiceUrl() {
        return DirectoryService.customDsUrl == null ?  DEFAULT_APP_SERVICE : DirectoryService.customDsUrl;
    }

    public static String getActivationPages(final String branding) {
        return getAppServiceUrl() + "appservice/branding/" + branding + "/activation-pages";
    }

}
