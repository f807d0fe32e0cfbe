package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.ActivationInfo;
import com.prirero.android.utils.analytics.properties.LoginProperty;

/**
 * Log LoginEvent to Analytics Service about login status,
 * with the activation type, the state and the brand as properties
 */
public class LoginEvent extends Event implements AnalyticEvent {

    private static final String LOGIN_EVENT = "login_evt";

    /**
     * Type and state come from other models; brand is the app branding string.
     */
    public LoginEvent(ActivationInfo.Type type, String appBranding, LoginProperty.State state) {
        super(LOGIN_EVENT);
        initProperty(type, appBranding, state);

    }

    /**
     * Replaces the default EventProperty with a LoginProperty.
     */
    private void initProperty(ActivationInfo.Type type, String appBranding, LoginProperty.State state) {
        LoginProperty loginProperty = new LoginProperty();
        loginProperty.setType(type);
        loginProperty.setBrand(appBranding);
        loginProperty.setState(state);
        super.setProperty(loginProperty);
    }
}
