package com.prirero.android.lock.utils;

import com.google.common.base.Verify;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.RenderValues;

public class LockUtil {
    /**
     * Method to get an event icon URI
     *
     * @param prireRoEvent event whose description holds the icon file path
     * @return absolute URI of the icon in the local event database, or null if the icon path does not start with "/"
     */
    public static String getEventIconURI(PrireRoEvent prireRoEvent) {
        // Throws VerifyException rather than NullPointerException when the event is null.
        Verify.verifyNotNull(prireRoEvent, "PrireRoEvent is Null!");
        // Throws NullPointerException if no "img" value is found.
        String image = TrHelper.getInstance().findWithSystemLanguage("img", prireRoEvent.getEventDescription());
        String couchbaseUrl = RenderValues.globalMappings.get("couchbase_url") + "/" + PrireRoApi.getEventLocalDatabaseName(prireRoEvent);
        // Only paths starting with "/" can be appended directly to the document URL.
        if (image.startsWith("/")) {
            return couchbaseUrl + "/" + prireRoEvent.getEventId() + image;
        }
        return null;
    }
}
