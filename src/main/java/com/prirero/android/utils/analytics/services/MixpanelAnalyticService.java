/*
 * Sends app analytics events to Mixpanel. startService picks a project token, creates the
 * MixpanelAPI client and enables tracking. track routes each Event by runtime type to a builder
 * that copies that event's property fields into a JSONObject. trackWithProps then adds the shared
 * env, eid, optional pid and branding keys before trackWithMixpanelApi sends the payload. The
 * isEnabled flag gates every send and may swap the client for the currently resolved token;
 * stopService clears the flag and flushes queued events.
 */
package com.prirero.android.utils.analytics.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.AnalyticEvent;
import com.prirero.android.utils.analytics.events.CustomEvent;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.events.FilterEvent;
import com.prirero.android.utils.analytics.events.HomeEvent;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.events.NavEvent;
import com.prirero.android.utils.analytics.events.ProcessActivationEvent;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.android.utils.analytics.events.ShareDocumentEvent;
import com.prirero.android.utils.analytics.events.UsageEvent;
import com.prirero.android.utils.analytics.properties.FilterEventProperty;
import com.prirero.android.utils.analytics.properties.LoginProperty;
import com.prirero.android.utils.analytics.properties.NavProperty;
import com.prirero.android.utils.analytics.properties.ProcessActivationProperty;
import com.prirero.android.utils.analytics.properties.SearchEventProperty;
import com.prirero.android.utils.analytics.properties.ShareDocumentProperty;
import com.prirero.android.utils.analytics.properties.TimedProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAnalyticService implements AnalyticService {

    private static final String TAG = MixpanelAnalyticService.class.getSimpleName();

    /**
     * Fallback token used when no branding override applies and no event is active.
     * changeDefaultTokenIfNeeded also compares against it.
     */
    public static final String MIXPANEL_DEFAULT_TOKEN = "YOUR_MIXPANEL_DEFAULT_TOKEN";

    /**
     * Used instead of any event token whenever the app branding equals DEV_BRANDING or
     * TESTLIO_BRANDING, ignoring case.
     */
    private static final String MIXPANEL_DEV_TOKEN = "YOUR_MIXPANEL_DEV_TOKEN";
    private static final String DEV_BRANDING = "dev";
    private static final String TESTLIO_BRANDING = "testlio";

    /**
     * Created in setMixpanelApi and replaced whenever a send resolves a token other than the
     * default; it stays null until then.
     */
    private MixpanelAPI mixpanelApi;
    /**
     * Source of the active event and the branding, read afresh on each token lookup and each
     * anonymization check.
     */
    private PrireRoApplication prireRoApplication;
    private Context context;
    /**
     * Gates every send in trackWithMixpanelApi; it stays false until enableService or startService
     * runs.
     */
    private boolean isEnabled;

    public MixpanelAnalyticService() {
        prireRoApplication = PrireRoApplication.getInstance();
    }

    /**
     * Stores the context for later client creation, then builds the client only when the resolved
     * token is non-empty. The flag is set before the null check, so a null client leaves tracking
     * enabled while the method returns false. An empty token returns false without enabling
     * anything.
     */
    @Override
    public boolean startService(Context context) {
        this.context = context;

        final String token = getMixpanelToken();

        if (!token.isEmpty()) {
            setMixpanelApi(token);

            enableService();

            if (mixpanelApi != null) {
                PrireRoLog.v(TAG, "Mixpanel service started");

                return true;
            }
        }

        return false;
    }

    /**
     * Resolves the token in priority order. A dev or testlio branding, in any case, gives the dev
     * token. Otherwise, no active event gives the default token. Otherwise, the active event's
     * analytics settings supply the token. For example, branding "DEV" with an active event still
     * yields the dev token.
     */
    @NonNull
    private String getMixpanelToken() {
        final PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();

        return (prireRoApplication.getAppBranding().equalsIgnoreCase(DEV_BRANDING)
                || prireRoApplication.getAppBranding().equalsIgnoreCase(TESTLIO_BRANDING)) ? MIXPANEL_DEV_TOKEN :
                (prireRoEvent == null) ? MIXPANEL_DEFAULT_TOKEN : prireRoEvent.getSettingsDocument().getAnalyticsSetting().getMixpanelToken();
    }

    /**
     * Replaces the client with the instance for this token, using the context stored by
     * startService.
     */
    private void setMixpanelApi(final String token) {
        mixpanelApi = MixpanelAPI.getInstance(context, token);

        PrireRoLog.v(TAG, "set Mixpanel token");
    }

    /**
     * Disables sending before flushing, so trackWithMixpanelApi drops events tracked after this
     * call. If no client was ever created, it returns false and leaves the flag unchanged.
     */
    @Override
    public boolean stopService() {
        if (mixpanelApi != null) {
            disableService();

            mixpanelApi.flush();

            PrireRoLog.v(TAG, "Mixpanel service stopped");

            return true;
        }

        return false;
    }

    /**
     * Dispatches on the first instanceof test that matches, so the order of these checks decides
     * which builder handles an event whose class passes more than one test. Types that match none
     * fall through to trackEvent with only the common keys. A null event returns false.
     */
    @Override
    public boolean track(Event analyticEvent) {
        if (analyticEvent != null) {
            if (analyticEvent instanceof UsageEvent)
                return trackUsageEvent((UsageEvent) analyticEvent);

            if (analyticEvent instanceof NavEvent)
                return trackNavEvent((NavEvent) analyticEvent);

            if (analyticEvent instanceof HomeEvent)
                return trackHomeEvent((HomeEvent) analyticEvent);

            if (analyticEvent instanceof ProcessActivationEvent) {
                return trackProcessEvent((ProcessActivationEvent) analyticEvent);
            }

            if (analyticEvent instanceof LoginEvent) {
                return trackLoginEvent((LoginEvent) analyticEvent);
            }

            if (analyticEvent instanceof ShareDocumentEvent) {
                return trackSharedDocumentEvent((ShareDocumentEvent) analyticEvent);
            }

            if (analyticEvent instanceof CustomEvent) {
                return trackCustomEvent((CustomEvent) analyticEvent);
            }

            if (analyticEvent instanceof FilterEvent) {
                return trackFilterEvent((FilterEvent) analyticEvent);
            }

            if (analyticEvent instanceof SearchEvent) {
                return trackSearchEvent((SearchEvent) analyticEvent);
            }

            return trackEvent(analyticEvent);
        }

        return false;
    }

    /**
     * Sends only the duration. The property must be a TimedProperty, or the cast throws a
     * ClassCastException that is not caught here.
     */
    private boolean trackUsageEvent(UsageEvent usageEvent) {
        final JSONObject propsJson = new JSONObject();

        try {
            propsJson.put("duration",
                    ((TimedProperty) usageEvent.getProperty()).getDuration());

            return trackWithProps(usageEvent, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackUsageEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    /**
     * A do-not-track property reports success without building or sending anything, so callers
     * cannot tell it apart from a real send.
     */
    @VisibleForTesting
    public boolean trackNavEvent(NavEvent navEvent) {
        if (((NavProperty) navEvent.getProperty()).isDoNotTrack())
            return true;

        final JSONObject propsJson = new JSONObject();

        try {
            propsJson.put("duration",
                    ((NavProperty) navEvent.getProperty()).getDuration());

            propsJson.put(NavProperty.ID_PROPERTY,
                    ((NavProperty) navEvent.getProperty()).getId());

            propsJson.put(NavProperty.DOCUMENT_ID_PROPERTY,
                    ((NavProperty) navEvent.getProperty()).getDocumentId());

            propsJson.put(NavProperty.DOCUMENT_TYPE_PROPERTY,
                    ((NavProperty) navEvent.getProperty()).getDocumentType());

            // The enum is put as an object, so its toString supplies the lowercase online/offline
            // text rather than the constant name.
            propsJson.put(NavProperty.CONNECTION_MODE_PROPERTY,
                    ((NavProperty) navEvent.getProperty()).getConnectionMode());

            return trackWithProps(navEvent, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackNavEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    /**
     * Builds the same payload as trackNavEvent, reading the property as a NavProperty and
     * honouring its do-not-track flag.
     */
    @VisibleForTesting
    public boolean trackHomeEvent(HomeEvent homeEvent) {
        if (((NavProperty) homeEvent.getProperty()).isDoNotTrack())
            return true;

        final JSONObject propsJson = new JSONObject();

        try {
            propsJson.put("duration",
                    ((NavProperty) homeEvent.getProperty()).getDuration());

            propsJson.put(NavProperty.ID_PROPERTY,
                    ((NavProperty) homeEvent.getProperty()).getId());

            propsJson.put(NavProperty.DOCUMENT_ID_PROPERTY,
                    ((NavProperty) homeEvent.getProperty()).getDocumentId());

            propsJson.put(NavProperty.DOCUMENT_TYPE_PROPERTY,
                    ((NavProperty) homeEvent.getProperty()).getDocumentType());

            propsJson.put(NavProperty.CONNECTION_MODE_PROPERTY,
                    ((NavProperty) homeEvent.getProperty()).getConnectionMode());

            return trackWithProps(homeEvent, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackNavEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    /**
     * The overall value is null unless all three phases are set. org.json's put removes a key
     * whose value is null, so one missing phase drops both its own key and "duration" from the
     * payload.
     */
    private boolean trackProcessEvent(ProcessActivationEvent processActivationEvent) {
        final JSONObject propsJson = new JSONObject();

        try {
            propsJson.put(ProcessActivationProperty.OVERALL_DURATION_PROPERTY,
                    ((ProcessActivationProperty) processActivationEvent.getProperty()).getOverallDuration());

            propsJson.put(ProcessActivationProperty.KICKBACK_DURATION_PROPERTY,
                    ((ProcessActivationProperty) processActivationEvent.getProperty()).getKickbackDuration());

            propsJson.put(ProcessActivationProperty.REPLICATION_DURATION_PROPERTY,
                    ((ProcessActivationProperty) processActivationEvent.getProperty()).getReplicationDuration());

            propsJson.put(ProcessActivationProperty.VIEWCALCULATION_DURATION_PROPERTY,
                    ((ProcessActivationProperty) processActivationEvent.getProperty()).getViewCalculationDuration());

            return trackWithProps(processActivationEvent, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackProcessEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    /**
     * Both type and state must be set. A null one throws a NullPointerException when .id is read,
     * and the JSONException handler does not catch it.
     */
    private boolean trackLoginEvent(@NonNull LoginEvent event) {
        JSONObject propsJson = new JSONObject();

        try {
            propsJson.put(LoginProperty.TYPE_PROPERTY, ((LoginProperty) event.getProperty()).getType().id);
            propsJson.put(LoginProperty.STATE_PROPERTY, ((LoginProperty) event.getProperty()).getState().id);

            return trackWithProps(event, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackActivationEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    private boolean trackSharedDocumentEvent(@NonNull ShareDocumentEvent event) {
        JSONObject propsJson = new JSONObject();

        try {
            // Uses a literal key with the same text as NavProperty.DOCUMENT_ID_PROPERTY.
            propsJson.put("document_id", ((ShareDocumentProperty) event.getProperty()).getDocumentId());

            return trackWithProps(event, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackSharedDocumentEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    /**
     * Sends the object the event returns as its custom properties. trackWithProps then adds the
     * common keys to that same object, overwriting any keys with the same names.
     */
    private boolean trackCustomEvent(@NonNull CustomEvent event) {
        JSONObject propsJson = event.getCustomProperties();

        return trackWithProps(event, propsJson);
    }

    private boolean trackFilterEvent(@NonNull FilterEvent event) {
        JSONObject propsJson = new JSONObject();

        try {
            propsJson.put(FilterEventProperty.IS_OLD_AGENDA_PROPERTY, ((FilterEventProperty) event.getProperty()).isOldAgenda());
            propsJson.put(FilterEventProperty.FILTER_APPLIED_OR_CHANGED_PROPERTY, ((FilterEventProperty) event.getProperty()).isFilterAppliedOrChanged());

            return trackWithProps(event, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackFilterEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    private boolean trackSearchEvent(@NonNull SearchEvent event) {
        JSONObject propsJson = new JSONObject();

        try {
            propsJson.put(SearchEventProperty.IS_OLD_AGENDA_PROPERTY, ((SearchEventProperty) event.getProperty()).isOldAgenda());

            return trackWithProps(event, propsJson);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "trackSearchEvent propsJson exception: " + jse.toString());
        }

        return false;
    }

    /**
     * Fallback for event types without a dedicated builder, so only the common keys are sent.
     */
    private boolean trackEvent(Event analyticEvent) {
        return trackWithProps(analyticEvent, new JSONObject());
    }

    /**
     * Adds env, eid and branding to the given object, plus pid unless the active event is
     * anonymized, then sends it under the event's name. For example, an anonymized event yields
     * env, eid and branding only. These puts overwrite caller keys of the same name, and a null
     * getter result drops its key.
     */
    @VisibleForTesting
    public boolean trackWithProps(AnalyticEvent analyticEvent, JSONObject props) {
        try {
            props.put("env",
                    analyticEvent.getProperty().getEnvironment());

            props.put("eid",
                    analyticEvent.getProperty().getEventId());

            if (!isAnonymized())
                props.put("pid",
                        analyticEvent.getProperty().getParticipantId());

            props.put("branding",
                    analyticEvent.getProperty().getBrand());

            return trackWithMixpanelApi(analyticEvent.getEventName(), props);
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "track propsJson exception: " + jse.toString());
        }

        return false;
    }

    /**
     * Sends nothing and returns false while disabled. The token is resolved again on every send,
     * so a change of active event or branding after startService takes effect here. An empty token
     * logs a warning and returns false.
     */
    private boolean trackWithMixpanelApi(String message, JSONObject props) {
        if (isEnabled) {
            final String token = getMixpanelToken();

            if (!token.isEmpty()) {
                // Runs before track so that mixpanelApi matches the freshly resolved token.
                changeDefaultTokenIfNeeded(token);

                mixpanelApi.track(message, props);

                PrireRoLog.v(TAG, "trackWithMixpanelAPI - message: " + message);

                return true;
            }

            PrireRoLog.w(TAG, "Mixpanel token is empty, could not track!");
        }

        return false;
    }

    /**
     * Recreates the client for any token other than the default, compared ignoring case. For the
     * default token, the current client is kept as it is.
     */
    private void changeDefaultTokenIfNeeded(final String token) {
        if (!token.equalsIgnoreCase(MIXPANEL_DEFAULT_TOKEN)) {
            setMixpanelApi(token);
        }
    }

    /**
     * True only when there is an active event whose analytics settings say so. With no active
     * event, the participant id is sent.
     */
    private boolean isAnonymized() {
        final PrireRoEvent prireRoEvent = prireRoApplication.getActiveEvent();

        return !(prireRoEvent == null)
                && prireRoEvent
                .getSettingsDocument()
                .getAnalyticsSetting()
                .isAnonymized();
    }

    /**
     * Only sets the flag read by trackWithMixpanelApi; it does not create or restore the client.
     */
    @Override
    public void enableService() {
        isEnabled = true;
    }

    /**
     * Later sends return false, but the client and any queued events are left as they are.
     */
    @Override
    public void disableService() {
        isEnabled = false;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }
}
