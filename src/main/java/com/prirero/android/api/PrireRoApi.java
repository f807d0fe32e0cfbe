package com.prirero.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.util.UUID;

/**
 * Builds node and device database names and URLs.
 */
public final class PrireRoApi {
	/**
	 * Resolved once when the class loads, so the application instance must exist before any method
	 * here runs.
	 */
	protected static final PrireRoApplication mApp	= PrireRoApplication.getInstance();
	protected static final String TAG				= PrireRoApi.class.getSimpleName();

	private PrireRoApi() { }

	/**
	 * Activation URL on the node.
     * 
     * /api/v1/eid/[EVENTID]/activation
	 *
	 * @param nodeUrl node url
	 * @param eventId event id
	 * @return remote url
	 */
    public static String getActivateOnNodeByFullCodeUrl(String nodeUrl, String eventId) {
        // Returns nodeUrl + "/api/v1/eid/" + eventId + "/activation"; a null nodeUrl or eventId
        // makes the inner builder null and this throws NullPointerException.
        return getNodeApiEventUrlInner(nodeUrl, eventId).append("/activation").toString();
    }

	/**
	 * Activation auth URL on the node.
     * 
     * /api/v1/eid/[EVENTID]/activation-auth
	 *
	 * @param nodeUrl node url
	 * @param eventId event id
	 * @return remote url
	 */
	public static String getActivateAuthUrl(String nodeUrl, String eventId) {
		return getNodeApiEventUrlInner(nodeUrl, eventId).append("/activation-auth").toString();
	}

	/**
	 * DeviceDatabase naming for a specific event. Upstream version
	 *
	 * @param event to retrieve database name for
	 * @return String - database name
	 */
	public static String getDeviceDatabaseNameUpstream(PrireRoEvent event) {
		// Upstream names use the "evinq" infix, unlike the "dbdev-ev-" local name built from a
		// key.
		return event == null ? null : "dbdev-evinq-" + event.getEventId();
	}

	/**
	 * Device database password is derived from a randomly generated GUID that is stored hex encoded
	 * in the "boot" preferences; its dash separated chunks are reordered.
	 *
	 * @return Password for device database, or null on failure.
	 */
	public static String getDeviceDatabasePassword() {
		// The key lives under "s" in the private "boot" preferences; clearing them yields a new
		// key, so an existing database can no longer be opened with it.
		SharedPreferences prefs = mApp.getSharedPreferences("boot", Context.MODE_PRIVATE);
		String keyStr = prefs.getString("s", null);

		try {
            // First call only: a random UUID's 36 characters are hex-encoded, giving a
            // 72-character string.
            if (keyStr == null) {
                String ustr = UUID.randomUUID().toString();

                // Round trip through UTF-8 keeps the ASCII bytes of the UUID text unchanged.
                byte[] uuid = new String(ustr.getBytes(), "UTF-8").getBytes();

                StringBuilder sb = new StringBuilder();

                for (byte item : uuid) {
                    // Masking with 0xff keeps each byte as two lowercase hex digits, e.g. '-' (45)
                    // becomes "2d".
                    sb.append(String.format("%02x", item & 0xff));
                }

                keyStr = sb.toString();

                // commit() writes synchronously so a second caller sees the same key.
                prefs.edit().putString("s", keyStr).commit();
            }

            // Decodes the hex back to bytes, two characters per byte; an odd length drops the
            // trailing character.
            int len = keyStr.length();
            byte[] uuid = new byte[len / 2];
            int j = 0;
            String[] buffer = new String[2];

            for (int i = 0; i < len; i++) {
                String current = keyStr.substring(i, i + 1);

                if (i % 2 == 0) {
                    buffer[0] = current;
                } else {
                    buffer[1] = current;
                    // Byte.parseByte accepts only values up to 0x7f; higher pairs throw and end in
                    // the null return, which ASCII UUID text never produces.
                    uuid[j] = Byte.parseByte(buffer[0] + buffer[1], 16);
                    j++;
                }
            }

            String uuidStr = new String(uuid, "UTF-8");

            // A UUID has five dash-separated groups; fewer groups throw
            // ArrayIndexOutOfBoundsException, caught below.
            String[] chunks = uuidStr.split("-");

            // Group order 2-4-1-3-0: "a-b-c-d-e" becomes "c-e-b-d-a"; changing this order changes
            // the password for every existing database.
            return chunks[2] + "-" + chunks[4] + "-" + chunks[1] + "-" + chunks[3] + "-" + chunks[0];
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to locate device database password!");

            return null;
        }
	}

    /**
     * Returns the docids that must be synced.
     * GET /api/v1/eid/[EVENT-ID]/repl/expected/[PERSON-ID]
     *
     * @param event the event to get the url of
     * @return URL in String format
     */
    public static String getDocsToReplicateUrl(PrireRoEvent event) {
        // Throws NullPointerException when event is null, since the inner builder is then null.
        return getNodeApiEventUrlInner(event)
                .append("/repl/expected/")
                .append(event.getPersonId())
                .toString();
    }

    public static String getDocsToReplicateUrl(String nodeUrl, String eventId, String personId) {
        return getNodeApiEventUrlInner(nodeUrl, eventId).append("/repl/expected/").append(personId).toString();
    }

    /**
     * Local database name, add device prefix and database naming method version
     *
     * @param event
     * @return String - database name
     */
    public static String getEventLocalDatabaseName(PrireRoEvent event) {
        return getEventLocalDatabaseName(getEventLocalDatabaseKey(event));
    }

    /**
     * Local database key for the event, taken from the cached me document.
     *
     * @param event
     * @return database key
     */
    public static String getEventLocalDatabaseKey(PrireRoEvent event) {
        // Depends on a cached me document being present; the key is not derived from the event
        // alone.
        return MeDoc.getCachedMeDocument().getEventLocalDatabaseKey(event);
    }

	/**
	 * DeviceDatabase server url
	 *
	 * @return DeviceDatabase server url
	 */
	public static String getLocalDeviceServerUrl() {
        PrireRoServer deviceServer = mApp.getDeviceServer();

		// Always plain http, since the device server is reached on the local host.
		return "http://" + deviceServer.getHost() + ":" + deviceServer.getPort();
	}

    /**
     * /api/v1/eid/[EVENTID]/manifest
     *
     * @param event
     * @return manifest url
     */
    public static String getValidateNodeWithAppManifestUrl(PrireRoEvent event) {
        return getNodeApiEventUrlInner(event).append("/manifest").toString();
    }

    public static String getValidateNodeWithAppManifestUrl(String nodeUrl, String eventId) {
        return getNodeApiEventUrlInner(nodeUrl, eventId).append("/manifest").toString();
    }

    /**
     * DeviceDatabase url for event
     *
     * @param event to retrieve database for
     * @return DeviceDatabase url for event
     */
    public static String getEventLocalDatabaseUrl(PrireRoEvent event) {
        return getLocalDeviceServerUrl() + "/" + getEventLocalDatabaseName(event);
    }

    /**
     * Generates local DB name when event key is provided.
     *
     * @param key
     * @return database name
     */
    public static String getEventLocalDatabaseName(String key) {
        return "dbdev-ev-" + key;
    }

    /**
     * Incoming database url for a specific event.
     *
     * @param event to retrieve database url for
     * @return String - database url
     */
    public static String getIncomingDatabaseName(PrireRoEvent event) {
        // Nodes with rcouch sync enabled serve databases under "/_db/"; both branches use the
        // "evinq" incoming name.
        return event == null ? null : event.isRcouchSyncEnabled() ?
                event.getNodeUrl() + "/_db/dbnode-evinq-" + event.getEventId() :
                event.getNodeUrl() + "/dbnode-evinq-" + event.getEventId();
    }

	/**
	 * Node API root url for given event.
	 *
	 * @param event PrireRoEvent
	 * @return node API root url for event
	 */
	public static String getNodeApiEventUrl(PrireRoEvent event) {
        // The event overload of the inner builder uses getNodeApiUrl, which must already end with
        // the API path and a slash.
        StringBuilder eventUrl = getNodeApiEventUrlInner(event);
        
		return eventUrl == null ? null : eventUrl.toString();
	}

    public static String getNodeApiEventUrl(String nodeUrl, String eventId) {
        // Unlike the event overload, a null argument here throws instead of returning null.
        return getNodeApiEventUrlInner(nodeUrl, eventId).toString();
    }

    private static StringBuilder getNodeApiEventUrlInner(PrireRoEvent event) {
        return event == null ? null : new StringBuilder()
                .append(event.getNodeApiUrl())
                .append("eid/")
                .append(event.getEventId());
    }

    private static StringBuilder getNodeApiEventUrlInner(String nodeUrl, String eventId) {
        // Builds nodeUrl + "/api/v1/eid/" + eventId; callers must pass nodeUrl without a trailing
        // slash or it doubles.
        return nodeUrl == null || eventId == null ? null : new StringBuilder()
                .append(nodeUrl)
                .append("/api/v1/eid/")
                .append(eventId);
    }

	/**
	 * Node database url for a specific event.
	 *
	 * @param event to retrieve database url for
	 * @return String - database url
	 */
	public static String getNodeDatabaseUrl(PrireRoEvent event) {
        // Same "/_db/" rule as the incoming URL, using the "dbnode-ev-" name.
        return event == null ? null : event.isRcouchSyncEnabled() ?
                event.getNodeUrl() + "/_db/dbnode-ev-" + event.getEventId() :
                event.getNodeUrl() + "/dbnode-ev-" + event.getEventId();
	}

	/**
	 * WebSocket url for the given event.
	 *
	 * @param event to generate url for
	 * @return websocket Url
	 */
	public static String getNodeWebSocketUrl(PrireRoEvent event) {
		StringBuilder webSocketsUrl = new StringBuilder();
        
        // Values are appended without URL encoding, so ids or auth keys with reserved characters
        // pass through unchanged.
        webSocketsUrl.append(event.getNodeApiUrl() + "websockets?")
                .append("source=nativeApp&eid=").append(event.getEventId())
                .append("&pid=").append(event.getPersonId())
                .append("&authKey=").append(event.getServerAuthKey());
        
		return webSocketsUrl.toString();
	}

	public static String getNodeVersionUrl(PrireRoEvent event) {
		return event.getNodeApiUrl() + "nodeidentity";
	}

	/**
	 * Push notification url for the given event.
	 *
	 * @param event to generate url for
	 * @param id of push notification
	 * @return API url to call, or null if id is null
	 */
	public static String getNotificationUrl(PrireRoEvent event, String id) {
		// A null id returns null before the event is used; a null event still throws.
		return id == null ? null : getNodeApiEventUrlInner(event).append("/push_notifications/").append(id).toString();
	}

	/**
	 * Gets the busy timeslots link to query the given node
	 *
	 * @param event to query
	 * @return link to allow querying
	 */
	public static String getOthersMeetingScheduleUrl(PrireRoEvent event) {
		return getNodeApiEventUrlInner(event).append("/appointment/busyslots").toString();
	}

	/**
	 * Gets the questions link to query the given node
	 *
	 * @param event to query
	 * @return questions link to post questions
	 */
	public static String getQuestionsUrl(PrireRoEvent event) {
		return getNodeApiEventUrlInner(event).append("/tagcloud/cloudentry").toString();
	}

	/**
	 * Voting URL for active event
	 *
	 * @param event to voting
	 * @return voting url
	 */
	public static String getVotingUrl(PrireRoEvent event) {
		return getNodeApiEventUrlInner(event).append("/voting/votingballot").toString();
	}

    public enum FpType {
        FlushWebViewPool("flushwebviewspool"),
        LocalNotification("local_notification"),
        NavDocument("nav"),
        Person("person"),
        PersonPhoto("person_photo"),
        Unknown("");

        public String fpType;

        /**
         * Matching is exact and case-sensitive; an empty string matches Unknown, and a null
         * argument also falls through to Unknown.
         */
        public static FpType fromString(String fpType) {
            for (FpType type : FpType.values()) {
                if (type.fpType.equals(fpType)) {
                    return type;
                }
            }

            return Unknown;
        }

        FpType(String fpType) {
            this.fpType = fpType;
        }
    }

    public static String getNodeAppScriptUrl(PrireRoEvent event, String appScriptPath) {
        return getNodeApiEventUrlInner(event)
                .append("/appscripts/")
                .append(appScriptPath).toString();
    }
}
