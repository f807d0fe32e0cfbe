/*
 * Builds the view indexes of the active event's local database ahead of use. The task first loads
 * every design document through an _all_docs key range. It then requests each view with a HEAD
 * request and limit=0, which makes the database update the index without returning rows. Design
 * docs and single views flagged fp_skip_precalculation are skipped. Progress is published as
 * processed count, total count and a percentage in the 80–100 band. A failure while fetching the
 * design-doc list ends the task with an exception, while a failure on one view is only logged.
 */
package com.prirero.android.tasks;

import com.couchbase.lite.router.URLConnection;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class IndexAllViewsTask extends AsyncTask<Void, Integer, Void> {
    /**
     * The application instance is captured once, when the class is loaded, and is shared by every
     * task instance.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = IndexAllViewsTask.class.getSimpleName();

    public IndexAllViewsTask() {
    }

    /**
     * This and DOCS_LOADING_MAX_VALUE add up to 100. View calculation therefore moves the bar from
     * 80 to 100, after the docs-loading part has filled 0–80.
     */
    private final int CALCULATION_TIME_VALUE = 20;
    private final long DOCS_LOADING_MAX_VALUE = 80L;
    private static final long PROGRESSBAR_MAX_VALUE = 100L;


    @Override
    protected Void doInBackground(Void... params) throws IOException, IllegalStateException {
        preCalculateViews();
        return null;
    }

    protected void preCalculateViews() throws IOException, IllegalStateException {
        PrireRoEvent event = mApp.getActiveEvent();
        // Without an active event there is no database to index, so the task fails at once.
        if (event == null)
            throw new IllegalStateException("No event active!");

        PrireRoDatabase db = getDeviceDatabase(event);
        String localDatabaseUrl = PrireRoApi.getEventLocalDatabaseUrl(event);
        // The '0' character sorts right after '/', so the range "_design/" to "_design0" selects
        // exactly the ids that begin with "_design/". include_docs makes each row carry its full
        // design document under "doc".
        String allViews = localDatabaseUrl+"/_all_docs?startkey=\"_design/\"&endkey=\"_design0\"&include_docs=true";

        String response = (db.getRequestLocal(UrlBuilder.fromUrl(new URL(allViews)), "GET", null, null).getResponseBody().getJSONString());

        Map<String, Object> map = ObjectMapperFactory.getObjectMapper().readValue(response, Map.class);
        List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("rows");
        int viewsToProcessNumber = rows.size();
        int processedViewNumber = 0;

        DateTime indexingStart = DateTime.now();
        long fpTypesProccessingTime = 0;


        for (Map<String, Object> designDoc :rows)
        {
            // view calculation fills the progress range after the docs loading part
            publishProgress(processedViewNumber, viewsToProcessNumber, (int) ((float) CALCULATION_TIME_VALUE * processedViewNumber / viewsToProcessNumber + DOCS_LOADING_MAX_VALUE));
            // The counter is raised before the doc is handled, so the debug line at the end of the
            // iteration counts the current doc as done.
            processedViewNumber++;

            Map<String, Object> doc = (Map<String, Object>) designDoc.get("doc");
            Object designDocId = designDoc.get("id");

            Map<String, Object> views = null;
            // check, if the design doc needs to be calculated
            boolean fpSkipPrecalculation = CouchTyper.toBoolean(doc.get("fp_skip_precalculation"), false);
            if(fpSkipPrecalculation == true)
            {
                PrireRoLog.v(TAG, "View calculation - skip ddoc: " + designDocId + "/...");
            }
            else
            {
                PrireRoLog.v(TAG, "View calculation - need to precalculate views for  ddoc: " + designDocId );

                views = (Map<String, Object>) doc.get("views");

                if (views != null)
                {
                    for (Map.Entry<String, Object> entry : views.entrySet())
                    {
                        String viewId = entry.getKey();
                        String fullViewId = designDocId + "/" + viewId;
                        try
                        {
                            Map<String, Object> view = (Map<String, Object>) entry.getValue();

                            boolean hasTargetFpTypes = false;

                            // Views that declare target_fp_types have their time added to a
                            // separate total, which the final log line reports.
                            if(view.get("target_fp_types") != null)
                            {
                               hasTargetFpTypes = true;
                            }

                            // check, if the view needs to be precalculated

                            boolean fpSkipViewPrecalculation = CouchTyper.toBoolean(view.get("fp_skip_precalculation"), false);
                            if(fpSkipViewPrecalculation == true)
                            {
                                PrireRoLog.v(TAG, "View calculation - skip view: " + fullViewId);
                                // This skips only this view; the other views of the same design
                                // doc are still handled.
                                continue;
                            }
                            // time the view calculation
                            DateTime viewStart = DateTime.now();

                            PrireRoLog.v(TAG, "View calculation - precalculate view: " + fullViewId);

                            // load the view
                            String indexViewUrl =  localDatabaseUrl+"/"+designDocId+"/_view/"+viewId+"?limit=0";
                            URLConnection connView = db.getRequestLocal(UrlBuilder.fromUrl(new URL(indexViewUrl)), "HEAD", null,  null);

                            // time the view calculation
                            DateTime viewEnd = DateTime.now();
                            long viewTime = viewEnd.getMillis() - viewStart.getMillis();
                            // A response other than 200 is only logged. Its time still counts
                            // toward the fp_types total, and processing moves on.
                            if(connView.getResponseCode() == 200)
                            {
                                PrireRoLog.v(TAG, "View calculation - view: " + fullViewId + " indexed in " +  viewTime + " ms, " + " fp_types: " + hasTargetFpTypes);
                            }
                            else
                            {
                                PrireRoLog.v(TAG, "View calculation - failed for view: " + fullViewId + " in " +  viewTime + " ms, " + " fp_types: " + hasTargetFpTypes);

                            }
                            if(hasTargetFpTypes)
                            {
                                fpTypesProccessingTime += viewTime;
                            }
                        }
                        catch(Exception e)
                        {
                            // Any exception for one view, such as a bad cast, a malformed URL or
                            // an I/O error, is logged, and the loop goes on to the next view.
                            PrireRoLog.w(TAG, "Impossible to index the view " + fullViewId);
                        }

                    }
                }
            }

            PrireRoLog.d(TAG, "Total calculated views: "+processedViewNumber+" / "+viewsToProcessNumber);
        }

        // calculate total precalculation time
        DateTime indexingEnd = DateTime.now();
        PrireRoLog.v(TAG, "View calculation - All view indexed in " + (indexingEnd.getMillis()-indexingStart.getMillis() + " ms; fp_type only: " + fpTypesProccessingTime ));

        // showing indexing final progress
        publishProgress(processedViewNumber, viewsToProcessNumber, (int) ((float) CALCULATION_TIME_VALUE * processedViewNumber / viewsToProcessNumber + DOCS_LOADING_MAX_VALUE));
    }

    private PrireRoDatabase getDeviceDatabase(PrireRoEvent event) {
        return event.getDeviceDatabase();
    }
}
