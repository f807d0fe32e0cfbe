/*
 * Reads the allnavs view of the nav design document from the active event's database. The nav docs
 * are stored on the application as a map keyed by _id, the map that ActivateEventTask clears when
 * switching events. Any failure is logged and swallowed, leaving the application's nav map
 * unchanged.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

import java8.util.function.Functions;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.joda.time.LocalTime;

public class FetchAllNavsTask extends SimpleTask {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = FetchAllNavsTask.class.getSimpleName();

    @Override
    protected void doInBackground() throws Exception {
        try {
            PrireRoLog.v(TAG, "Featching all navs: " + LocalTime.now());
            // A missing active event throws here and ends in the catch, like any query error.
            PrireRoDatabase db = mApp.getActiveEvent().getEventDatabase();
            UrlBuilder viewUrlBuilder = db.getUrlBuilder().pathSegment("_design").pathSegment("nav").pathSegment("_view").pathSegment("allnavs");
            TypeReference<Map<String, Object>> mapRef = new TypeReference<Map<String, Object>>(){};
            // Takes the rows field of the view response; the nav doc itself sits in each row's
            // value.
            List<Map<String, Object>> rows = CouchTyper.toList(db.getObject(viewUrlBuilder, "GET", null, null, mapRef).get("rows"));

            // Rows whose _id is null or empty are dropped. Collectors.toMap throws on a duplicate
            // key, so two rows both with _id "home" abort the fetch, and the catch logs the error
            // without storing anything.
            Map<String, Map<String, Object>> allCachedNavs = StreamSupport.parallelStream(rows)
                    .map(navObj -> {
                        return CouchTyper.<String, Object>toMap(navObj.get("value"));
                    })
                    .filter(nav -> !Strings.isNullOrEmpty((String) nav.get("_id")))
                    .collect(Collectors.toMap(nav -> (String) nav.get("_id"), Functions.identity()));

            // The whole map is replaced only after every row has been collected without error.
            mApp.setAllNavs(allCachedNavs);
            PrireRoLog.v(TAG, "all navs fetched: " + LocalTime.now());
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to precache NavDocument's from database!", e);
        }
    }
}
