/*
 * Responds to a corrupted SQLCipher database by reporting it, finding the event whose local
 * database has the same name, and then either closing the database or testing it. onCorruption
 * logs and reports the corruption with the count kept for that database name, then looks up the
 * event. With no matching event the database is only closed. With a match, verifyCorruption raises
 * the shared per-name count and tries one write and a read of each mandatory doc. Any failure
 * closes the database and runs a removal task, whose success callback restores the event.
 */
package com.prirero.android.db;

import android.support.annotation.Nullable;
import android.util.Log;

import com.couchbase.lite.support.DbCorruptionHandler;
import com.couchbase.lite.support.FileDirUtils;
import com.google.common.base.Verify;
import com.google.common.base.VerifyException;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import java8.util.stream.StreamSupport;

import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateTime;

public class PrireRoDbCorruptionHandler implements DbCorruptionHandler<SQLiteDatabase> {

    private static final String TAG = PrireRoDbCorruptionHandler.class.getSimpleName();
    /**
     * Corruption checks counted per database name in a static map, so counts are shared by all
     * handler instances for the life of the process.
     */
    private static final HashMap<String, Integer> occurredCorruptions = new HashMap<>();

    /**
     * Counts 0, 1 and 2 pass and become 1, 2 and 3; at 3 the increment gives 4, which is over the
     * limit, so the fourth check of the same name fails.
     */
    private static final int MAX_ALLOWED_CORRUPTIONS = 3;

    @Override
    public void onCorruption(final SQLiteDatabase sqlDb) {
        // The name from the file path is both the key for the corruption counts and the value
        // matched against each event's local database name.
        final String dbName = FileDirUtils.getDatabaseNameFromPath(sqlDb.getPath());
        logAndReportCorruption(dbName, sqlDb.isOpen());

        final PrireRoEvent corruptedEvent = getCorruptedEvent(dbName);
        if (corruptedEvent == null) {
            PrireRoLog.e(TAG, "No matching event found for corrupted db. Silently closing " + dbName);
            closeDb(sqlDb);
        } else {
            try {
                // When every probe succeeds the database stays open and nothing more is done.
                verifyCorruption(corruptedEvent);
            } catch (final Exception e) {
                PrireRoLog.e(TAG, "Failed to read/write from corrupted DB. Reactivating event now.", e);
                closeDb(sqlDb);
                // The task reports whether the removed event was the active one, and restoreEvent
                // uses that flag.
                new RemoveEventTask.RemoveEventAndClearUiTask() {
                    @Override
                    protected void onSuccess(final Boolean removingActiveEvent) {
                        super.onSuccess(removingActiveEvent);

                        restoreEvent(corruptedEvent, removingActiveEvent);
                    }
                }.safelyExecute(corruptedEvent);
            }
        }
    }

    private void logAndReportCorruption(final String dbName, final boolean dbOpen) {
        // ImmutableMap.of rejects null values, so a null database name would throw here, before
        // anything is reported.
        final Map<String, Object> tags = ImmutableMap.of(
            "db_name", dbName,
            "db_open", dbOpen,
            "previous_corruptions", getPreviouslyOccurredCorruptions(dbName)

        );
        Log.e(TAG, "DB is corrupted: " + tags);
        ReportingUtils.logHandledException(new IllegalStateException("DB is corrupted"), tags);
    }

    /**
     * Any exception from the limit check, the write or the reads propagates, and onCorruption
     * catches it as a general Exception.
     */
    private void verifyCorruption(final PrireRoEvent corruptedEvent) throws IOException, RuntimeException {
        final PrireRoDatabase db = getDeviceDatabase(corruptedEvent);

        final String dbName = db.getDatabaseName();
        verifyCorruptionsNumber(dbName);

        // Try to write to DB
        final PrireRoDocument testWriteDoc = new PrireRoDocument();
        // Adding the person id and the current time in milliseconds gives each probe its own id.
        testWriteDoc.setId("db_corrupted_" + corruptedEvent.getActivatedPerson().getId() + "_" + DateTime.now().getMillis());
        db.create(testWriteDoc);
        PrireRoLog.i(TAG, "SUCCESSFUL write to corrupted DB: " + dbName + ", doc _id: " + testWriteDoc.getId());

        // Try to read from DB
        for (final String mandatoryDoc : DocsId.getMandatoryDocs(corruptedEvent)) {
            PrireRoLog.d(TAG, "Checking mandatory doc: " + mandatoryDoc);
            // Only whether the read throws matters; the returned map is thrown away.
            db.get(Map.class, mandatoryDoc);
        }

        PrireRoLog.e(TAG, "SUCCESSFULLY read from mandatory docs from DB.");
    }

    private PrireRoDatabase getDeviceDatabase(final PrireRoEvent corruptedEvent) {
        return corruptedEvent.getDeviceDatabase();
    }

    @Nullable
    public PrireRoEvent getCorruptedEvent(final String dbName) throws IllegalStateException{
        final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();

        final PrireRoEvent corruptedEvent;
        // The active event is used when its database name matches; otherwise the first cached
        // event with that name is returned, or null when none has it.
        if (dbName.equals(PrireRoApi.getEventLocalDatabaseName(activeEvent))) {
            corruptedEvent = activeEvent;
        } else {
            // activeEvent is null or some other event might be corrupted
            final Collection<PrireRoEvent> events = MeDoc.getCachedMeDocument().getEvents().values();
            corruptedEvent = StreamSupport.stream(events)
                .filter(event -> dbName.equals(PrireRoApi.getEventLocalDatabaseName(event)))
                .findFirst()
                .orElse(null);
        }
        return corruptedEvent;
    }

    private void closeDb(final SQLiteDatabase sqLiteDatabase) {
        // Only an open database is closed, and close errors are logged and swallowed so the
        // removal path still runs.
        if (sqLiteDatabase.isOpen()) {
            try {
                sqLiteDatabase.close();
            } catch (final Exception closeException) {
                // This operation is safe to ignore
                PrireRoLog.e(TAG, "Unable to close corrupted database. Ignoring.", closeException);
            }
        }
    }

    private void restoreEvent(final PrireRoEvent corruptedEvent, final Boolean removingActiveEvent) {
        // Clearing the flag marks the event as needing its initial load again.
        corruptedEvent.setInitialLoadCompleted(false);
        MeDoc.getAndSaveAsync();

        // In case corrupted DB was active - just restore it
        if (removingActiveEvent) {
            SyncFragment.startSyncFragmentWithPendingEvent(corruptedEvent);
        }
    }

    /**
     * Synchronized so that the read, increment and store on the shared map happen as one step.
     */
    private static synchronized void verifyCorruptionsNumber(final String dbName) throws VerifyException {
        int previousCorruptionsNumber = getPreviouslyOccurredCorruptions(dbName);
        // The new count is stored only when the limit check passes, so a name that failed stays at
        // 3.
        Verify.verify(++previousCorruptionsNumber <= MAX_ALLOWED_CORRUPTIONS, dbName + " is constantly corrupted");
        setPreviouslyOccurredCorruptions(dbName, previousCorruptionsNumber);
    }

    private static int getPreviouslyOccurredCorruptions(final String dbName) {
        // A name with no entry counts as zero corruptions.
        return occurredCorruptions.containsKey(dbName) ? occurredCorruptions.get(dbName) : 0;
    }

    private static Integer setPreviouslyOccurredCorruptions(final String dbName, final int previousCorruptionsNumber) {
        return occurredCorruptions.put(dbName, previousCorruptionsNumber);
    }
}
