/*
 * Builds the map that Mustache templates render against. Each instance copies the process-wide
 * globalMappings, then adds device, app and event values and a set of Mustache.Lambda fields that
 * templates call as sections. Static methods fill globalMappings with event URLs, the activated
 * person, that person's decrypted vault values and extension data. Those values reach only
 * instances built after the change, because initialize copies the shared map once. Every key
 * lookup through get first refreshes the timestamp and orientation keys. The comparison lambdas
 * share a body syntax of conditions, then "->", then results split by "|", and the translation
 * lambdas resolve keys through trdataInner or TrHelper.
 */
package com.prirero.android.utils;

import android.content.res.Configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Main mustache context class
 */
public class RenderValues extends LinkedHashMap<String, Object> implements Serializable {

    protected static final String TAG = RenderValues.class.getSimpleName();

    /**
     * These keys are written once by initialize and rewritten by every get, so templates see live
     * values rather than the construction-time ones.
     */
    protected static final String CURRENT_TIME_STAMP_COMMON_KEY = "currenttimestamp";
    protected static final String DEVICE_ORIENTATION_COMMON_KEY = "deviceorientation";
    protected static final String UNIX_TIME_COMMON_KEY = "unixtime";
    protected static final String TS_COMMON_KEY = "ts";

    private static final long serialVersionUID = -274697925882625490L;

    /**
     * Captured once when the class loads; every instance and every static method reads the active
     * event, configuration and device data through this single reference.
     */
    protected static PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    protected static final TrHelper trHelper = TrHelper.getInstance();

    /**
     * Written by the static methods and copied into each new instance by initialize, so later
     * changes reach only instances constructed afterwards.
     */
    public static Map<String, Object> globalMappings = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Holds extra activated-person data: setActivatedPerson hands it to the person, and
     * addActivatedPersonExtensionMapping exposes it under the person's _ext key; it is cleared
     * together with globalMappings.
     */
    protected static Map<String, Object> activatedPersonExtension = new HashMap<String, Object>();

    /**
     * Joda's short-date plus short-time pattern for the system default locale, resolved once at
     * class load, so a later locale change is not picked up.
     */
    private final static String mLocalDateTimeFormatPattern = DateTimeFormat.patternForStyle("SS",
            DeviceHelper.getSystemDefaultLocale());

    /**
     * The regex removes each run of y characters together with the one character before it,
     * leaving day, month and time: for a pattern such as M/d/yy h:mm a, the part /yy goes, giving
     * M/d h:mm a.
     */
    private final static String mDayMonthTimeFormatPattern = mLocalDateTimeFormatPattern.replaceAll(".y+", "");
    //Todo: create lambda methods outside of this

    public RenderValues() {
        // Instance field initializers, including every lambda field below, run before this body,
        // so the lambdas already exist when initialize puts them into the map.
        initialize();
    }

    /**
     * Entries from initialMap go in first; initialize then overwrites any of them that share a key
     * with globalMappings, and both are overwritten by the fixed keys put afterwards. A null map
     * just yields the default context.
     */
    public RenderValues(Map<String, ? extends Object> initialMap) {
        if (initialMap != null) {
            putAll(initialMap);
        }
        initialize();
    }

    /**
     * Each lookup rewrites the seconds-since-epoch keys with the current time and the orientation
     * key with the current configuration before delegating, so a long render sees fresh values.
     * The keys already exist from initialize, so these puts leave the LinkedHashMap insertion
     * order unchanged.
     */
    @Override
    public Object get(Object key) {
        // Reset context current time/orientation every time the latest value might be needed
        put( CURRENT_TIME_STAMP_COMMON_KEY, String.valueOf(System.currentTimeMillis() / 1000));
        put( TS_COMMON_KEY, String.valueOf(System.currentTimeMillis() / 1000));
        put( UNIX_TIME_COMMON_KEY, String.valueOf(System.currentTimeMillis() / 1000));

        final Configuration currentConfig = mApp.getApplicationContext().getResources().getConfiguration();
        final boolean isPortrait = currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        put( DEVICE_ORIENTATION_COMMON_KEY,  isPortrait ? "portrait" : "landscape" );

        return super.get(key);
    }

    /**
     * Fills the shared map from the active event and does nothing when no event is active. If
     * building a database URL throws CharacterCodingException, the error is logged and the
     * remaining URL keys are skipped. When the first URL succeeds and the second fails, only the
     * first is stored.
     */
    public static void addGlobalMappings() {
        PrireRoEvent event = mApp.getActiveEvent();
        if (event != null) {
            PrireRoDatabase eventDatabase = event.getEventDatabase();
            globalMappings.put("ip_address", NetworkHelper.getIpAddress());
            globalMappings.put("cloudinstanceurl", event.getNodeUrl());
            try {
                globalMappings.put("couchbase_url", eventDatabase.getDbHostUrlBuilder().toUrlString());
                globalMappings.put("couchbase_url/default_db", eventDatabase.getUrlBuilder().toUrlString());
            } catch (CharacterCodingException e) {
                PrireRoLog.e(TAG, "Malformed server/db url", e);
            }
            // This key is written even when the URL keys fail, since it sits after the try block.
            globalMappings.put("default_db", eventDatabase.getDatabaseName());
        }
    }

    /**
     * Writes straight into the shared map; instances that already exist are unaffected, because
     * they copied the map when they were built.
     */
    public static void addGlobalMapping(final String key, final Object value) {
        globalMappings.put(key, value);
    }

    /**
     * Instances that already exist keep their own copies, so only contexts built after this call
     * lose these values.
     */
    public static void clearGlobalMappingsAndActivatedPersonExtension() {
        globalMappings.clear();
        activatedPersonExtension.clear();
    }

    /**
     * Verify throws VerifyException for a null person, so callers must pass a non-null value.
     */
    public static void setActivatedPerson(final ActivatedPerson person) {
        Verify.verifyNotNull(person, "ActivatedPerson is NULL!");

        // The extension map is handed over only when it has entries, and before mapRepresentation
        // is taken.
        if (activatedPersonExtension.size() > 0) {
            person.setActivatedPersonExtensionsMap(activatedPersonExtension);
        }

        // The same map object is stored under activatedperson and actpax, so a later put into
        // personMap shows through both keys.
        Map personMap = person.mapRepresentation();
        globalMappings.put("activatedperson", personMap);
        globalMappings.put("actpax", personMap);
        globalMappings.put("pid", person.getId());

        // Vault values are merged only when the person carries an encrypted vault, an event is
        // active and that event's manifest has a context vault setting.
        if (person.getFpVault() != null && mApp.getActiveEvent() != null && mApp.getActiveEvent().getEventManifest().getContextFpVault() != null) {
            try {
                String fp_vault = person.getFpVault();

                // The event's private key both builds the AESEncryption used to decrypt and is
                // published to AsActPax under private_key.
                AESEncryption aesEncryption = new AESEncryption(mApp.getActiveEvent().getPrivateKey());
                AsActPax.addProperty("private_key", mApp.getActiveEvent().getPrivateKey());
                String decrypt = aesEncryption.decrypt(fp_vault);
                // The decrypted text is parsed as JSON into a map whose top-level keys are the
                // vault fields.
                Map<String, Object> vaultValues =  ObjectMapperFactory.getObjectMapper().readValue(decrypt.getBytes(), Map.class);

                // Each vault entry becomes a top-level global mapping, a field of the person map
                // and an AsActPax property, so a vault key can replace an existing global or
                // person field of the same name.
                for (Map.Entry<String, Object> entry : vaultValues.entrySet()) {
                    addGlobalMapping(entry.getKey(), entry.getValue());
                    personMap.put(entry.getKey(), entry.getValue());
                    AsActPax.addProperty(entry.getKey(), entry.getValue());
                }

                // AsActPax also receives the whole vault map under _fp_vault, next to the
                // individual properties.
                AsActPax.addProperty("_fp_vault", vaultValues);
                globalMappings.put("activatedperson", personMap);
                globalMappings.put("actpax", personMap);
            } catch (Exception e) {
                // Any failure is printed and swallowed. Entries copied before the failure remain,
                // and the person mappings set before the vault step stay in place.
                e.printStackTrace();
            }
        }
    }

    /**
     * The extension map itself, not a copy, is stored under _ext, so keys added later appear there
     * without another call. When no person is set yet, the key waits in activatedPersonExtension
     * until setActivatedPerson attaches it.
     */
    public static void addActivatedPersonExtensionMapping(final String key, final Object value) {
        activatedPersonExtension.put(key, value);
        if (globalMappings.get("activatedperson") != null) {
            ((Map) globalMappings.get("activatedperson")).put("_ext", activatedPersonExtension);
        }
    }

    /*************************************************
     *
     * Lambdas that will be accessible in the templates
     *
     *************************************************/

    protected void initialize() {

        // Values needing initialization - global scope
        PrireRoEvent event = mApp.getActiveEvent();
        // initialize gathers device, app and event values, copies globalMappings, then puts the
        // fixed keys and the lambdas. Because the fixed keys come after putAll, a shared entry
        // with the same name, such as default_db or cloudinstanceurl, is replaced by the value
        // computed here. Every event-dependent value is null when no event is active.
        final Configuration currentConfig = mApp.getApplicationContext().getResources().getConfiguration();
        final boolean isPortrait = currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        String cloudNodeUrl = PrireRoApi.getNodeDatabaseUrl(event);

        String httpCloudNodeUrl = "";
        if(cloudNodeUrl != null && cloudNodeUrl.substring(0,5).equals("https")){
            httpCloudNodeUrl = "http" + cloudNodeUrl.substring(5,cloudNodeUrl.length());
        }

        PrireRoDatabase eventDatabase = null;
        if (event != null) {
            eventDatabase = event.getEventDatabase();
        }

        // Seconds since the epoch, the same unit that get uses when it refreshes this key.
        String currenttimestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String deviceType = mApp.isTablet() ? "ipad" : "iphone";
        String deviceorientation = isPortrait ? "portrait" : "landscape";
        String eid = event != null ? event.getEventId() : null;
        String lang = DeviceHelper.getSystemIso639Language();
        String nodeUrl = event != null ? event.getNodeUrl() : null;
        String nodeApiUrl = event != null ? event.getNodeApiUrl() : null;
        String eventDeviceDatabaseName = eventDatabase != null ? eventDatabase.getDatabaseName() : null;
        String nodeDatabaseUrl = event != null ? PrireRoApi.getNodeDatabaseUrl(event) : null;
        // The main and incoming remote database URLs append fixed prefixes plus the event id to
        // the node URL.
        String nodeMainDatabaseUrl = event != null ? event.getNodeUrl() + "/dbnode-ev-" + event.getEventId() : null;
        String nodeMainIncomingDatabaseUrl = event != null ? event.getNodeUrl() + "/dbnode-evinq-" + event.getEventId() : null;
        String nodeApiEventUrl = event != null ? PrireRoApi.getNodeApiEventUrl(event) : null;
        String deviceDatabaseNameUpstream = event != null ? PrireRoApi.getDeviceDatabaseNameUpstream(event) : null;
        String incomingDatabaseName = event != null ? PrireRoApi.getIncomingDatabaseName(event) : null;
        // Falls back to en when the device reports no ISO 639 language.
        String systemlang = !Strings.isNullOrEmpty(lang) ? lang : "en";
        // True only while an event exists whose initial load has not completed.
        final boolean instantActivation = event != null && !event.isInitialLoadCompleted();

        // Copied first, so the fixed keys below take precedence over shared entries of the same
        // name.
        putAll(globalMappings);

        // Connectivity is sampled once here and, unlike time and orientation, is not refreshed by
        // get.
        put("online", NetworkHelper.isConnectedToNetwork());
        put("instant_activation", instantActivation);
        put("appeid", eid);
        put("app_build_date", mApp.getAppBuildDate());
        put("app_branch", mApp.getAppBranch());
        put("app_manifest", mApp.getAppManifest());
        put("app_theme", mApp.getAppBranding());
        put("app_version", AppHelper.INSTANCE.getAppVersion());
        put("default_db", eventDeviceDatabaseName);
        put("cloudinstanceurl", nodeUrl);
        put("cloudnodeurl", cloudNodeUrl);
        put("http_cloudnodeurl", httpCloudNodeUrl);
        put( CURRENT_TIME_STAMP_COMMON_KEY, currenttimestamp);
        put("daymonthtime", daymonthtime);
        put("daystartts", daystartts);
        put("datefmt", datefmt);
        put("device_id", mApp.getDeviceUdid());
        put( DEVICE_ORIENTATION_COMMON_KEY, deviceorientation);
        put("devicetype", deviceType);
        put("donotrender", donotrender);
        put("eid", eid);
        put("empty", empty);
        put("equals_to", equalsto);
        put("eval", eval);
        // This key reads the shared map, so it stays null unless default_db was put there
        // beforehand, while default_db above comes from the event database directly.
        put("event_db", globalMappings.get("default_db")); // TODO: what is the difference between "event_db" and "default_db"?
        put("greater_than", greaterthan);
        put("greater_than_or_equal_to", greaterthanorequalto);
        // The platform flags are constants, except isphone and istablet, which follow
        // mApp.isTablet.
        put("isandroid", true);
        put("isios", false);
        put("isipad", false);
        put("isiphone", false); //TODO check if needs dynamic value
        put("isipod", false);
        put("isphone", !mApp.isTablet());
        put("ispod", true);
        put("issod", false);
        put("istablet", mApp.isTablet());
        put("jsonboolean", jsonboolean);
        put("jsonescape", jsonescape);
        put("jsonunescape", jsonunescape);
        put("less_than", lessthan);
        put("less_than_or_equal_to", lessthanorequalto);
        put("monthdayyear", monthdayyear);
        put("nodeapievurl", nodeApiEventUrl);
        put("nodeapiurl", nodeApiUrl);
        put("nodedbev", nodeDatabaseUrl);
        put("nodedbevinq", deviceDatabaseNameUpstream);
        put("nodedbevinqurl", incomingDatabaseName);
        put("nodedbevurl", nodeDatabaseUrl);
        put("nodehandlerurl", nodeUrl);
        put("nodeurl", nodeUrl);
        put("notempty", notempty);
        put("remote_db_url", nodeDatabaseUrl);
        put("remote_incoming_db_url", incomingDatabaseName);
        put("remote_main_incoming_db_url", nodeMainIncomingDatabaseUrl);
        put("remote_main_db_url", nodeMainDatabaseUrl);
        put("remote_node_host", nodeUrl);
        put("removelastcharacter", removelastcharacter);
        put("shorttime", shorttime);
        put("screen_size", mApp.getScreenSizeInPt());
        put("screen_aspect_type", mApp.getScreenDimensions());
        put("systemlang", systemlang);
        put("todevicets", todevicets);
        put("toeventts", toeventts);
        put("tojson", tojson);
        put("tr", tr);
        put("trdata", trdata);
        put("trinline", trinline);
        put("trstatic", trstatic);
        put("urlunescape", urlunescape);
        put("urlescape", urlescape);
        put("weekdaydaymonth", weekdaydaymonth);
        // Exposing the context under "prirero" lets templates reach the lambdas as "prirero.eval",
        // "prirero.empty" and so on, which matches the names in the error logs.
        put("prirero", this);
    }

    // Lambda implementations

    public transient Mustache.Lambda daymonthtime = new Mustache.Lambda() {
        // Treats the rendered body as seconds since the epoch and prints it in the device time
        // zone using the year-free pattern. There is no catch here, so a body that is not a whole
        // number propagates NumberFormatException out of the render.
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            String compiled = frag.execute();
            long timeMillis = Long.parseLong(compiled) * 1000L;

            DateTime dt = new DateTime(timeMillis, TimeZoneHelper.getDeviceTimeZone());
            DateTimeFormatter dayMonthTimeFormatter = DateTimeFormat.forPattern(mDayMonthTimeFormatPattern);
            String formattedDateTime = dayMonthTimeFormatter.print(dt);
            out.write(formattedDateTime);
        }
    };

    /**
     * Writes the seconds value of local midnight, in the device time zone, for the day that
     * contains the rendered timestamp; with a UTC device zone, 90000 becomes 86400. The body is
     * parsed as an Integer, and any failure is logged and writes nothing.
     */
    public final transient Mustache.Lambda daystartts = new Mustache.Lambda() {
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String escaped = frag.execute();

                Integer ts = Integer.valueOf(escaped);
                DateTime dt = new DateTime(ts * 1000L, TimeZoneHelper.getDeviceTimeZone());
                DateTime start = dt.withTimeAtStartOfDay();
                out.write(String.valueOf((int)(start.getMillis() / 1000)));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "daystartts failed: " + e.getMessage());
            }
        }
    };

    /**
     * Takes a Joda pattern and a timestamp in seconds, separated by commas, with the timestamp as
     * the last piece. Middle pieces are rejoined so commas inside the pattern survive: HH:mm,
     * EEE,3600 splits into three parts and yields the pattern HH:mm, EEE with timestamp 3600. It
     * formats in Joda's default zone rather than the device zone from TimeZoneHelper.
     */
    public final transient Mustache.Lambda datefmt = new Mustache.Lambda() {
        @Override
        public void execute(final Template.Fragment frag, final Writer out) {
            try {
                String[] tab = frag.execute().split(",");
                String format = tab[0];
                String ts = tab[tab.length - 1];

                if (tab.length > 2) {
                    for (int i = 1; i < tab.length - 1; i++)
                        format += "," + tab[i];
                }

                Date date = new Date(Long.valueOf(ts) * 1000);
                DateTime dateTime = new DateTime(date);
                DateTimeFormatter output = DateTimeFormat.forPattern(format);
                String outputFormat = output.print(dateTime);
                out.write(outputFormat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // -- Should we render
    public transient Mustache.Lambda donotrender = new Mustache.Lambda() {
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            String initialTemplate = frag.decompile();
            out.write(initialTemplate);
        }
    };

    // -- Empty
    public final transient Mustache.Lambda empty = new Mustache.Lambda() {
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                // The body form is condition->whenEmpty|otherwise. The condition counts as empty
                // only when its rendered text is exactly empty, [], {} or null, so a single space
                // counts as non-empty.
                String[] blocks = frag.execute().split("->");
                String condition = blocks[0];
                String[] results = blocks[1].split("\\|");

                // Both result templates are executed before the test, even though only one is
                // written; with no pipe, the otherwise branch is an empty string.
                String trueResult = MustacheHelper.execute(results[0], this);
                String res = results.length > 1
                        ? MustacheHelper.execute(results[1], this)
                        : "";

                // If condition leads to falsy value return true-result
                if (condition == null || "".equals(condition)
                        || "[]".equals(condition)
                        || "{}".equals(condition)
                        || "null".equals(condition)) {
                    res = trueResult;
                }
                out.write(res);
            } catch (Exception e) {
                // A body without -> reaches this point through ArrayIndexOutOfBoundsException, so
                // nothing is written for it.
                PrireRoLog.e(TAG, " :: #prirero.empty failed: unable to execute template from: " + frag);
            }
        }
    };


    // -- Equal to
    public final transient Mustache.Lambda equalsto = new Mustache.Lambda() {
        // The body form is first|second|...->equal|notEqual. The equal branch is written only when
        // every later condition matches the first, ignoring case, so A|a|A->same|diff writes same.
        // With a single condition the loop does not run and the equal branch is written.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String[] blocks = frag.execute().split("->");
                // The -1 limit keeps trailing empty pieces, so x|->yes|no compares x against an
                // empty string.
                String[] conditions = blocks[0].split("\\|", -1);
                String[] results = blocks[1].split("\\|", -1);

                String trueResult = MustacheHelper.execute(results[0], this);
                String falseResult = results.length > 1
                        ? MustacheHelper.execute(results[1], this)
                        : "";

                // Starts at the equal branch, unlike the numeric comparisons, which start at the
                // false branch.
                String res = trueResult;
                for (int i = 1; i < conditions.length; i++) {
                    // We might have conditions that depends on the current scope...
                    String a = MustacheHelper.execute(conditions[0], this);
                    String b = MustacheHelper.execute(conditions[i], this);

                    // If not equal break at target
                    if (a != null && !a.equalsIgnoreCase(b)) {
                        res = falseResult;
                        break;
                    }
                }

                out.write(res);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.equals_to failed: unable to execute template from: " + frag);
            }
        }
    };

    /**
     * Renders the body in two passes: first normally, then the produced text is compiled again
     * against a new RenderValues that wraps the fragment's context, so a value that itself
     * contains tags gets expanded. If x holds {{y}}, a body of {{x}} yields {{y}} and then y's
     * value. The new instance puts its fixed keys over the copied context, and a context that is
     * not a Map fails the cast and is logged.
     */
    public final transient Mustache.Lambda eval = new Mustache.Lambda() {
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            Object ctx = frag.context();
            try {
                String precompile = frag.execute();
                String eval = MustacheHelper.execute(precompile, new RenderValues((Map) ctx));
                out.write(eval);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.eval failed: unable to execute template from: " + frag, e);
            }
        }
    };

    // -- Greater than
    public final transient Mustache.Lambda greaterthan = new Mustache.Lambda() {
        // The body form is value|limit1|limit2...->true|false. The true branch is written as soon
        // as the value exceeds any limit numerically, so 5|7|3->big|small fails against 7, then
        // writes big against 3.
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String[] blocks = frag.execute().split("->");
                // Without a -1 limit, trailing empty pieces are dropped here, unlike in equals_to.
                String[] conditions = blocks[0].split("\\|");
                String[] results = blocks[1].split("\\|");

                String trueResult = MustacheHelper.execute(results[0], this);
                String falseResult = results.length > 1
                        ? MustacheHelper.execute(results[1], this)
                        : "";

                String res = falseResult;
                for (int i = 1; i < conditions.length; i++) {
                    // We might have conditions that depends on the current scope...
                    String a = MustacheHelper.execute(conditions[0], this);
                    String b = MustacheHelper.execute(conditions[i], this);
                    // If greater break at target
                    try {
                        // Both sides are parsed as floats. A side that does not parse is logged
                        // and that pair is skipped, so the false branch stays unless another pair
                        // succeeds.
                        if (Float.valueOf(a) > Float.valueOf(b)) {
                            res = trueResult;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }

                out.write(res);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.greater_than failed: unable to execute template from: " + frag);
            }
        }
    };

    // -- Greater than or equal to
    public final transient Mustache.Lambda greaterthanorequalto = new Mustache.Lambda() {
        // Same parsing and scan as greater_than but with >=, so 3|3->yes|no writes yes.
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String[] blocks = frag.execute().split("->");
                String[] conditions = blocks[0].split("\\|");
                String[] results = blocks[1].split("\\|");

                String trueResult = MustacheHelper.execute(results[0], this);
                String falseResult = results.length > 1
                        ? MustacheHelper.execute(results[1], this)
                        : "";

                String res = falseResult;
                for (int i = 1; i < conditions.length; i++) {
                    // We might have conditions that depends on the current scope...
                    String a = MustacheHelper.execute(conditions[0], this);
                    String b = MustacheHelper.execute(conditions[i], this);
                    // If greater or equal break at target
                    try {
                        if (Float.valueOf(a) >= Float.valueOf(b)) {
                            res = trueResult;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }
                out.write(res);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.greater_than_or_equal_to failed: unable to execute template from: " + frag);
            }
        }
    };

    // -- JSON boolean
    public final transient Mustache.Lambda jsonboolean = new Mustache.Lambda() {
        // Maps 0 to false and 1 to true. Anything else goes through Boolean.valueOf, which is true
        // only for true in any letter case, so TRUE gives true and yes gives false. The text true
        // or false is written unless rendering the body itself fails.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String rendered = frag.execute();
                boolean ret = false;
                try {
                    if (rendered.equals("0")) {
                        ret = false;
                    } else if (rendered.equals("1")) {
                        ret = true;
                    } else {
                        ret = Boolean.valueOf(rendered);
                    }
                } catch (Exception e) {
                }
                out.write(String.valueOf(ret));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "jsonboolean failed with " + frag);
            }
        }
    };

    /**
     * JSONObject.quote escapes the text and wraps it in double quotes, which the substring
     * removes, so a"b is written as a\"b, ready to sit inside an existing JSON string.
     */
    public final transient Mustache.Lambda jsonescape = new Mustache.Lambda() {
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String rendered = frag.execute();
                final String result = JSONObject.quote(rendered);
                out.write(result.substring(1, result.length() - 1));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "jsonescape failed with " + frag);
            }
        }
    };

    public final transient Mustache.Lambda jsonunescape = new Mustache.Lambda() {
        public void execute(Template.Fragment frag, Writer out) {
            try {
                // Escapes are decoded in a single pass, so "\n" becomes a newline and an escaped
                // backslash stays a single backslash. Unicode escapes are handled below.
                String result = unescapeJson(frag.execute());

                if (result.contains("\\u")){
                    result = transformUnicodeChar(result);
                }
                out.write(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // -- Less than
    public final transient Mustache.Lambda lessthan = new Mustache.Lambda() {
        // Same scan as greater_than but with <, so the true branch is chosen when the value is
        // below any limit; 2|1|5->yes|no writes yes on the second limit.
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String[] blocks = frag.execute().split("->");
                String[] conditions = blocks[0].split("\\|");
                String[] results = blocks[1].split("\\|");

                String trueResult = MustacheHelper.execute(results[0], this);
                String falseResult = results.length > 1
                        ? MustacheHelper.execute(results[1], this)
                        : "";

                String res = falseResult;
                for (int i = 1; i < conditions.length; i++) {
                    // We might have conditions that depends on the current scope...
                    String a = MustacheHelper.execute(conditions[0], this);
                    String b = MustacheHelper.execute(conditions[i], this);
                    // If lower break at target
                    try {
                        if (Float.valueOf(a) < Float.valueOf(b)) {
                            res = trueResult;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }
                out.write(res);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.less_than failed: unable to execute template from: " + frag);
            }
        }
    };

    // -- Less than or equal to
    public final transient Mustache.Lambda lessthanorequalto = new Mustache.Lambda() {
        // Same scan but with <=, so a value equal to a limit, as in 4|4->yes|no, selects yes.
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String[] blocks = frag.execute().split("->");
                String[] conditions = blocks[0].split("\\|");
                String[] results = blocks[1].split("\\|");

                String trueResult = MustacheHelper.execute(results[0], this);
                String falseResult = results.length > 1
                        ? MustacheHelper.execute(results[1], this)
                        : "";

                String res = falseResult;
                for (int i = 1; i < conditions.length; i++) {
                    // We might have conditions that depends on the current scope...
                    String a = MustacheHelper.execute(conditions[0], this);
                    String b = MustacheHelper.execute(conditions[i], this);
                    // If lower or equal break at target
                    try {
                        if (Float.valueOf(a) <= Float.valueOf(b)) {
                            res = trueResult;
                            break;
                        }
                    } catch (NumberFormatException nfe) {
                        PrireRoLog.e(TAG, "Unable to parse number: " + nfe);
                    }
                }
                out.write(res);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.less_than_or_equal_to failed: unable to execute template from: " + frag);
            }
        }
    };

    // -- Month day year
    public final transient Mustache.Lambda monthdayyear = new Mustache.Lambda() {
        // Parses the body as Integer seconds and prints abbreviated month, two-digit day and
        // four-digit year in the device time zone; failures are logged and write nothing.
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String escaped = frag.execute();

                Integer ts = Integer.valueOf(escaped);
                DateTime dt = new DateTime(ts * 1000L, TimeZoneHelper.getDeviceTimeZone());
                DateTimeFormatter monthDayYearFormatter= DateTimeFormat.forPattern("MMM dd, yyyy");
                out.write(monthDayYearFormatter.print(dt));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "monthdayyear failed: " + e.getMessage());
            }
        }
    };

    // -- Not empty
    public final transient Mustache.Lambda notempty = new Mustache.Lambda() {
        // Mirror of empty: the first result is written only when the rendered condition is
        // anything other than empty, [], {} or null; otherwise the second result, or an empty
        // string, is written. A body without -> is logged and writes nothing.
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String[] blocks = frag.execute().split("->");
                String condition = blocks[0];
                String[] results = blocks[1].split("\\|");

                String trueResult = MustacheHelper.execute(results[0], this);
                String res = results.length > 1
                        ? MustacheHelper.execute(results[1], this)
                        : "";

                // If condition leads to truly value return true-result
                if (condition == null || "".equals(condition)
                        || "[]".equals(condition)
                        || "{}".equals(condition)
                        || "null".equals(condition)) {
                    // No change
                } else {
                    res = trueResult;
                }
                out.write(res);
            } catch (Exception e) {
                PrireRoLog.e(TAG, " :: #prirero.notempty failed: unable to execute template from: " + frag);
            }
        }
    };

    /**
     * Drops one trailing character, so a,b, becomes a,b; a null or empty render writes an empty
     * string.
     */
    public transient Mustache.Lambda removelastcharacter = new Mustache.Lambda() {
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            String compiled = frag.execute();
            out.write(!Strings.isNullOrEmpty(compiled) ?
                    compiled.substring(0, compiled.length() - 1) : "");
        }
    };

    /**
     * Formats seconds with Joda's locale short time in the device zone; with no catch, a
     * non-numeric body throws out of the render.
     */
    public final transient Mustache.Lambda shorttime = new Mustache.Lambda() {
        @Override
        public void execute(final Template.Fragment frag, final Writer out) throws IOException {
            final String rendered = frag.execute();
            DateTime dt = new DateTime(Long.parseLong(rendered) * 1000,
                    TimeZoneHelper.getDeviceTimeZone());
            String shortTime = DateTimeFormat.shortTime().print(dt);
            out.write(shortTime);
        }
    };

    // -- To device timestamp
    public final transient Mustache.Lambda todevicets = new Mustache.Lambda() {
        // Converts seconds to milliseconds, adds the event zone offset, subtracts the device zone
        // offset taken at the shifted instant, and writes seconds again. With an event offset of
        // 7200000 ms and a device offset of -18000000 ms, input 0 becomes 7200000 and then
        // 25200000 ms, which is written as 25200. Without an event zone the value passes through
        // unchanged.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            long utcTimestamp = TimeUnit.SECONDS.toMillis(Long.parseLong(frag.execute()));
            if(TimeZoneHelper.hasEventTimeZone()) {
                long ets = TimeZoneHelper.getEventTimeZoneOffset(utcTimestamp);
                utcTimestamp += ets;

                long dts = TimeZoneHelper.getDeviceTimeZoneOffset(utcTimestamp);
                utcTimestamp -= dts;
            }
            out.write(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(utcTimestamp)));
        }
    };

    // -- To event timestamp
    public final transient Mustache.Lambda toeventts = new Mustache.Lambda() {
        // Inverse of todevicets: it subtracts the event offset and adds the device offset at the
        // shifted instant. The body is parsed with Integer.parseInt, so it must fit in an int, and
        // a parse failure is not caught.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            long renderedTime = TimeUnit.SECONDS.toMillis(Integer.parseInt(frag.execute()));
            if(TimeZoneHelper.hasEventTimeZone()) {
                long ets = TimeZoneHelper.getEventTimeZoneOffset(renderedTime);
                renderedTime -= ets;

                long dts = TimeZoneHelper.getDeviceTimeZoneOffset(renderedTime);
                renderedTime += dts;
            }
            out.write(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(renderedTime)));
        }
    };

    // -- To JSON
    public transient Mustache.Lambda tojson = new Mustache.Lambda() {
        // The body is a dot-separated path that is looked up in the fragment's context map one
        // segment at a time, descending while the values are maps. The value from the last lookup
        // is serialized with Jackson. A missing value, or a context that is not a map, writes an
        // empty string.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            Object ctx = frag.context();
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            String inside = frag.execute();
            try {
                String[] parts = inside.split("\\.");

                // Iterate scope
                Object value = null;
                for (String part : parts) {
                    if (ctx instanceof Map) {
                        value = ((Map) ctx).get(part);
                        if (value instanceof Map) {
                            ctx = value;
                        }
                    }
                }

                String s = value != null ? mapper.writeValueAsString(value) : "";
                if (s != null) {
                    out.write(s);
                }
            } catch (Exception e) {
                PrireRoLog.e(TAG, "tojson failed fetching " + inside + " with error: " + e.getMessage());
            }
        }
    };

    // -- Translation
    // -- Returns default locale in translation hash or mustache tag if not found in translation hash
    // -- Example: {{#tr}}data.highlightedSession.name.someOtherKey{{/tr}}
    public final transient Mustache.Lambda tr = new Mustache.Lambda() {
        // Passes the rendered key to TrHelper.find and writes whatever it returns.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            String compiled = frag.execute();
            String result = trHelper.find(compiled);
            out.write(result);
        }
    };

    // -- Inline translation
    // -- Looks up the rendered key in the current context; writes nothing if the key is missing
    public final transient Mustache.Lambda trinline = new Mustache.Lambda() {
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            // Only IllegalStateException, raised by validateTranslationObject for a missing key,
            // is absorbed; other failures propagate.
            Object ctx = frag.context();
            String innerTextToTranslate = frag.execute();
            String translatedText = "";
            try {
                translatedText = trdataInner(innerTextToTranslate, ctx);
            } catch (IllegalStateException e) {}
            out.write(translatedText);
        }
    };

    // -- Data translation.
    // -- Returns current or event locale from translation hash or the rendered template if the key is missing
    // -- Example: {{#trdata}}data.highlightedSession.name{{/trdata}}
    public final transient Mustache.Lambda trdata = new Mustache.Lambda() {
        @Override
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            Object ctx = frag.context();
            // The key comes from the section's raw source, not its rendered text, so a key written
            // as a tag is used by its name rather than its value.
            String initialTemplate = frag.decompile();
            if (initialTemplate.contains("{") || initialTemplate.contains("}")) {
                // Curly braces are stripped, so a body of {{title}} is looked up as the key title.
                String textWithoutBrackets = initialTemplate.replace("{", "").replace("}", "");
                initialTemplate = textWithoutBrackets;
            }
            String translatedText;
            try {
                translatedText = trdataInner(initialTemplate, ctx);
            } catch (IllegalStateException e) {
                // A missing key falls back to rendering the body normally.
                String renderedTemplate = frag.execute();
                translatedText = renderedTemplate;
            }
            out.write(translatedText);
        }
    };

    // -- Static translation.
    // -- Returns default locale in translation hash or mustache tag if not found in translation hash
    // -- Example: {{#trstatic}}MI_Static::withNoMyFavouritesMessage{{/trstatic}}
    public final transient Mustache.Lambda trstatic = new Mustache.Lambda() {
        // Works like tr but goes through TrHelper.findStatic, for keys such as the Static entry in
        // the example above.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            String compiled = frag.execute();
            String result = trHelper.findStatic(compiled);
            out.write(result);
        }
    };

    // -- URL escape
    public final transient Mustache.Lambda urlescape = new Mustache.Lambda() {
        // URLEncoder uses form encoding, so a space becomes + and & becomes %26: a b&c is written
        // as a+b%26c. On failure the empty builder is written.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append(URLEncoder.encode(frag.execute(), "UTF-8"));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "urlescape failed: " + e.getMessage());
            }
            out.write(sb.toString());
        }
    };

    // -- URL un-escape
    public final transient Mustache.Lambda urlunescape = new Mustache.Lambda() {
        // URLDecoder turns + back into a space and %XX sequences into characters; a malformed
        // escape such as a lone % throws, is logged, and an empty string is written.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append(URLDecoder.decode(frag.execute(), "UTF-8"));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "urlescape failed: " + e.getMessage());
            }
            out.write(sb.toString());
        }
    };

    //TODO: create generic date lambda! ***

    // -- Week day day month
    public final transient Mustache.Lambda weekdaydaymonth = new Mustache.Lambda() {
        // Prints Integer seconds as abbreviated weekday, abbreviated month and two-digit day in
        // the device zone; failures are logged and write nothing.
        public void execute(Template.Fragment frag, Writer out) throws IOException {
            try {
                String escaped = frag.execute();

                Integer ts = Integer.valueOf(escaped);
                DateTime dt = new DateTime(ts * 1000L, TimeZoneHelper.getDeviceTimeZone());
                out.write(DateTimeFormat.forPattern("EEE, MMM dd").print(dt));
            } catch (Exception e) {
                PrireRoLog.e(TAG, "weekdaydaymonth failed: " + e.getMessage());
            }
        }
    };

    //******************* UTILITY **************************

    private String trdataInner(String translationKey, Object ctx) throws IllegalStateException {
        // A String context is returned as is, ignoring the key, and contexts of other non-Map
        // types return an empty string. A dotted key walks nested maps one segment at a time,
        // starting from a shallow copy of the top map and stopping early on null. A null result
        // throws IllegalStateException; a map result is resolved by locale through TrHelper, a
        // string is returned directly, and any other type yields empty. For ctx
        // {session:{name:{en:Hi}}} and key session.name, the map {en:Hi} goes to the locale
        // lookup.
        String translatedText = "";
        if (ctx instanceof String) {
            translatedText = (String) ctx;
        } else if (ctx instanceof Map) {
            if (translationKey == null) {
                translatedText = "";
            } else {
                Object translationValue;
                Map<String, Object> translationContext = (Map) ctx;
                if (translationKey.contains(".")) {
                    String[] nestedKeys = translationKey.split("\\.");
                    translationValue =  new HashMap<>(translationContext);

                    for (String nestedKey : nestedKeys) {
                        if(translationValue == null){
                            break;
                        }
                        translationValue = ((Map) translationValue).get(nestedKey);
                    }
                } else {
                    translationValue = translationContext.get(translationKey);
                }
                validateTranslationObject(translationValue);
                if (translationValue instanceof Map) {
                    Map<String, Object> translationMap = (Map<String, Object>) translationValue;
                    translatedText = Strings.nullToEmpty(trHelper.getStringByCurrentOrEventLocale(translationMap));
                } else if (translationValue instanceof String){
                    translatedText = (String) translationValue;
                }
            }
        }
        return translatedText;
    }

    /**
     * Signals a missing key with IllegalStateException, which trdata and trinline catch to choose
     * their fallbacks.
     */
    private void validateTranslationObject(Object translationValue) {
        if (translationValue == null) {
            throw new IllegalStateException("Translation hash misses required key");
        }
    }

    private String unescapeJson(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != '\\' || i + 1 >= str.length()) {
                sb.append(c);
                continue;
            }
            char n = str.charAt(++i);
            switch (n) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case '"': case '\\': case '/': sb.append(n); break;
                default: sb.append(c).append(n);
            }
        }
        return sb.toString();
    }

    private String transformUnicodeChar(String str) {
        Pattern p = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");
        Matcher m = p.matcher(str);
        String res = str;
        while (m.find()) {
            res = res.replaceAll("\\" + m.group(0),
                    Character.toString((char) Integer.parseInt(m.group(1), 16)));
        }
        return res;
    }


}
